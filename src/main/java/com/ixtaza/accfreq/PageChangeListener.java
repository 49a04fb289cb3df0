/*
 * Reflects a page swipe onto the action bar by selecting the tab with the same index as the new
 * page, which is the reverse of ActionBarTabListener.
 */
package com.ixtaza.accfreq;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final AccelerometerFrequency _CONTEXT;

    PageChangeListener(AccelerometerFrequency context){
        super();
        _CONTEXT = context;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        _CONTEXT.actionBar.setSelectedNavigationItem(position);
    }
}
