/*
 * Supplies a fixed list of prebuilt views as the pages of a ViewPager. Each view serves as its own
 * page key, and clicks on a page are forwarded to an optional listener along with the page
 * position.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdapterBanner extends PagerAdapter {
    private List<View> views;
    private Context mContext;

    private AdapterBannerListener listener = null;
    public interface AdapterBannerListener {
        void onClickAction(int position);
    }
    public void setAdapterListener(AdapterBannerListener listener) {
        this.listener = listener;
    }

    public AdapterBanner(Context context, List<View> list) {
        this.mContext = context;
        this.views = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views != null ? views.size() : 0;
    }

    // 銷毀position位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position % views.size()));
    }

    // 初始化position位置的界面
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The position modulo the list size maps a pager position onto the list; because getCount
        // equals the list size, positions already fall in range.
        View view = views.get(position % views.size());
        // A view can have only one parent, and addView throws for a child that is still attached,
        // so the view is detached from any earlier container first.
        ViewGroup parentViewGroup = (ViewGroup) view.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(view);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the page was created still
                // receives clicks.
                if (listener!=null) {
                    listener.onClickAction(position);
                }
            }
        });

        container.addView(view);
        return view;
    }

    // 判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
