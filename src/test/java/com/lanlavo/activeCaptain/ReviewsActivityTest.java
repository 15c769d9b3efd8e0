/*
 * Drives a logged-in ActiveCaptain session through AcSession to a marina's Reviews tab, checks
 * that tab's rows, then adds a review through AddReviewActivity. The added review is checked three
 * ways: as a row in the local reviews table, in the service's own sync answer, and at the top of
 * the reloaded list. The second test builds AcReviewAdapter and AddReviewActivity directly,
 * without a session, to cover a row whose id was never set, a row replaced by updateItem, and a
 * start with no extras.
 */
package com.lanlavo.activeCaptain;

import static com.lanlavo.activeCaptain.AcTabs.rows;
import static com.lanlavo.activeCaptain.AcTabs.tab;
import static com.lanlavo.chart.AcSession.count;
import static com.lanlavo.chart.AcSession.text;
import static com.lanlavo.chart.Chart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlavo.chart.AcSession;
import com.lanlavo.smartchart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 6: the marina's Reviews tab, newest first, and a review added from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AcTabs.RealTabHost.class)
public class ReviewsActivityTest
{
	@Test
	public void addedReviewReachesTheServiceAndTopsTheList() throws Exception
	{
		AcSession s = new AcSession();
		s.downloaded();
		s.pinch(0.03);
		// Only marina 1001 has to be on the chart, because it is the only marker this test taps.
		waitFor(() -> s.shown().contains(1001));
		s.tap(1001, -71.3185, 41.4868);
		ActiveCaptainActivity marina = Robolectric.buildActivity(ActiveCaptainActivity.class, s.info()).setup().get();
		ActivityController<ReviewsActivity> rc = tab(marina, "Rev");
		ReviewsActivity reviews = rc.get();
		// The first row is the add-review button, ahead of the reviews, which are in descending
		// date order: 2024-04-28 comes before 2024-04-20.
		assertEquals(List.of("button -1", "2024-04-28 Best fuel dock in the harbor", "2024-04-20 Friendly staff, busy weekends"), rows(reviews));

		ListView lv = reviews.findViewById(R.id.reviews_listview);
		// Row 0's view is built straight from the adapter so that its add button can be pressed
		// without a real layout pass.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.acReviewAdd).performClick();
		// The same intent is handed back to receiveResult further down, so the result matches the
		// request that started the add screen.
		Intent i = shadowOf(reviews).getNextStartedActivityForResult().intent;
		AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, i).setup().get();
		// too short a title, then no stars: each is refused with its hint
		((EditText) add.findViewById(R.id.acAddTitleText)).setText("Quiet");
		((EditText) add.findViewById(R.id.acAddReviewText)).setText("Easy approach, 100% helpful dock staff + free ice.");
		// The title is checked before the rating: "Quiet" has 5 characters, fewer than 10, so only
		// the title hint appears.
		add.findViewById(R.id.acAddSubmitButton).performClick();
		assertEquals("Title: (10 character minimum)", text(add, R.id.mapItemSubTitle2));
		((EditText) add.findViewById(R.id.acAddTitleText)).setText("Quiet + well run");
		// "Quiet + well run" has 16 characters and passes the title check, so the missing rating
		// is refused next and the screen stays open.
		add.findViewById(R.id.acAddSubmitButton).performClick();
		assertEquals("Please provide an overall rating", text(add, R.id.textView5));
		assertFalse(add.isFinishing());
		((RatingBar) add.findViewById(R.id.acAddRatingBar)).setRating(4);
		add.findViewById(R.id.acAddSubmitButton).performClick();
		// After a 4-star rating the submit goes through and the screen starts finishing.
		assertTrue(add.isFinishing());

		// the service's answer (its review id and the captain's name) is stored with the review, whose
		// '+' and '%' are kept as typed, here and on the service
		waitFor(() -> count(reviews, "reviews", "ID = 5006 AND MarkerID = 1001 AND CaptainID = 7001"
			+ " AND CaptainText = 'Captain Sail' AND Stars = 4 AND Title = 'Quiet + well run'"
			+ " AND Review = 'Easy approach, 100% helpful dock staff + free ice.'") == 1);
		// Queries the service directly for its stored reviews, so the check does not depend on
		// what the app wrote locally.
		HttpURLConnection c = (HttpURLConnection) new URL(reviews.getString(R.string.ac_smrt_url)).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream())
		{
			out.write("c=syncR&time=0&rec=5005&count=50&uc=UC7001NPT".getBytes());
		}
		String synced = new String(c.getInputStream().readAllBytes());
		// The answer is form-URL-encoded. A space becomes '+', '+' becomes %2B, '%' becomes %25
		// and ',' becomes %2C, so "Quiet + well run" reads Quiet+%2B+well+run.
		assertTrue(synced, synced.contains("<Title>Quiet+%2B+well+run</Title><Review>Easy+approach%2C+100%25+helpful+dock+staff+%2B+free+ice.</Review>"));
		shadowOf(reviews).receiveResult(i, android.app.Activity.RESULT_CANCELED, null);
		// The list shows the new review only after the cancelled result is delivered and the tab
		// goes through this stop and restart.
		rc.pause().stop().restart().resume();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The new review carries today's date, so it sorts above 2024-04-28, and the button row's
		// label changes from -1 to -2.
		assertEquals(List.of("button -2", today + " Quiet + well run", "2024-04-28 Best fuel dock in the harbor",
			"2024-04-20 Friendly staff, busy weekends"), rows(reviews));
	}

	@Test
	public void reviewRowWithoutIdIsDrawnAndAddScreenWithoutExtrasCloses()
	{
		// No set_id call is made on this item, which is the case the first assertions cover.
		AcReviewItem plain = new AcReviewItem();
		plain.set_type(0);
		plain.set_rating(3f);
		plain.set_title("Calm night");
		plain.set_date("2024-05-01");
		List<Object> items = new ArrayList<>(List.of(plain));
		AcReviewAdapter adapter = new AcReviewAdapter(RuntimeEnvironment.getApplication(), R.layout.acreview_item, items);
		// an item whose id was never set is an ordinary review row
		View v = adapter.getView(0, null, null);
		assertEquals("Calm night 2024-05-01", ((TextView) v.findViewById(R.id.acReviewTitle)).getText().toString());
		// A type-0 item without an id gets a normal review row, with its add button hidden.
		assertEquals(View.GONE, v.findViewById(R.id.acReviewAdd).getVisibility());
		// a review put in by updateItem is drawn in that row
		AcReviewItem updated = new AcReviewItem();
		updated.set_id(5001);
		updated.set_type(0);
		updated.set_rating(4f);
		updated.set_title("Calm again");
		updated.set_date("2024-05-02");
		adapter.updateItem(0, updated);
		// Passing v as the recycled view checks that the replaced item's text is rebound into an
		// existing row.
		adapter.getView(0, v, null);
		assertEquals("Calm again 2024-05-02", ((TextView) v.findViewById(R.id.acReviewTitle)).getText().toString());

		// the add-review screen started with no extras at all closes
		assertTrue(Robolectric.buildActivity(AddReviewActivity.class).setup().get().isFinishing());
	}
}
