/*
 * A screen for writing a review of one marker, chosen by the TYPE and ID extras that onStart
 * reads. onStart stores those values, adjusts which rating bars are visible for the type, and
 * registers the activity on every rating bar. The six minor rating bars are set through popups
 * opened by onMinorRatingClick. On submit, onButtonClick and validateActivity check the title
 * length, the review length and the ratings the type requires. Only then does it send the seven
 * ratings, the texts and the stored "ac_uc" value through RestManager and close the screen.
 */
package com.lanlavo.activeCaptain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.R;

public class AddReviewActivity extends Activity implements RatingBar.OnRatingBarChangeListener {
	/**
	 * Both stay null until onStart has read the two extras; validateActivity returns false for a
	 * null type, so submitting before then sends nothing.
	 */
	private Integer markerID = null;
	private Integer markerType = null;
	/**
	 * The on-screen bar that the currently open popup writes into; each new popup replaces it, so
	 * its OK button always targets the bar of the most recently opened popup.
	 */
	private RatingBar _selectedRating = null;

	private void attachToRatingBar(int id) {
		RatingBar rb = (RatingBar)findViewById(id);
		rb.setOnRatingBarChangeListener(this);
	}
	/**
	 * Casts the star value to int, so 3.5 stars becomes 3; an unrated bar gives 0, which
	 * validateActivity treats as a missing rating.
	 */
	private int getRating(int ratingID) {
		RatingBar bar = (RatingBar)findViewById(ratingID);
		return (int) bar.getRating();
	}
	public void onButtonClick(View view) {
		Button submit = (Button) findViewById(R.id.acAddSubmitButton);
		Button cancel = (Button) findViewById(R.id.acAddCancelButton);
		if (view == submit) {
			EditText title = (EditText)findViewById(R.id.acAddTitleText);
			EditText review = (EditText)findViewById(R.id.acAddReviewText);
			String titleText = title.getText().toString();
			String reviewText = review.getText().toString();
			// The length hints overwrite the text of the views mapItemSubTitle2 and textView2;
			// validateActivity repeats both checks before anything is sent.
			if (titleText.length() < 10) {
				TextView tv = (TextView)findViewById(R.id.mapItemSubTitle2);
				tv.setText("Title: (10 character minimum)");
			} else if (reviewText.length() < 20) {
				TextView tv = (TextView)findViewById(R.id.textView2);
				tv.setText("Your review: (20 character minimum)");
			} else {
				// All seven ratings are sent whatever the type. For types whose minor bars are
				// hidden or not checked, those values can be 0.
				if (validateActivity(markerType)) {
					int overallRating = getRating(R.id.acAddRatingBar);
					int current = getRating(R.id.acRatingCurrentRatingBar);
					int holding = getRating(R.id.acRatingHoldingRatingBar);
					int wind = getRating(R.id.acRatingWindRatingBar);
					int wake = getRating(R.id.acRatingWakeRatingBar);
					int scenery = getRating(R.id.acRatingSceneryRatingBar);
					int shopping = getRating(R.id.acRatingShoppingRatingBar);
					String uc = DataManager.Instance().getExtraInfo("ac_uc");
					RestManager.Instance().sendActiveCaptainReview(this.markerID, overallRating, titleText, reviewText, 
							current, holding, wind, wake, scenery, shopping, uc);
					// The screen closes right after the send call; no result of that call is
					// checked here.
					finish();					
				}
				
			}
		} else if (view == cancel) {
			// Cancel closes the screen without sending anything.
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_review);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_add_review, menu);
		return true;
	}


	/**
	 * Compares the clicked view with each category layout in turn, and opens a popup whose title
	 * names the category and whose target is that category's rating bar.
	 */
	public void onMinorRatingClick(View view) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.acRatingCurrentLayout);
		if (view == ll) {
			showRatingPopup("Set Current Protection Rating", R.id.acRatingCurrentRatingBar);
		}
		ll = (LinearLayout)findViewById(R.id.acRatingHoldingLayout);
		if (view == ll) {
			showRatingPopup("Set Holding Rating", R.id.acRatingHoldingRatingBar);
		}
		ll = (LinearLayout)findViewById(R.id.acRatingWindLayout);
		if (view == ll) {
			showRatingPopup("Set Wind Protection Rating", R.id.acRatingWindRatingBar);
		}
		ll = (LinearLayout)findViewById(R.id.acRatingWakeLayout);
		if (view == ll) {
			showRatingPopup("Set Wake Protection Rating", R.id.acRatingWakeRatingBar);
		}
		ll = (LinearLayout)findViewById(R.id.acRatingSceneryLayout);
		if (view == ll) {
			showRatingPopup("Set Scenery Quality Rating", R.id.acRatingSceneryRatingBar);
		}
		ll = (LinearLayout)findViewById(R.id.acRatingShoppingLayout);
		if (view == ll) {
			showRatingPopup("Set Shopping Facilities Rating", R.id.acRatingShoppingRatingBar);
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	}
	
	
	@Override
	protected void onStart() {
		// Both extras are required; a missing TYPE or ID closes the screen before any view is
		// touched.
		Integer type = null;
		Integer id = null;
		Bundle b = this.getIntent().getExtras();
		if (b != null && b.containsKey("TYPE")) type = b.getInt("TYPE");
		if (b != null && b.containsKey("ID")) id = b.getInt("ID");
		if (type == null || id == null) {
			finish();
			// Android requires the super lifecycle call even on the early-exit path, or it throws
			// at runtime.
			super.onStart();
			return;
		}
		// Runs on every start, so visibility is reapplied and the same listener is re-registered
		// each time the screen returns to the foreground.
		setupActivity(type);
		this.markerID = id;
		this.markerType = type;
		this.attachToRatingBar(R.id.acAddRatingBar);
		this.attachToRatingBar(R.id.acRatingCurrentRatingBar);
		this.attachToRatingBar(R.id.acRatingHoldingRatingBar);
		this.attachToRatingBar(R.id.acRatingSceneryRatingBar);
		this.attachToRatingBar(R.id.acRatingShoppingRatingBar);
		this.attachToRatingBar(R.id.acRatingWakeRatingBar);
		this.attachToRatingBar(R.id.acRatingWindRatingBar);

		super.onStart();
	}

	/**
	 * Type 0 hides the minor-rating drawer, type 1 shows it, and type 3 hides both the drawer and
	 * the overall bar. Any other value leaves the layout as inflated.
	 */
	private void setupActivity(int type) {
		if (type == 0) {
			SlidingDrawer sd = (SlidingDrawer)findViewById(R.id.acRatingSlidingDrawer);
			sd.setVisibility(View.GONE);
		} else if (type == 1) {
			SlidingDrawer sd = (SlidingDrawer)findViewById(R.id.acRatingSlidingDrawer);
			sd.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			SlidingDrawer sd = (SlidingDrawer)findViewById(R.id.acRatingSlidingDrawer);
			sd.setVisibility(View.GONE);
			RatingBar rb = (RatingBar)findViewById(R.id.acAddRatingBar);
			rb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a fresh five-star bar inside the dialog. OK copies its value onto the target bar on
	 * the screen, and Cancel leaves the target bar unchanged.
	 */
	private void showRatingPopup(String title, int ratingBarID) {
		AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
		final RatingBar rating = new RatingBar(this);
		rating.setMax(5);
		_selectedRating = (RatingBar) findViewById(ratingBarID);
		popDialog.setTitle(title);
		popDialog.setView(rating);
		popDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_selectedRating.setRating(rating.getRating());					
					dialog.dismiss();
				}
			})
		.setNegativeButton(
				"Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
		popDialog.create();
		popDialog.show();
	}
	
	/**
	 * Returns true only when the type is set, the ratings that type requires are non-zero, and
	 * both texts are long enough. Type 0 needs the overall rating; type 1 needs all seven. Other
	 * types skip the rating checks.
	 */
	private boolean validateActivity(Integer type) {
		boolean retValue = true;
		if (type == null) {
			retValue = false;
		} else {
			TextView tv = (TextView) findViewById(R.id.textView5);
			// Clears any earlier message so a stale warning does not stay after the user fills in
			// the missing rating.
			tv.setText("");
			if (type == 0) {
				int overallRating = this.getRating(R.id.acAddRatingBar);
				if (overallRating == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide an overall rating");
					retValue = false;
				}
			} else if (type == 1) {
				int overallRating = this.getRating(R.id.acAddRatingBar);
				int current = this.getRating(R.id.acRatingCurrentRatingBar);
				int holding = this.getRating(R.id.acRatingHoldingRatingBar);
				int wind = this.getRating(R.id.acRatingWindRatingBar);
				int wake = this.getRating(R.id.acRatingWakeRatingBar);
				int scenery = this.getRating(R.id.acRatingSceneryRatingBar);
				int shopping = this.getRating(R.id.acRatingShoppingRatingBar);
				if (overallRating == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide an overall rating");
					retValue = false;
				} else if (current == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide a current rating");
					retValue = false;
				} else if (holding == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide a holding rating");
					retValue = false;
				} else if (wind == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide a wind rating");
					retValue = false;
				} else if (wake == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide a wake rating");
					retValue = false;
				} else if (scenery == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide a scenery rating");
					retValue = false;
				} else if (shopping == 0) {
					tv = (TextView) findViewById(R.id.textView5);
					tv.setText("Please provide a shopping rating");
					retValue = false;
				}
				
			}
			// The length checks run only after the ratings pass, so the user sees one complaint at
			// a time.
			if (retValue) {
				EditText title = (EditText)findViewById(R.id.acAddTitleText);
				EditText review = (EditText)findViewById(R.id.acAddReviewText);
				String titleText = title.getText().toString();
				String reviewText = review.getText().toString();
				if (titleText.length() < 10) {
					TextView mytv = (TextView)findViewById(R.id.mapItemSubTitle2);
					mytv.setText("Title: (10 character minimum)");
					retValue = false;
				} else if (reviewText.length() < 20) {
					TextView mytv = (TextView)findViewById(R.id.textView2);
					mytv.setText("Your review: (20 character minimum)");
					retValue = false;
				}
			}

		}
		return (retValue);
	}
	
	
}
