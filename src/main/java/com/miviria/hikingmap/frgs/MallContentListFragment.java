/*
 * Shows the products of one store category in a two-column grid and loads them page by page. The
 * category reaches the fragment in two ways: newInstance sets the field directly and also stores
 * it in the argument bundle, and onAttach reads it back from the bundle. onViewCreated finds the
 * views, wires the back button and the scroll listener, then asks for the first page. Each
 * getProducts call posts a request that raises page, shows the adapter's loading entry and runs
 * GetStoreProductsListTask. The task's callback either passes the rows to refreshProduct or undoes
 * the page step. The isLoading and isEmpty flags keep getProducts from overlapping requests and
 * from asking again once the list has ended.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMallProduct;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.frgs.utils.GetStoreProductsListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * The products of one store category on a page of its own, with a back button and the category's
 * name. Further pages load as the two-column grid is scrolled to the bottom.
 */
public class MallContentListFragment extends MWFragment {
    private static final String TAG = "MallContentListFragment";
    /**
     * Key under which newInstance stores the category in the argument bundle and onAttach reads it
     * back.
     */
    private static final String ARG_MALL_CATEGORY = "mallCategory";

    private Context mContext;
    private MallCategory mallCategory;

    private LinearLayout layoutBar;
    private ImageView imageViewBack;
    private TextView textViewTitle;
    private TextView textViewEmpty;
    private RecyclerView productList;
    private AdapterMallProduct adapterMallProduct;

    /** Paging */
    private boolean isLoading = false;
    /**
     * Set once a page comes back null or empty; from then on getProducts returns at once for the
     * life of this fragment.
     */
    private boolean isEmpty = false;
    /**
     * Number of the last page asked for: 0 before any load, so the first request asks for page 1.
     */
    private int page = 0;

    public static MallContentListFragment newInstance(MallCategory mallCategory) {
        MallContentListFragment fragment = new MallContentListFragment();
        // The field is usable before the fragment attaches; the bundle copy is what onAttach
        // restores it from.
        fragment.mallCategory = mallCategory;
        Bundle args = new Bundle();
        args.putSerializable(ARG_MALL_CATEGORY, mallCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_CONTENT;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Reading the arguments here sets mallCategory before onViewCreated uses it for the title
        // and the first task.
        if (getArguments() != null) {
            mallCategory = (MallCategory) getArguments().getSerializable(ARG_MALL_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        layoutBar = (LinearLayout) v.findViewById(R.id.fragMallContent_bar);
        imageViewBack = (ImageView) v.findViewById(R.id.fragMallContent_back);
        textViewTitle = (TextView) v.findViewById(R.id.fragMallContent_title);
        textViewEmpty = (TextView) v.findViewById(R.id.fragMallContent_empty);
        productList = (RecyclerView) v.findViewById(R.id.fragMallContent_recycleList);
    }

    private void initViews() {
        layoutBar.setVisibility(View.VISIBLE);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        textViewTitle.setVisibility(View.VISIBLE);
        if (mallCategory != null) {
            textViewTitle.setText(mallCategory.getName());
        }
        textViewEmpty.setVisibility(View.GONE);

        productList.setLayoutManager(new GridLayoutManager(mContext, 2));
        productList.setHasFixedSize(true);
        adapterMallProduct = new AdapterMallProduct(mContext, new ArrayList<MallProduct>(), 1);
        productList.setAdapter(adapterMallProduct);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a list that can scroll up but no longer down asks for the next page.
                if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    getProducts();
                }
            }
        });

        // First page, asked for as soon as the grid and its listener are in place.
        getProducts();
    }

    private void getProducts() {
        // Drops calls while a page is in flight or after the last page, so repeated scroll events
        // near the bottom start at most one request.
        if (isLoading || isEmpty) {
            return;
        }
        // Posted so the adapter change runs after the current scroll or layout pass.
        productList.post(new Runnable() {
            public void run() {
                page++;
                // Set before the task runs so that scroll events until the callback are ignored.
                isLoading = true;
                // The loading entry is removed first thing in the callback, whatever the outcome.
                adapterMallProduct.addLoad();
                GetStoreProductsListTask task = new GetStoreProductsListTask(mContext, mallCategory, page);
                task.setTaskCallback(new GetStoreProductsListTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean isSuccess, String title, ArrayList<MallProduct> data) {
                        adapterMallProduct.removeLoad();
                        if (isSuccess) {
                            // A non-null title from the answer replaces the category name shown by
                            // initViews.
                            if (title != null) textViewTitle.setText(title);
                            refreshProduct(data);
                        } else {
                            // A failed page may be asked for again.
                            page--;
                            // Example: a failed page 3 sets page back to 2, so the next scroll to
                            // the bottom asks for page 3 again.
                            isLoading = false;
                        }
                    }
                });
                task.execute();
            }
        });
    }

    /**
     * An empty page ends the paging; when it is the first page, the empty text shows.
     */
    private void refreshProduct(ArrayList<MallProduct> products) {
        // Cleared here for every successful answer, including the empty one that ends paging.
        isLoading = false;
        if (products == null || products.size() == 0) {
            isEmpty = true;
            // Only an empty first page shows the empty text; an empty later page just stops paging
            // and keeps the rows already shown.
            if (page == 1) {
                textViewEmpty.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The flag passed to the adapter is true only for page 1.
        adapterMallProduct.add(products, page == 1);
    }
}
