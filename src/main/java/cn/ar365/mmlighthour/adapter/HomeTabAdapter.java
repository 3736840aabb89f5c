/*
 * Supplies two tabs to a fragment pager: position 0 gets the home fragment and any other position
 * the square fragment, with titles from a two-slot array.
 */
package cn.ar365.mmlighthour.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ar365.mmlighthour.ui.HomeFragment;
import cn.ar365.mmlighthour.ui.SquareFragment;

public class HomeTabAdapter extends FragmentPagerAdapter{
    /**
     * Its length fixes the tab count at two; the titles are filled in only when getPageTitle runs.
     */
    private String[] mTitles = new String[2];
    Context mContext;

    public HomeTabAdapter(FragmentManager fm,Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0){
            return new HomeFragment();
        }else {
            return new SquareFragment();
        }
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        mTitles[0] = "主  页";
        mTitles[1] = "广  场";
        return mTitles[position];
    }

}
