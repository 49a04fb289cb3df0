/*
 * Supplies the two pager pages: position 1 is the frequency fragment, and 0 or any other position
 * is the info fragment. Both fragments are created together on the first getItem call, and the
 * same instances are returned afterwards.
 */
package com.ixtaza.accfreq;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TabPagerAdapter extends FragmentPagerAdapter {

    Fragment infoFragment;
    Fragment frequencyFragment;

    final AccelerometerFrequency _CONTEXT;

    TabPagerAdapter(AccelerometerFrequency context, FragmentManager fm) {
        super(fm);
        this._CONTEXT = context;
    }

    @Override
    public int getCount() {
        // Matches the two tabs the activity adds.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        if(infoFragment == null){
            infoFragment = new InfoFragment();
        }

        if(frequencyFragment == null){
            frequencyFragment = new FrequencyFragment();
        }

        switch(position){

            case 1:
                return frequencyFragment;

            case 0:
            default:
                return infoFragment;
        }
    }

}
