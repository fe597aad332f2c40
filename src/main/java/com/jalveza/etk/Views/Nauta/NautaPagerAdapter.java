/*
 * Supplies the Nauta tab pages to a ViewPager: position 0 is a NautaLoginFragment and position 1 a
 * PortalLoginFragment, with the page count fixed by the caller.
 */
package com.jalveza.etk.Views.Nauta;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class NautaPagerAdapter extends FragmentStatePagerAdapter {
    private int pageCount;


    public NautaPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        pageCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0:
                return new NautaLoginFragment();
            case 1:
                return new PortalLoginFragment();
            // Any other position, such as 2 when built with a count of 3, falls back to a new
            // NautaLoginFragment.
            default:
                return new NautaLoginFragment();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
