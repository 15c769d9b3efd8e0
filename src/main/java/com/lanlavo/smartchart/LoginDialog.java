/*
 * Runs the sign-in dialog in two stages. The first press sends the login request; a good reply
 * fills the vessel spinner, and a second press picks a vessel, starts the data services and
 * dismisses the dialog. Control goes onStart → getPrefs → login → onRestPostResult → setUserID and
 * fillDropDown, then onClick when _dropdownPopulated is set. Any edit in a watched field sets
 * _textChanged, logs out a signed-in user and clears the spinner list, so the next press re-reads
 * the form and logs in again. getPrefs, setPrefs and fillDropDown use getOwnerActivity, so an
 * owner activity must be set before onStart runs.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.GroupManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data.objects.VesselInfo;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.GroupDataObject;
import com.lanlavo.data_old.UserInfoObject;
import com.lanlavo.rest.RestLocationReporter;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;
import com.lanlavo.textMessage.TxtMsgManager;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener,
TextWatcher, RestResultListener {
	
	/**
	 * The constructor looks these views up and wires their clicks; onStart looks most of them up
	 * again.
	 */
	Button 			signInBtn  = null;
	Button 			createLoginBtn  = null;
	Button			forgotPassBtn = null;
	Button			forumsBtn  = null;
	TextView		statusText  = null;
	Spinner			_spinner = null;
	
	/**
	 * These mirror the form fields: getPrefs fills them from preferences and getTextFields copies
	 * them from the form. The port stays as text until setPrefs parses it.
	 */
	String 			mUserName = "";
	String 			mUserPW = "";
	String 			mServerAddr = "";
	String 			mServerPort = "12000";
	String 			mServerKey = "01234567891234560123456789123456";
	
	/**
	 * -1 until a reply arrives, 0 after a rejected or unreadable reply, and the server's id after
	 * a good one. setUserID keeps the status text in step, and onClick hands the value to
	 * GlobalManager and RestLocationReporter.
	 */
	int				_userID = -1;
	
	RestResultListener _restListener = this;
	/**
	 * The vessel names shown by the spinner. onRestPostResult or fillDropDown(Set) fills it, and
	 * the adapter is built over this same list.
	 */
	ArrayList<String> _spinnerList = null;
	
	/**
	 * Set true both when a login reply is accepted and when a vessel is chosen; getSuccess reports
	 * it.
	 */
	boolean			mSuccessfulLogin = false;
	/**
	 * setUserID(0) sets it; getTextFields and a positive id clear it.
	 */
	boolean			mHaltRetryUntilChange = false;
	
	Context			_context = null;
	/**
	 * True once the spinner holds at least one vessel; onClick takes this as the cue for the
	 * vessel-selection stage.
	 */
	boolean 		_dropdownPopulated = false;
	/**
	 * Set by any edit in a watched field and cleared by the next sign-in press, so that press
	 * always logs in again instead of choosing a vessel.
	 */
	private boolean	_textChanged = false;
	/**
	 * Guards fillDropDown so only one spinner update is queued on the UI thread at a time.
	 */
	private boolean	_populatingList = false;
    //private referance to the last login rest object.
	private RestObject _lastLoginRestObject = null;

	/**
	 * Fills the form with the field defaults but attaches no text watchers; onStart attaches them
	 * after loading the saved values. When the build supplies a default server address, the
	 * address, port and key fields are hidden here with INVISIBLE, and onStart hides them again
	 * with GONE.
	 */
	public LoginDialog (Context context){
		super (context);
		
		_context = context;
		// Window features have to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.login_dlg);
		
		signInBtn = (Button)findViewById(R.id.login_signin);
		createLoginBtn = (Button)findViewById(R.id.login_create);
		forumsBtn = (Button)findViewById(R.id.login_forums);
		forgotPassBtn = (Button)findViewById(R.id.forgotPassButton);
		
		String sDefaultIP = context.getString(R.string.server_defaultIP);
		
		
		TextView textView = (TextView)findViewById(R.id.login_srvadd);
		if(sDefaultIP!=""){
			mServerAddr = sDefaultIP; 
			textView.setVisibility(View.INVISIBLE);
			textView.setText(sDefaultIP);
		} else {
			textView.setText(mServerAddr);
		}
		
		textView = (TextView)findViewById(R.id.login_port);
		if(sDefaultIP!=""){
			textView.setVisibility(View.INVISIBLE);
		}
		textView.setText(mServerPort);

		textView = (TextView)findViewById(R.id.login_username);
		textView.setText(mUserName);

		textView = (TextView)findViewById(R.id.login_password);
		textView.setText(mUserPW);

		textView = (TextView)findViewById(R.id.login_enckey);
		if(sDefaultIP!=""){
			textView.setVisibility(View.INVISIBLE);
		}
		textView.setText(mServerKey);

		setTitle("Sign In");
		
		signInBtn.setOnClickListener(this);
		createLoginBtn.setOnClickListener(this);
		forumsBtn.setOnClickListener(this);
		forgotPassBtn.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	/**
	 * Binds the already prepared _spinnerList to the spinner on the UI thread. An empty list
	 * disables the spinner. One name is shown with the spinner disabled, since there is nothing to
	 * choose. Two or more enable it. Both non-empty cases hide the progress bar and set the button
	 * back to "Sign In", ready for the selection press.
	 */
	public void fillDropDown(){

		 Activity act = this.getOwnerActivity();
		 
		 if(_populatingList == false) {
		 
		 	// The flag is set before posting, so a call made before the Runnable runs returns
		 	// without queuing another. Every path through run() clears it.
		 	_populatingList = true;
	        act.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	
	            	// _spinner is only assigned in onStart, so before that there is nothing to
	            	// fill.
	            	if(_spinner == null) {
	            		_populatingList = false;
	            		return;
	            	}
	            	
	            	try {
		        		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (_context, android.R.layout.simple_spinner_item, _spinnerList);
		        		_spinner.setAdapter(dataAdapter);		            	
	            	}catch (Exception ex){
	            		ex.printStackTrace();
	            		if(_spinnerList != null) {
	            			if(_spinnerList.size() > 0) {
	            				_spinnerList.clear();
	            			}
	            		}
	            	}
	            	
	            	if(_spinnerList.size() == 0){
	            		_spinner.setEnabled(false);
	            		_dropdownPopulated = false;
	            	} else if(_spinnerList.size() == 1) {
	            		ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
		        		prog.setVisibility(ProgressBar.INVISIBLE);
		            	_spinner.setEnabled(false);
		            	
		            	_dropdownPopulated = true;
			    		signInBtn.setText("Sign In");
			    		
	            	} else {
	            		
	            		ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
		        		prog.setVisibility(ProgressBar.INVISIBLE);
		        		
		            	_spinner.setEnabled(true);
		            	_dropdownPopulated = true;
			    		signInBtn.setText("Sign In");
			    		
	            	}
	            	_populatingList = false;
	            }
	        });
		 }
	}
	
	
	/**
	 * Rebuilds _spinnerList from vessel ids, skipping ids that VesselInfoManager has no object
	 * for; a null set just empties the list. When the list ends up empty it returns early, leaving
	 * the adapter, the enabled state and _dropdownPopulated untouched. onTextChanged calls this
	 * with null.
	 */
	public void fillDropDown(final Set<Integer> vslIDList ){

		 Activity act = this.getOwnerActivity();
		 
		 if(_populatingList == false) {
		 
		 	_populatingList = true;
	        act.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	
	            	if(_spinner == null) {
	            		_populatingList = false;
	            		return;
	            	}
	            	
	        		// The existing list object is reused and cleared rather than replaced.
	        		if(_spinnerList != null) {
	        			_spinnerList.clear();
	        		} else {
	        			_spinnerList = new ArrayList<String>();
	        		}
	        		
	        		if(vslIDList != null) {
	        			
	        			VesselInfo vsl;
	        			for(Integer id : vslIDList){
	        				vsl = (VesselInfo)VesselInfoManager.Instance().GetObject(id);
	        				if(vsl != null) { 
	        					_spinnerList.add(vsl.GetName());
	        				}
	        			}
	        			
	        		} else {
	        			if(_spinnerList.size() > 0) {
	        				_spinnerList.clear();
	        			}
	        		}
	        		
	            	if(_spinnerList.size() == 0){
	            		_populatingList = false;
	            		return;
	            	} 
	        		
	            	try {
		        		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (_context, android.R.layout.simple_spinner_item, _spinnerList);
		        		_spinner.setAdapter(dataAdapter);		            	
	            	}catch (Exception ex){
	            		ex.printStackTrace();
	            		if(_spinnerList != null) {
	            			if(_spinnerList.size() > 0) {
	            				_spinnerList.clear();
	            			}
	            		}
	            	}
	            	
	            	if(_spinnerList.size() == 0){
	            		_spinner.setEnabled(false);
	            		_dropdownPopulated = false;
	            	} else if(_spinnerList.size() == 1) {
	            		ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
		        		prog.setVisibility(ProgressBar.INVISIBLE);
		            	_spinner.setEnabled(false);
		            	
		            	_dropdownPopulated = true;
			    		signInBtn.setText("Sign In");
			    		
	            	} else {
	            		
	            		ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
		        		prog.setVisibility(ProgressBar.INVISIBLE);
		        		
		            	_spinner.setEnabled(true);
		            	_dropdownPopulated = true;
			    		signInBtn.setText("Sign In");
			    		
	            	}
	            	_populatingList = false;
	            }
	        });
		 }
	}
	

	/**
	 * Joins brand and model with " - ", e.g. "Brand - Model".
	 */
	public String getDevice(){
		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		return brand + " - " + model;
	}
	
	
	

	public String getmServerAddr() {
		return mServerAddr;
	}

	public String getmServerKey() {
		return mServerKey;
	}

	public String getmServerPort() {
		return mServerPort;
	}

	public String getmUserName() {
		return mUserName;
	}

	public String getmUserPW() {
		return mUserPW;
	}
	
	/**
	 * Reads the "UserServerCredentials" preferences. Missing entries fall back to empty strings,
	 * and the port falls back to 12000, which setmServerPort turns into "12000".
	 */
	private void getPrefs() {
		SharedPreferences prefs =  getOwnerActivity().getSharedPreferences("UserServerCredentials", Context.MODE_PRIVATE);
		mUserName = prefs.getString("serverUserName", "");
		mUserPW = prefs.getString("serverUserPassword","");
		mServerAddr = prefs.getString("serverAddress","");
		setmServerPort(prefs.getInt("serverPort",12000));
		mServerKey = prefs.getString("serverKey","01234567891234560123456789123456");
	}

	
	public boolean getSuccess(){
		return mSuccessfulLogin;
	}
	
	/**
	 * Copies the form into the fields and resets _dropdownPopulated, so a fresh login must succeed
	 * before a vessel can be chosen.
	 */
	private void getTextFields() {
		TextView textView = (TextView)findViewById(R.id.login_username);
		mUserName=textView.getText().toString();

		textView = (TextView)findViewById(R.id.login_password);
		mUserPW=textView.getText().toString();
		
		textView = (TextView)findViewById(R.id.login_srvadd);
		mServerAddr=textView.getText().toString();
		
		textView = (TextView)findViewById(R.id.login_port);
		mServerPort=textView.getText().toString();
		
		textView = (TextView)findViewById(R.id.login_enckey);
		mServerKey=textView.getText().toString();
		
		this.mHaltRetryUntilChange = false;
		this._dropdownPopulated = false;
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the package cannot be found; login sends it
	 * inside the request JSON.
	 */
	public int getVersion()
	 {
	      int v = 0;
	      try 
	      {
	    	  v = ((_context.getPackageManager()).getPackageInfo(_context.getPackageName(), 0).versionCode);
	      } catch (PackageManager.NameNotFoundException e) {
	      }
	      
	      return v;
	}
	
	/**
	 * Posts the login to "/api/login" on the host from the ais_defaultIP resource, not on
	 * mServerAddr. The request goes out only when both username and password are non-empty;
	 * otherwise the new RestObject is neither attached nor run. Results come back tagged "Login"
	 * through onRestPostResult or onRestError.
	 */
	public void login() {
		
		_restListener = this;
		
		 //get rid of the existing rest object if any.
		if(_lastLoginRestObject != null){
			// Removing the request from RestManager as well as cancelling it stops a stale reply
			// from reaching this listener.
			_lastLoginRestObject.cancel(true);
			RestManager.Instance().removeRestObject(_lastLoginRestObject.getID());
			_lastLoginRestObject = null;
			Toast.makeText(_context, "Resending login info", Toast.LENGTH_SHORT).show();
		}
		
		RestObject rest = RestManager.Instance().createRestObject();
		String completeUrl = "http://" +
							_context.getString(R.string.ais_defaultIP) + "/api/login";
		
		rest.setURL(completeUrl, RestObject.RestType.POST);
		
		getDevice();
		
		if(mUserName.length() >= 1 && mUserPW.length() >= 1){ 
			JSONObject obj = UserInfoObject.getLoginJSON(mUserName, mUserPW, getVersion());
			if(obj != null) {
				rest.setObject(obj);
			}
			rest.setType("Login");
			rest.attach(_restListener);
			
			// Stored before execute, so a retry press can cancel it while it is still running.
			_lastLoginRestObject = rest;
			
			rest.execute();
			
		}
	}

	/**
	 * The sign-in button serves both stages. After a populated spinner with no edits since, it
	 * matches the selected name against every VesselInfo (with duplicate names the last match
	 * wins), starts the data and location services and dismisses. Otherwise it starts or resends
	 * the login. The other three buttons open web pages in a WebViewActivity.
	 */
	@Override
	public void onClick(View v) {
		if(v==signInBtn){
			
			if(_dropdownPopulated == true && !_textChanged){
				
				Spinner spinner = (Spinner)findViewById(R.id.vesselSpinner);
				
				// With nothing selected, the press does nothing.
				if(spinner.getSelectedItem() != null) {
					
					String sel = spinner.getSelectedItem().toString();
					
					for(Object obj : VesselInfoManager.Instance().GetObjects()){
						VesselInfo vsl = (VesselInfo)obj;
						if( vsl != null && vsl.GetName().compareTo(sel) == 0){
							GlobalManager.Instance().SetVesselID((Integer) vsl.GetID());		
						}
					}
					DataManager.Instance().start();
					GlobalManager.Instance().SetID(_userID);
					new RestLocationReporter(_userID);
					TxtMsgManager.Instance();
								
					mSuccessfulLogin = true;
					this.dismiss();
				}
				
			}else{
				_textChanged = false;
				// The retry label means a request was already sent with these fields, so it just
				// resends without re-reading or saving them.
				if(signInBtn.getText().toString() == "Connecting.. (Press to retry)") {
					mSuccessfulLogin = false;
					login();
				} else {
					signInBtn.setText("Connecting.. (Press to retry)");
					getTextFields();
					// setPrefs parses the port with Integer.parseInt, which throws on an empty or
					// non-numeric port before login is reached.
					setPrefs(mUserName,mUserPW,mServerAddr,mServerPort,mServerKey);
					mSuccessfulLogin = false;
					login();
					ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
					prog.setVisibility(ProgressBar.VISIBLE);
				}
			}
		}
		if(v==createLoginBtn) {
			WebViewActivity wv = new WebViewActivity(_context);
			wv.set_url(_context.getResources().getString(R.string.register_url));
			wv.set_title("Create new user account");
			wv.set_backButtonText("Return to login page");
			wv.show();
		}
		if(v==forumsBtn) {
			WebViewActivity wv = new WebViewActivity(_context);
			wv.set_url("http://" + _context.getResources().getString(R.string.server_defaultIP) + "/Members/Forum/default.aspx");
			wv.set_title("Smart Chart Forums");
			wv.set_backButtonText("Return to login page");
			wv.show();
		}
		if(v==forgotPassBtn) {
			WebViewActivity wv = new WebViewActivity(_context);
			wv.set_url(_context.getResources().getString(R.string.password_url));
			wv.set_title("Smart Chart");
			wv.set_backButtonText("Return to login page");
			wv.show();
		}
	}
	
	@Override
	public void onRestBinaryResult(String type, byte[] data) { }

	/**
	 * Only a failed Login POST gets a message; other errors are ignored here.
	 */
	@Override
	public void onRestError(RestObject.RestType restType, String type, String error) {
		if(type.compareTo("Login") == 0 && restType == RestObject.RestType.POST){
			Toast.makeText(_context, "Failed to contact the server", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRestGetResult(String type, String data) { }

	/**
	 * A reply whose user id is non-zero stores the user and requests its groups. It marks the user
	 * as not a "CORN" user and disables ScreenManager, then updates group users group by group. It
	 * stops after the first group whose name contains "CORN", which switches both back on; groups
	 * after it are not updated. The reply's vessels are then registered and listed, and
	 * fillDropDown shows them. An id of 0 or a JSON parse failure goes to setUserID(0), which
	 * shows "Invalid info!".
	 */
	@Override
	public void onRestPostResult(String type, String data) {
		try {
			
			if(type == "Login") {
				JSONObject o = new JSONObject(data);
				
				Toast.makeText(_context, "Login data received", Toast.LENGTH_LONG).show();
				
				UserInfoObject usr;
				usr = new UserInfoObject(o);
			
				if(usr.getID() != 0){
					GlobalManager.Instance().SetOwnJSON(o);
					
					GroupManager.Instance().GetGroups(usr.getID());
			
					this.setUserID(usr.getID());
					DataManager.Instance().insertObject(usr);
					DataManager.Instance().setCornUser(false, null);
					ScreenManager.Instance().disableManager();
					if(usr.getGroups() != null) {
						for(GroupDataObject grp : usr.getGroups()){
							RestManager.Instance().updateGroupUsers(grp.getGroupID(), usr.getID());
							if(grp.getName().contains("CORN")){
								DataManager.Instance().setCornUser(true, grp.getGroupID());
								ScreenManager.Instance().enableManager();
								break;
							}
						}
					}
				 
					// A fresh list for each reply, so fillDropDown builds its adapter over just
					// these vessels.
					this._spinnerList = new ArrayList<String>();
					
			 		for(VesselInfo vsl:usr.getVessels()){
			 			VesselInfoManager.Instance().InsertObject(vsl);
			 			_spinnerList.add(vsl.GetName());
			 		}
					mSuccessfulLogin = true;
					fillDropDown();
				} else {
					mSuccessfulLogin = false;
					this.setUserID(0);
				}		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mSuccessfulLogin = false;
			this.setUserID(0);
		}
	}
	
	  /**
	   * Resets the global user id, clears RestManager, loads the saved credentials into the form
	   * and then attaches the text watchers. Attaching them after setText keeps the loading from
	   * counting as an edit. login() is called in every case but only sends when username and
	   * password are present.
	   */
	  public void onStart(){
		  
		GlobalManager.Instance().SetID(0);
	  	
		RestManager.Instance().nukeEverything();
	  	
    	signInBtn = (Button)findViewById(R.id.login_signin);
    	signInBtn.setText("Get vessels");
    	
    	createLoginBtn = (Button)findViewById(R.id.login_create);
    	forumsBtn = (Button)findViewById(R.id.login_forums);
    	
    	statusText = (TextView)findViewById(R.id.loginStatusText);
    	statusText.setText("");
    	
    	_spinner = (Spinner)findViewById(R.id.vesselSpinner);
    	
    	String sDefaultIP = _context.getString(R.string.server_defaultIP);
    	
    	getPrefs();
    	
    	TextView textView = (TextView)findViewById(R.id.login_srvadd);
		if(sDefaultIP!=""){
			mServerAddr = sDefaultIP; 
			textView.setVisibility(View.GONE);
			textView.setText(sDefaultIP);
		} else {
			textView.setText(mServerAddr);
		}
		
		textView = (TextView)findViewById(R.id.login_port);
		if(sDefaultIP!=""){
			textView.setVisibility(View.GONE);
		}
		textView.setText(mServerPort);
		textView.addTextChangedListener(this);

		textView = (TextView)findViewById(R.id.login_username);
		textView.setText(mUserName);
		textView.addTextChangedListener(this);

		textView = (TextView)findViewById(R.id.login_password);
		textView.setText(mUserPW);
		textView.addTextChangedListener(this);

		textView = (TextView)findViewById(R.id.login_enckey);
		if(sDefaultIP!=""){
			textView.setVisibility(View.GONE);
		}
		textView.setText(mServerKey);
		textView.addTextChangedListener(this);

		
		setTitle("Sign In");
		
		// Kept disabled until fillDropDown enables it for two or more vessels.
		Spinner spinner = (Spinner)findViewById(R.id.vesselSpinner);
		spinner.setEnabled(false);
		
		// All five values present means saved credentials exist, so the connecting state is shown
		// and the values are saved again.
		if( (mServerPort.length() > 0) && (mUserName.length() > 0) && (mUserPW.length() > 0) && (mServerKey.length() > 0) && (mServerAddr.length() > 0) ){
			signInBtn.setText("Connecting.. (Press to retry)");
			setPrefs(mUserName,mUserPW,mServerAddr,mServerPort,mServerKey);
			ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
			prog.setVisibility(ProgressBar.VISIBLE);
	    }
		this.login();
	  }
	  
	  @Override
	    public void onStop(){
	    }

	/**
	 * The first edit after a press logs out a signed-in user (id above 0) and zeroes the global
	 * user and vessel ids. Every edit resets the button and status and clears the spinner list.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(_textChanged == false) {
			int uid = GlobalManager.Instance().GetID();
			if(uid > 0){
				GlobalManager.Instance().SetID(0);
				GlobalManager.Instance().SetVesselID(0);
				
				RestManager.Instance().logout(uid);
			}
		}
		
		_textChanged = true;
		if(signInBtn != null) {
			signInBtn.setText("Sign In");
		}
		if(statusText != null) {
			statusText.setText("  ");
		}
		fillDropDown((Set<Integer>)null);
	}

	public void setmServerAddr(String mServerAddr) {
		this.mServerAddr = mServerAddr;
	}

	public void setmServerKey(String mServerKey) {
		this.mServerKey = mServerKey;
	}

	/**
	 * Stores the port as text, e.g. 12000 becomes "12000".
	 */
	public void setmServerPort(int mServerPort) {
		Integer tInt = new Integer(mServerPort);
		this.mServerPort = tInt.toString();
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setmUserPW(String mUserPW) {
		this.mUserPW = mUserPW;
	}
	
	/**
	 * Stores the port as an int, and commit() writes the preferences before returning.
	 */
	private void setPrefs(String username, String Password, String ServerAddr, String ServerPort, String ServerEncKey) {
		SharedPreferences prefs =  getOwnerActivity().getSharedPreferences("UserServerCredentials", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("serverUserName", username);
		editor.putString("serverUserPassword",Password);
		editor.putString("serverAddress",ServerAddr);
		editor.putInt("serverPort", Integer.parseInt(ServerPort));		
		editor.putString("serverKey", ServerEncKey);
		
		editor.commit();
	}
	
	/**
	 * -1 shows "Waiting...". 0 shows "Invalid info!", relabels the button "Retry" and hides the
	 * progress bar. A positive id clears the status. Other negative values are only stored.
	 * statusText is assigned in onStart, so this depends on onStart having run.
	 */
	public void setUserID(int userID) {
		this._userID = userID;
		if(userID == -1) {
			statusText.setText("  Waiting...");
		} else if(userID == 0) {
			statusText.setText("  Invalid info!");
			signInBtn.setText("Retry");
			ProgressBar prog = (ProgressBar)findViewById(R.id.loginProgress);
			prog.setVisibility(ProgressBar.INVISIBLE);
			mHaltRetryUntilChange = true;
		} else if(userID >  0) {
			statusText.setText(" ");
			mHaltRetryUntilChange = false;
		}
	}

}
