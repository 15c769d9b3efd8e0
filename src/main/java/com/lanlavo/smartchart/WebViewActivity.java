/*
 * A dialog that shows a web page with a title, a back button that closes it and an optional
 * version line. Callers set the URL, title, button text and version text through the setters.
 * onStart reads those values each time the dialog starts, so a value set while it is showing
 * applies only from the next start.
 */
package com.lanlavo.smartchart;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class WebViewActivity extends Dialog implements View.OnClickListener {
	
	Button _backBtn = null;
	/**
	 * Empty defaults keep onStart from reading null unless a setter is passed null.
	 */
	private String _url = "";
	private String _title = "";
	private String _backButtonText = "";
	private String _versionText = "";

	/**
	 * get_backButtonText
	 */
	public String get_backButtonText() {
		return _backButtonText;
	}

	/**
	 * get_title
	 */
	public String get_title() {
		return _title;
	}

	/**
	 * get_url
	 */
	public String get_url() {
		return _url;
	}

	/**
	 * get_versionText
	 */
	public String get_versionText() {
		return _versionText;
	}

	/**
	 *  (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		
		// Only the back button is handled; it closes the dialog.
		if (v == _backBtn)
			this.dismiss();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
		
	}
	
	/**
	 * onStart
	 */
	@Override
	protected void onStart()
	{
    	
    	this.setTitle(_title);
    	_backBtn = (Button) this.findViewById(R.id.webViewReturnBtn);
		

		WebView wv;
		wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		// Pages whose URL lacks "news" are shown with the smallest text size.
		if(!_url.contains("news"))
			wv.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		wv.getSettings().setBuiltInZoomControls(true);
		// Clears the cache, including disk files, so each start loads the page again.
		wv.clearCache(true);
		wv.loadUrl(_url);
		
		_backBtn.setText(_backButtonText);
		_backBtn.setOnClickListener(this);
		
		TextView tv = (TextView) this.findViewById(R.id.webViewVersion);
		// With empty version text the view keeps its layout visibility.
		if(_versionText.length() > 0){
			
			tv.setVisibility(View.VISIBLE);
			tv.setText(_versionText);
		}
		
		super.onStart();
	

	}

	
	public WebViewActivity(Context context){
		
		super(context);
	}
	
	/**
	 * set_backButtonText
	 */
	public void set_backButtonText(String _backButtonText) {
		this._backButtonText = _backButtonText;
	}
	
	/**
	 * set_title
	 */
	public void set_title(String _title) {
		this._title = _title;
	}
	
	/**
	 * set_url
	 */
	public void set_url(String _url) {
		this._url = _url;
	}
	
	/**
	 * set_versionText
	 */
	public void set_versionText(String _versionText) {
		this._versionText = _versionText;
	}
	
	
	
}
