/*
 * Builds the main screen: a two-page ViewPager with action-bar tabs kept in step with it.
 * Selecting a tab moves the pager through ActionBarTabListener, and swiping the pager selects the
 * matching tab through PageChangeListener; both reach back into this activity's actionBar and
 * pager fields.
 */
package com.ixtaza.accfreq;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class AccelerometerFrequency extends SherlockFragmentActivity{
    ActionBar actionBar;
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pager = (ViewPager) findViewById(R.id.pager);

        FragmentManager fm = getSupportFragmentManager();

        ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

        // pager is assigned before any tab is added because the tab listener reads it whenever a
        // tab is selected.
        pager.setOnPageChangeListener(pageChangeListener);

        TabPagerAdapter adapterViewPager = new TabPagerAdapter(this, fm);
        pager.setAdapter(adapterViewPager);

        actionBar.setDisplayShowTitleEnabled(true);

        ActionBar.TabListener tabListener = new ActionBarTabListener(this);

        // Tabs are added in TabPagerAdapter's page order, so "Info" has position 0 and "Frequency"
        // position 1.
        ActionBar.Tab tab = actionBar.newTab().setText("Info").setTabListener(tabListener);
        actionBar.addTab(tab);

        tab = actionBar.newTab().setText("Frequency").setTabListener(tabListener);
        actionBar.addTab(tab);
    }


}
