/*
 * Shows one marker's details as tabs, with one child activity per tab. onStart reads the marker id
 * from the launching intent, loads the marker through ACDataSource, hands it to
 * DataManager.Instance() and then builds the tabs. Each child gets the id and type in its extras.
 * The marker's type decides which tabs appear and how the first and reviews tabs are labelled.
 */
package com.lanlavo.activeCaptain;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TabHost;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.smartchart.R;

public class ActiveCaptainActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_captain);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_active_captain, menu);
        return true;
    }


    @Override
    protected void onStart() {
        // Without extras, nothing is loaded and no tabs are built. A bundle lacking AC_ID gives id
        // 0, the Bundle default.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            int id = b.getInt("AC_ID");

            ACDataSource ds = new ACDataSource(this);
            // The data source is opened for this one lookup and closed before the result is used.
            ds.open();
            MarkerObject obj = ds.getMarkerDetails(id);
            ds.close();
            if (obj != null)
                DataManager.Instance().insertObject(obj);
            if (obj != null)
                setupTabs(obj);
        }
        super.onStart();
    }

    private void setupTabs(MarkerObject obj) {

        String tabName = obj.getName();
        // Names may carry URL-encoded spaces; for example, Fuel%20Dock becomes Fuel Dock.
        tabName = tabName.replace("%20", " ");
        this.setTitle(tabName);

        TabHost tabHost = getTabHost();

        // onStart runs each time the activity returns to the foreground, so the existing tabs are
        // removed first to keep them from being added twice.
        tabHost.clearAllTabs();

        Bundle b = new Bundle();
        b.putInt("AC_ID", obj.getId());
        b.putInt("AC_TYPE", obj.getType());

        String genTabName = null;
        if (obj.getType() == 0) genTabName = "Gen";
        else genTabName = "Details";
        TabHost.TabSpec general = tabHost.newTabSpec(genTabName);
        general.setIndicator(genTabName);
        Intent generalIntent = new Intent(this, GeneralActivity.class);
        generalIntent.putExtras(b);
        general.setContent(generalIntent);

        TabHost.TabSpec navigation = tabHost.newTabSpec("Nav");
        navigation.setIndicator("Nav");
        Intent navigationIntent = new Intent(this, NavigationActivity.class);
        navigationIntent.putExtras(b);
        navigation.setContent(navigationIntent);

        TabHost.TabSpec dock = tabHost.newTabSpec("Dock");
        dock.setIndicator("Dock");
        Intent dockIntent = new Intent(this, DockageActivity.class);
        dockIntent.putExtras(b);
        dock.setContent(dockIntent);

        TabHost.TabSpec fuel = tabHost.newTabSpec("Fuel");
        fuel.setIndicator("Fuel");
        Intent fuelIntent = new Intent(this, FuelActivity.class);
        fuelIntent.putExtras(b);
        fuel.setContent(fuelIntent);

        TabHost.TabSpec services = tabHost.newTabSpec("Services");
        services.setIndicator("Services");
        Intent servicesIntent = new Intent(this, ServicesActivity.class);
        servicesIntent.putExtras(b);
        services.setContent(servicesIntent);

        // A type outside 0 to 3 keeps the empty string, yet it still gets a reviews tab below,
        // because only type 2 is excluded.
        String revTabName = "";
        if (obj.getType() == 0) revTabName = "Rev";
        else if (obj.getType() == 1) revTabName = "Reviews";
        else if (obj.getType() == 2) revTabName = "N/A";
        else if (obj.getType() == 3) revTabName = "Comments";

        TabHost.TabSpec reviews = tabHost.newTabSpec(revTabName);
        reviews.setIndicator(revTabName);
        Intent reviewsIntent = new Intent(this, ReviewsActivity.class);
        reviewsIntent.putExtras(b);
        reviews.setContent(reviewsIntent);

        // All six specs are built, but only type 0 gets all six tabs. Types 1 and 3 get the first
        // and reviews tabs, and type 2 gets only the first tab.
        tabHost.addTab(general);
        if (obj.getType() == 0)
            tabHost.addTab(navigation);
        if (obj.getType() == 0)
            tabHost.addTab(dock);
        if (obj.getType() == 0)
            tabHost.addTab(fuel);
        if (obj.getType() == 0)
            tabHost.addTab(services);
        if (obj.getType() != 2)
            tabHost.addTab(reviews);
    }

}
