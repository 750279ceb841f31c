/*
 * Feeds a ViewPager one DevicePageCardFragment per tab title; the title list also supplies the
 * page labels and the page count.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sytadex.noc.base.ListFragment;
import com.sytadex.noc.fragment.DevicePageCardFragment;

import java.util.ArrayList;

public class MyViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> msTitle;
    private String msData;

    public MyViewPagerAdapter(FragmentManager fm, Context poContext, String psData, ArrayList<String> psTitle) {
        super(fm);
        msTitle = psTitle;
        msData = psData;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return msTitle.get(position);
    }

    @Override
    public int getCount() {
        return msTitle.size();
    }

    @Override
    public ListFragment getItem(int position) {
        return DevicePageCardFragment.newInstance(position, msTitle, msData);
    }
}
