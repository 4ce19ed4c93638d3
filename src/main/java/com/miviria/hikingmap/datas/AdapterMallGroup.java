/*
 * Builds the rows of the store home from a list of MallGroup entries. Each group's view type
 * chooses both the row layout and the way it is bound. A banner row becomes a ViewPager with one
 * image page per slider. Every other row shows a title, an optional "more" link and a nested
 * product list whose layout manager and adapter depend on the type. Taps either send a slider's
 * link as an app command, open the group's "more" address, or switch MWMainActivity to the
 * group-list fragment. add and addBanner change the list and redraw every row.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the store home, one per MallGroup. The group's view type picks the row: a banner pager
 * of its sliders, or a titled product list shown as a two-column grid, a horizontal strip, or a
 * horizontal strip of tiles (company).
 */
public class AdapterMallGroup extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until a list is given; getItemCount then reports no rows.
     */
    private ArrayList<MallGroup> mList;

    public AdapterMallGroup(Context context, ArrayList<MallGroup> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Held by reference, not copied, so the caller's list and the adapter's list are the same
        // object.
        mList = list;
    }

    /**
     * With no list yet the given list is adopted as is. Otherwise clear empties it first, and a
     * null list adds nothing.
     */
    public void add(ArrayList<MallGroup> list, boolean clear) {
        if (mList == null) {
            mList = list;
        } else {
            if (clear) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The banner row goes on top of the groups.
     */
    public void addBanner(MallGroup banner) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Each call inserts at index 0, so two calls give two banner rows with the newer one
        // first. A later add with clear set also removes the banner.
        mList.add(0, banner);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The group's own type goes to onCreateViewHolder, so the holder class always matches the
        // group bound to it.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Grid, company and any unknown type share the group layout; bindGroup then picks the
        // inner list.
        if (viewType == MallGroup.VIEW_TYPE_BANNER) {
            return new BannerViewHolder(mInflater.inflate(R.layout.item_recycler_banner, parent, false));
        }
        return new GroupViewHolder(mInflater.inflate(R.layout.item_recycle_mall_group, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MallGroup group = mList.get(position);
        if (holder instanceof BannerViewHolder) {
            bindBanner((BannerViewHolder) holder, group);
        } else if (holder instanceof GroupViewHolder) {
            bindGroup((GroupViewHolder) holder, group);
        }
    }

    /**
     * One pager page per slider. Tapping a page sends that slider's app command.
     */
    private void bindBanner(BannerViewHolder holder, MallGroup group) {
        // A group with null sliders gives an empty pager instead of failing.
        final ArrayList<MallSlider> sliders = group.getSliders() != null ? group.getSliders() : new ArrayList<MallSlider>();
        List<View> pages = new ArrayList<>();
        for (MallSlider slider : sliders) {
            View page = mInflater.inflate(R.layout.view_banner_image, null);
            ImageView imageView = (ImageView) page.findViewById(R.id.viewBannerImage_image);
            Glide.with(mContext).load(slider.getImage()).into(imageView);
            pages.add(page);
        }
        AdapterBanner adapter = new AdapterBanner(mContext, pages);
        adapter.setAdapterListener(new AdapterBanner.AdapterBannerListener() {
            @Override
            public void onClickAction(int position) {
                // Pages were built in slider order, so the page index also indexes the tapped
                // slider.
                String link = sliders.get(position).getLink();
                // A slider with a null or empty link shows its image but does nothing when tapped.
                if (!TextUtils.isEmpty(link)) {
                    UtilsMgr.sendMwAppCmd(mContext, link);
                }
            }
        });
        holder.viewPager.setAdapter(adapter);
    }

    private void bindGroup(GroupViewHolder holder, final MallGroup group) {
        holder.textViewTitle.setText(group.getTitle());

        // "more" is offered unless the server turns it off with "0". Its own title wins over the
        // default text.
        String displayMore = group.getDisplayMore();
        // A null, empty or "0" value hides the link. Any other value, such as "1", shows it.
        if (!TextUtils.isEmpty(displayMore) && !"0".equals(displayMore)) {
            holder.textViewMore.setVisibility(View.VISIBLE);
            holder.textViewMore.setText(TextUtils.isEmpty(group.getTitleMore())
                    ? mContext.getString(R.string.more) : group.getTitleMore());
            // A new listener is set on each bind, so a recycled holder opens the group it now
            // shows. In the hidden case the old listener stays, but a GONE view cannot be tapped.
            holder.textViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(group);
                }
            });
        } else {
            holder.textViewMore.setVisibility(View.GONE);
        }

        // Null products give an empty inner list, so the row still shows its title.
        ArrayList<MallProduct> products = group.getProducts() != null ? group.getProducts() : new ArrayList<MallProduct>();
        switch (group.getViewType()) {
            case MallGroup.VIEW_TYPE_GRID:
                // Two columns; this is the only branch that passes a third argument, 1, to
                // AdapterMallProduct.
                holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                holder.recyclerView.setAdapter(new AdapterMallProduct(mContext, products, 1));
                break;
            case MallGroup.VIEW_TYPE_COMPANY:
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                holder.recyclerView.setAdapter(new AdapterMallProductNew(mContext, products));
                break;
            // Also taken by any view type not named above.
            default:
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                holder.recyclerView.setAdapter(new AdapterMallProduct(mContext, products));
                break;
        }
    }

    /**
     * A group with its own "more" address opens that page. Otherwise the whole product list of
     * the group's category opens, given as a product entry with the category's id, title and
     * type. mContext must be an MWMainActivity.
     */
    private void showMore(MallGroup group) {
        // A "more" address takes priority over the category.
        if (!TextUtils.isEmpty(group.getUrlMore())) {
            Consts.displayEntryContent(mContext, group.getUrlMore());
            return;
        }
        MallCategory category = group.getCategory();
        // With neither an address nor a category, the "more" link is shown but tapping it does
        // nothing.
        if (category == null) {
            return;
        }
        // Builds the same product entry as a tap in the category list, so the group-list fragment
        // opens the same way from both places.
        MallProduct link = new MallProduct();
        link.setId(category.getId());
        link.setName(category.getName());
        link.setType(category.getType());
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST,
                false, true, link);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        protected ViewPager viewPager;

        public BannerViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.itemRecyclerBanner_pager);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        protected TextView textViewTitle;
        protected TextView textViewMore;
        protected RecyclerView recyclerView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.itemRecycleMallGroup_title);
            textViewMore = (TextView) itemView.findViewById(R.id.itemRecycleMallGroup_more);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.itemRecycleMallGroup_list);
        }
    }
}
