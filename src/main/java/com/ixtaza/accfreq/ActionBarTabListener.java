/*
 * Moves the activity's ViewPager to the page whose index equals the selected tab's position.
 * Unselecting or reselecting a tab needs no action.
 */
package com.ixtaza.accfreq;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

class ActionBarTabListener implements ActionBar.TabListener{

    final AccelerometerFrequency _CONTEXT;

    ActionBarTabListener(AccelerometerFrequency context){
        _CONTEXT = context;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Works only because tab positions equal adapter page positions.
        _CONTEXT.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

}
