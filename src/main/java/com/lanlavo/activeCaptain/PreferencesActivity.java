/*
 * Shows the preference screen defined in R.xml.ac_preferences with a "Save and exit" button
 * appended below the list. The button only closes the activity, since the preference framework
 * stores each value when it changes.
 */
package com.lanlavo.activeCaptain;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanlavo.smartchart.R;

public class PreferencesActivity extends PreferenceActivity implements View.OnClickListener
{

	Button _saveButton = null;
	
	@Override
	public void onClick(View arg0) 
	{
		if( arg0 == _saveButton )
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.ac_preferences);
		
		ListView v = getListView();
		
		_saveButton = new Button(this);
		_saveButton.setText("Save and exit");
		_saveButton.setOnClickListener(this);
		
		v.addFooterView(_saveButton);
	}
}
