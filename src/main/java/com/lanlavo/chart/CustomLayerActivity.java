package com.lanlavo.chart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.lanlavo.smartchart.R;

/**
 * Shows the custom layer layout with the custom_layer options menu.
 */
public class CustomLayerActivity extends Activity 
{

	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_layer);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.custom_layer, menu);
		// Returning true makes the menu show.
		return true;
	}

}
