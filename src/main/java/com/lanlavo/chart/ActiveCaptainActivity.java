/*
 * Screen for the ActiveCaptain marker data: it logs in through a preferences screen, resets or
 * updates the local marker database, and sets which marker kinds are shown through two checkbox
 * dialogs. onCreate wires the buttons to onClick(View) and registers with RestManager and
 * DataManager. Progress comes back through onStatusUpdate (also driven by timerPulse), which
 * parses downloaded zip files, updates the progress bar and texts on the UI thread, and reacts to
 * the LOGIN_OK and LOGIN_FAIL texts. The updateBtnEnabled flag mirrors the Update button and
 * guards the enable/disable updating methods. Before each download the DataManager counters are
 * zeroed so the progress counts start fresh.
 */
package com.lanlavo.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlavo.activeCaptain.PreferencesActivity;
import com.lanlavo.activeCaptain.XmlParser;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.FilterManager;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.StatusListener;
import com.lanlavo.smartchart.ActiveCaptainLayerMgr;
import com.lanlavo.smartchart.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ActiveCaptainActivity extends Activity implements View.OnClickListener, StatusListener, DataManagerListener, DialogInterface.OnMultiChoiceClickListener {
	
    /**
     * Request code for the preferences screen; onActivityResult matches it to validate the stored
     * credentials.
     */
    private static final int ACTIVITY_ACTIVECAPTAIN_PREFS = 0;

	/**
	 * Set in onCreate; the reset worker threads build ACDataSource from it.
	 */
	Context _context = null;     
    /**
     * Taken from DataManager in onCreate; parseZipFile creates a new XmlParser if it is still
     * null.
     */
    private XmlParser _activeCaptainParser = null;
    /**
     * Both dialogs are kept so the shared checkbox handler can tell by identity which dialog a
     * toggle came from.
     */
    private AlertDialog _acFilterDlg = null;
    private AlertDialog _acDlg = null;
    /**
     * Mirrors whether the Update button is enabled. The enable/disable updating methods check it
     * first, so repeated calls while the state already matches do nothing, and an update request
     * is sent only on a disabled-to-enabled change.
     */
    boolean updateBtnEnabled = false; 

	/**
	 * Used after a failed login: Login stays enabled for another try, Reset and Update are
	 * disabled and the map layer is hidden.
	 */
	public void disableActiveCaptain()
	{
		Button acLoginBtn = (Button)findViewById(R.id.ac_login_button);
    	Button acResetBtn = (Button)findViewById(R.id.ac_reset_button);
    	Button acUpdateBtn = (Button)findViewById(R.id.ac_update_button);

    	acLoginBtn.setEnabled(true);
    	acResetBtn.setEnabled(false);
    	acUpdateBtn.setEnabled(false);
    	updateBtnEnabled = false;
		// The layer is looked up by name and may not exist, hence the null check before the cast.
		Object o = MapManager.Instance().getObjectLayer("Active Captain");
    	if (o != null) {
			((ActiveCaptainLayerMgr)o).hide();
		}
	}
    
	/**
	 * With runOnUI true the method reposts itself with false on the UI thread; with false it
	 * touches the views directly, so that call must already be on the UI thread. Nothing happens
	 * unless the Update button is currently marked enabled.
	 */
	public void disableActiveCaptainUpdating(boolean runOnUI) {
		if (updateBtnEnabled) {
			if (runOnUI) {
				runOnUiThread(new Runnable() {
				    public void run() {
		    			ActiveCaptainActivity.this.disableActiveCaptainUpdating(false);
				    }
				});
			}
			else {
				Button acUpdateBtn = (Button)findViewById(R.id.ac_update_button);
	    		acUpdateBtn.setEnabled(false);
	    		updateBtnEnabled = false;
    			Object o = MapManager.Instance().getObjectLayer("Active Captain");
            	if (o != null) {
					((ActiveCaptainLayerMgr)o).setPrefs();
				}
			}
		}
	}

	/**
	 * The 13 labels and the 13 flags read from FilterManager share positions, and those positions
	 * are the case numbers 0 to 12 in the checkbox handler, so adding a kind means changing both
	 * arrays and that switch together.
	 */
	private void displayAcMapFilters() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		 
        b.setTitle("Markers");
        b.setCancelable(true);

        String[] types = {
			"Marinas - gas", 
			"Marinas - diesel", 
			"Marinas - pumpout", 
			"Bridges",
			"Locks",
			"Dams",
			"Ferries", 
			"Inlets", 
			"Boat ramps", 
			"Marine stores", 
			"Towing", 
			"Wal-Marts", 
			"Airports", 
		};
        boolean[] vals = {
			FilterManager.Instance().is_activeCaptainMarinas_gas(),
			FilterManager.Instance().is_activeCaptainMarinas_diesel(),
			FilterManager.Instance().is_activeCaptainMarinas_pumpout(),
			FilterManager.Instance().is_activeCaptainLocal_bridge(),
			FilterManager.Instance().is_activeCaptainLocal_lock(),
			FilterManager.Instance().is_activeCaptainLocal_dam(),
			FilterManager.Instance().is_activeCaptainLocal_ferry(),
			FilterManager.Instance().is_activeCaptainLocal_inlet(),
			FilterManager.Instance().is_activeCaptainLocal_boatramp(),
			FilterManager.Instance().is_activeCaptainLocal_marinestore(),
			FilterManager.Instance().is_activeCaptainLocal_towing(),
			FilterManager.Instance().is_activeCaptainLocal_walmart(),
			FilterManager.Instance().is_activeCaptainLocal_airport(),
		}; 

        // Each toggle is written to FilterManager at once by the handler; there is no confirm
        // button and Close only cancels the dialog.
        b.setMultiChoiceItems(types, vals, this);
        b.setNegativeButton("Close",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }
        );
        
        // Stored so the checkbox handler can recognise this dialog.
        _acFilterDlg = b.create();
		_acFilterDlg.show();
	}
	
	/**
	 * Four top-level categories whose positions 0 to 3 match the cases in the checkbox handler.
	 */
	private void displayAcMapOption() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		 
        b.setTitle("Markers");
        b.setCancelable(true);
        String[] types = {"Marinas (Red)", "Anchorages (Green)", "Local Knowledge (Blue)", "Hazards (Yellow)"}; 
        boolean[] vals = {
			FilterManager.Instance().is_activeCaptainMarinas(),
			FilterManager.Instance().is_activeCaptainAnchorages(),
			FilterManager.Instance().is_activeCaptainLocal(),
			FilterManager.Instance().is_activeCaptainHazards()
		};
        b.setMultiChoiceItems(types, vals, this);
        b.setNegativeButton("Close",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }
        );
        
        _acDlg = b.create();
		_acDlg.show();
	}

	/**
	 * Login and Reset are always enabled here; Update only when initialized is true, which the
	 * login handler passes when a details export time is already stored.
	 */
	public void enableActiveCaptain(boolean initialized)
	{
		Button acLoginBtn = (Button)findViewById(R.id.ac_login_button);
    	Button acResetBtn = (Button)findViewById(R.id.ac_reset_button);
    	Button acUpdateBtn = (Button)findViewById(R.id.ac_update_button);

    	acLoginBtn.setEnabled(true);
    	acResetBtn.setEnabled(true);
    	if (initialized) {
    		acUpdateBtn.setEnabled(true);
        	updateBtnEnabled = true;
    	}
	}

	/**
	 * Acts only while the Update button is disabled: it enables it, refreshes the layer prefs,
	 * zeroes the counters and sends an incremental update request. It is called from the count
	 * refresh once both downloads report done.
	 */
	public void enableActiveCaptainUpdating(boolean runOnUI)
	{
		if (!updateBtnEnabled) {
			if (runOnUI) {
				runOnUiThread(new Runnable() {
				    public void run() {
		    			ActiveCaptainActivity.this.enableActiveCaptainUpdating(false);
				    }
				});
			}
			else {
				Button acUpdateBtn = (Button)findViewById(R.id.ac_update_button);
	    		acUpdateBtn.setEnabled(true);
	    		updateBtnEnabled = true;
    			Object o = MapManager.Instance().getObjectLayer("Active Captain");
	        	if (o != null) {
					((ActiveCaptainLayerMgr)o).setPrefs();
				}
				String uc = DataManager.Instance().getExtraInfo("ac_uc");
				DataManager.Instance().incMarker(0);
				DataManager.Instance().incReview(0);
				DataManager.Instance().setReviewUpdate(0);
				DataManager.Instance().setMarkerUpdate(0);
				// The stored export time is passed as both time arguments of the update request.
				String dExport = DataManager.Instance().getExtraInfo("ac_details_ExportTime"); 
				// A percentage of -1 leaves the progress bar alone, so only the status text
				// changes.
				onStatusUpdate(-1f, "Updating database", null);
				RestManager.Instance().updateActiveCaptain(uc, dExport, dExport);
			}
		}
	}

	/**
	 * Same steps as the Reset button: zero the counters, then clear the database and request a
	 * full download on a worker thread.
	 */
	private void forceUpdate() {
    	Button acUpdateBtn = (Button) findViewById(R.id.ac_update_button);
    	DataManager.Instance().incMarker(0);
    	DataManager.Instance().incReview(0);
    	DataManager.Instance().setReviewUpdate(0);
    	DataManager.Instance().setMarkerUpdate(0);
    	onStatusUpdate(-1f, "Clearing database (takes a minute)", null);
		// DataManager is stopped around resetDatabase and started again before the empty export
		// time is stored and the full download (empty time, null) is requested.
		Thread resetThread = new Thread(new Runnable() {
		    public void run() {
				ACDataSource ds = new ACDataSource(_context);
				DataManager.Instance().stop();
				ds.resetDatabase();
				DataManager.Instance().start();
				DataManager.Instance().insertExtraInfo("ac_details_ExportTime", "");
				String uc = DataManager.Instance().getExtraInfo("ac_uc");
				RestManager.Instance().updateActiveCaptain(uc, "", null);
		    }
		});
		
		// With true the flag change is posted to the UI thread and happens later, so the next line
		// disables the button right away.
		disableActiveCaptainUpdating(true);
		acUpdateBtn.setEnabled(false);
		resetThread.start();		
	}
	
	@Override
	public void objectUpdate(ArrayList<Object> ObjectArray) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		switch(requestCode) {
		case ACTIVITY_ACTIVECAPTAIN_PREFS:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.contains("acUserName") && prefs.contains("acPassword")) {
			    // The defaults cannot apply because both keys were checked above.
			    String user = prefs.getString("acUserName","user");
			    String pass = prefs.getString("acPassword","pass");
				RestManager.Instance().validateActiveCaptain(user, pass, "1");
			}
			break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int index, boolean checked) {
		if (_acDlg != null && dialog == _acDlg) {
	        switch(index) {
			case 0:
				FilterManager.Instance().set_activeCaptainMarinas(checked);
				break;
			case 1:
				FilterManager.Instance().set_activeCaptainAnchorages(checked);
				break;
			case 2:
				FilterManager.Instance().set_activeCaptainLocal(checked);
				break;
			case 3:
				FilterManager.Instance().set_activeCaptainHazards(checked);
				break;
	        }
		}
		else if (_acFilterDlg != null && dialog == _acFilterDlg) {
			switch(index) {
			case 0:
				FilterManager.Instance().set_activeCaptainMarinas_gas(checked);
				break;
			case 1:
				FilterManager.Instance().set_activeCaptainMarinas_diesel(checked);
				break;
			case 2:
				FilterManager.Instance().set_activeCaptainMarinas_pumpout(checked);
				break;
			case 3:
				FilterManager.Instance().set_activeCaptainLocal_bridge(checked);
				// Checking any local-knowledge subtype also turns on the Local category;
				// unchecking a subtype leaves Local as it is.
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 4:
				FilterManager.Instance().set_activeCaptainLocal_lock(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 5:
				FilterManager.Instance().set_activeCaptainLocal_dam(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 6:
				FilterManager.Instance().set_activeCaptainLocal_ferry(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 7:
				FilterManager.Instance().set_activeCaptainLocal_inlet(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 8:
				FilterManager.Instance().set_activeCaptainLocal_boatramp(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 9:
				FilterManager.Instance().set_activeCaptainLocal_marinestore(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 10:
				FilterManager.Instance().set_activeCaptainLocal_towing(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 11:
				FilterManager.Instance().set_activeCaptainLocal_walmart(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			case 12:
				FilterManager.Instance().set_activeCaptainLocal_airport(checked);
				if (checked)
					FilterManager.Instance().set_activeCaptainLocal(true);
				break;
			}
		}
	}

	@Override
	public void onClick(View myView) {
    	Button acLoginBtn = (Button) findViewById(R.id.ac_login_button);
    	Button acResetBtn = (Button) findViewById(R.id.ac_reset_button);
    	Button acUpdateBtn = (Button) findViewById(R.id.ac_update_button);
    	Button acFilterBtn = (Button) findViewById(R.id.ac_filter_button);
    	Button acMarkersBtn = (Button) findViewById(R.id.ac_markers_button);
		if (myView == acLoginBtn) {			
			Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
	        startActivityForResult(intent, ACTIVITY_ACTIVECAPTAIN_PREFS);
		}
		else if (myView == acResetBtn) {
			// Reset: counters zeroed, then the database is cleared and a full download requested
			// on a worker thread while the Update button is disabled.
			DataManager.Instance().incMarker(0);
			DataManager.Instance().incReview(0);
			DataManager.Instance().setReviewUpdate(0);
			DataManager.Instance().setMarkerUpdate(0);
			onStatusUpdate(-1f, "Clearing database (takes a minute)", null);
			Thread resetThread = new Thread(new Runnable() {
			    public void run() {
					ACDataSource ds = new ACDataSource(_context);
					DataManager.Instance().stop();
					ds.resetDatabase();
					DataManager.Instance().start();
					DataManager.Instance().insertExtraInfo("ac_details_ExportTime", "");
					String uc = DataManager.Instance().getExtraInfo("ac_uc");
					RestManager.Instance().updateActiveCaptain(uc, "", null);
			    }
			});
			
			disableActiveCaptainUpdating(true);
			acUpdateBtn.setEnabled(false);
			resetThread.start();
		}
		else if (myView == acUpdateBtn) {
			// Same request as enableActiveCaptainUpdating sends, but without the updateBtnEnabled
			// guard or any button change.
			String uc = DataManager.Instance().getExtraInfo("ac_uc");
			DataManager.Instance().incMarker(0);
			DataManager.Instance().incReview(0);
			DataManager.Instance().setReviewUpdate(0);
			DataManager.Instance().setMarkerUpdate(0);
			String dExport = DataManager.Instance().getExtraInfo("ac_details_ExportTime"); 
			onStatusUpdate(-1f, "Updating database", null);
			RestManager.Instance().updateActiveCaptain(uc, dExport, dExport);
		}
		else if (myView == acFilterBtn) {
			displayAcMapFilters();
		}
		else if (myView == acMarkersBtn) {
			displayAcMapOption();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.ac_main_activity);
	    _context = getApplicationContext();

	    Button acLoginBtn = (Button) findViewById(R.id.ac_login_button);
    	Button acResetBtn = (Button) findViewById(R.id.ac_reset_button);
    	Button acUpdateBtn = (Button) findViewById(R.id.ac_update_button);
    	Button acFilterBtn = (Button) findViewById(R.id.ac_filter_button);
    	Button acMarkersBtn = (Button) findViewById(R.id.ac_markers_button);
	    
    	acLoginBtn.setOnClickListener(this);
    	acResetBtn.setOnClickListener(this);
    	acUpdateBtn.setOnClickListener(this);
    	acFilterBtn.setOnClickListener(this);
    	acMarkersBtn.setOnClickListener(this);

    	RestManager.Instance().attach(this);
    	
    	_activeCaptainParser = DataManager.Instance().getParser();

        DataManager.Instance().attach(this, DataManagerTimer.class);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu is empty.
		return true;
	}
	
	@Override
	protected void onStart() {

		// Databases not yet marked as encrypted are cleared and downloaded again
		if(!DataManager.Instance().getExtraInfo("ac_db_encrypt").contains("yes"))
		{ forceUpdate(); }

		// Stored right after forceUpdate only starts its worker thread, so the marker reads yes
		// while the reset may still be running; any value containing yes skips the reset on later
		// starts.
		DataManager.Instance().insertExtraInfo("ac_db_encrypt", "yes");
		
		super.onStart();
	}
	
	@Override
	public void onStatusUpdate(final float percentage, final String statusText, String fileName) {
		
		if (fileName != null) {
			if (fileName.compareTo("_reviews.zip") == 0 ||
				fileName.compareTo("_details.zip") == 0) {
				parseZipFile(fileName);
			}
		}
		// A call with -1 and null text, as from timerPulse, skips this block and only refreshes
		// the counts below.
		if (percentage != -1 || statusText != null) {

			final ProgressBar pb = (ProgressBar)findViewById(R.id.ac_progress);
			final TextView tv = (TextView)findViewById(R.id.ac_status_text);
			runOnUiThread(new Runnable() {
			    public void run() {
			        try {
			        	if (percentage != -1) {
			        		pb.setMax(100);
			        		// The percentage is truncated against a maximum of 100, e.g. 42.7
			        		// shows as 42.
			        		pb.setProgress((int)percentage);
			        	}
			        	if (statusText != null) {
					        // Status texts are matched exactly; any other text is shown as it is.
					        if (statusText.compareTo("LOGIN_OK") == 0) {
			        			ActiveCaptainActivity.this.enableActiveCaptain(false);
								tv.setText("Successfully logged in!");
				    			Object o = MapManager.Instance().getObjectLayer("Active Captain");
				            	if (o != null) {
									((ActiveCaptainLayerMgr)o).setPrefs();
								}
			                	// An empty export time means no details have been downloaded yet,
			                	// so the database is cleared and a full download is requested. The
			                	// reset runs on a worker thread, with DataManager stopped as for the
			                	// Reset button.
			                	if (DataManager.Instance().getExtraInfo("ac_details_ExportTime").compareTo("") == 0) {
				        			ActiveCaptainActivity.this.enableActiveCaptain(false);
			                		DataManager.Instance().incMarker(0);
			                		DataManager.Instance().incReview(0);
			                		DataManager.Instance().setReviewUpdate(0);
			                		DataManager.Instance().setMarkerUpdate(0);
			                		new Thread(new Runnable() {
			        				    public void run() {
										ACDataSource ds = new ACDataSource(_context);
										DataManager.Instance().stop();
										ds.resetDatabase();
										DataManager.Instance().start();
										String uc = DataManager.Instance().getExtraInfo("ac_uc");
								        RestManager.Instance().updateActiveCaptain(uc, "", null);
			        				    }
			        				}).start();
								} else {
									// Details already downloaded, so Update is enabled as well.
									ActiveCaptainActivity.this.enableActiveCaptain(true);
								}
							}
			                else if (statusText.compareTo("LOGIN_FAIL") == 0) {
			        			ActiveCaptainActivity.this.disableActiveCaptain();
			            		tv.setText("Failed to log in!");
				    			Object o = MapManager.Instance().getObjectLayer("Active Captain");
				            	if (o != null) {
									((ActiveCaptainLayerMgr)o).setPrefs();
				            	}
			            	}
			            	else
			            	    tv.setText(statusText);
			        	}
					} catch (Exception e) {
					}
			    }
			});
		}
		// Counts are shown only once at least one review or marker has been counted.
		if (DataManager.Instance().getReviewCount() > 0 || 
			DataManager.Instance().getMarkerCount() > 0) {
			final TextView tv = (TextView)findViewById(R.id.ac_status_text);
			runOnUiThread(new Runnable() {
			    public void run() {
					Integer reviews = DataManager.Instance().getReviewCount();
					Integer markers = DataManager.Instance().getMarkerCount();
					Integer revCount = DataManager.Instance().getReviewUpdateCount();
					Integer markCount = DataManager.Instance().getMarkerUpdateCount();
		        	// Example: 50 markers of 120 gives 50/120, 120 of 120 gives done, and with an
		        	// update count of 0 only 50 is shown and the status can never be done.
		        	String markerStatus = markers.intValue() >= markCount.intValue() && markCount.intValue() > 0 ? "done" : markers.toString()+(markCount.intValue() > 0 ? "/"+markCount.toString() : "");
		        	String reviewStatus = reviews.intValue() >= revCount.intValue() && revCount.intValue() > 0 ? "done" : reviews.toString()+(revCount.intValue() > 0 ? "/"+revCount.toString() : "");
		
					// Finished needs a stored export time and both statuses done; any other state
					// disables the Update button again through the guarded method.
					if (DataManager.Instance().getExtraInfo("ac_details_ExportTime").compareTo("") != 0 &&
						reviewStatus.compareTo("done") == 0 && markerStatus.compareTo("done") == 0) {
			        	ActiveCaptainActivity.this.enableActiveCaptainUpdating(false);
						tv.setText("Finished!");
						// The zip files are deleted from the root of external storage under the
						// same names parseZipFile accepts.
						File dir = Environment.getExternalStorageDirectory();		    			
						File zip = new File(dir, "_reviews.zip");
						zip.delete();
						File zip2 = new File(dir, "_details.zip");
						zip2.delete();
		        	} else {
		        		ActiveCaptainActivity.this.disableActiveCaptainUpdating(false);
		        	}
		
					String output = "  Markers: " + markerStatus + " Reviews: " + reviewStatus;
					TextView tv = (TextView)findViewById(R.id.ac_count_text);
					tv.setVisibility(View.VISIBLE);
					tv.setText(output);
			    }
			});
		}
	}
		
	@Override
	public void orientationUpdate() {}
	
	/**
	 * Only the two known zip names are parsed and others are ignored; parse and IO errors are
	 * printed, not rethrown, so the status flow continues.
	 */
	void parseZipFile(String fileName) {
		
		if (fileName.compareTo("_reviews.zip") == 0 ||
			fileName.compareTo("_details.zip") == 0) {
			if (_activeCaptainParser == null)
				_activeCaptainParser = new XmlParser();
	    	try {
				_activeCaptainParser.ParseZip(fileName, getApplicationContext());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void timerPulse(int pulseCounter) {
		onStatusUpdate(-1f, null, null);
	}
}
