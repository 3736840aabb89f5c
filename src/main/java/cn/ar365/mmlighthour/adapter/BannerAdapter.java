/*
 * Feeds a ViewPager from a fixed list of views, reporting Integer.MAX_VALUE pages and mapping each
 * page position onto the list by modulo so paging appears endless.
 */
package cn.ar365.mmlighthour.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerAdapter extends PagerAdapter{

    private List<View> viewList;
    /**
     * With three or fewer views, destroyItem leaves views attached, since a neighbouring page may
     * map to the same view.
     */
    private final int cacheCount;
    private int size;

    public BannerAdapter(List<View> viewList) {
        cacheCount = 3;
        this.viewList = viewList;
        size = viewList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(viewList.size()>cacheCount){
            container.removeView(viewList.get(position%size));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can still be attached under another position; detaching it first keeps addView
        // from failing on a child that already has a parent.
        ViewGroup viewPager=(ViewGroup)viewList.get(position%size).getParent();
        if(viewPager!=null){
            viewPager.removeView(viewList.get(position%size));
        }
        container.addView(viewList.get(position%size));
        return viewList.get(position%size);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
