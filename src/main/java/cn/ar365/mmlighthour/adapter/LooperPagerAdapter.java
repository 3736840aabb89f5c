/*
 * Drives an endlessly paging image carousel. Once setData supplies a list, it reports
 * Integer.MAX_VALUE pages, and each page loads the image at position modulo the list size into a
 * new rounded view. Tapping any page opens one of two stored banner links chosen at random,
 * whichever image was shown. getDataSize exposes the real count so callers can compute starting
 * positions.
 */
package cn.ar365.mmlighthour.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ar365.mmlighthour.ui.MarkWebViewActivity;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.view.XCRoundRectImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class LooperPagerAdapter extends PagerAdapter{

    private List<String> mPics = null;

    /**
     * 获取数量
     */
    @Override
    public int getCount() {
        // Until setData is called the pager sees no pages, so none are created before data
        // arrives.
        if (mPics != null) {
            // 无限的大数值, 方便两端滑动
            return Integer.MAX_VALUE;
        } else {
            return 0;
        }
    }

    /**
     * 判断是否是同一个视图对象, 固定写法
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return o == view;
    }

    /**
     * 创建条目布局
     */
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        XCRoundRectImageView view = new XCRoundRectImageView(container.getContext());
        // With an empty list the new view is returned without being added to the container.
        if (!mPics.isEmpty()) {
            // 获取图片对应索引取模图片数组大小
            final int index = position % mPics.size();
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(container.getContext()).load(mPics.get(index)).asBitmap().into(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both links are read from preferences at tap time, so updated values apply
                    // without rebuilding pages.
                    String[] url = {(String) SPUtils.get("banner0",""),(String) SPUtils.get("banner1","")};
                    // Math.random() is below 1, so this yields 0 or 1 with equal chance.
                    int randomNum = (int) (Math.random()*2);
                    MarkWebViewActivity.startActivity(container.getContext(),url[randomNum]);
                }
            });

            // 添加到布局
            container.addView(view);
        }
        return view;
    }

    /**
     * 销毁条目 固定写法
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Each page owns the view made for it in instantiateItem, so the given object is removed
        // directly.
        container.removeView((View) object);
    }

    /**
     * 准备数据
     */
    public void setData(List<String> pics) {
        mPics = pics;
    }

    /**
     * 暴露实际数据大小，方便外部切换计算 position
     */
    public int getDataSize() {
        if (mPics != null) {
            return mPics.size();
        } else {
            return 0;
        }
    }
}
