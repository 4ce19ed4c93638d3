/*
 * Shows a two-column grid of store products for one category or one search keyword, loaded page by
 * page. getProducts picks the request: SearchProductTask when a search key is set,
 * GetStoreProductsListTask otherwise. Each result goes through refreshProduct into
 * AdapterMallProduct. The flags isPrepared, isVisible, isLoading and isEmpty gate every request.
 * Loading starts only after onViewCreated has set up the views and the page is visible, and
 * reaching the bottom of the list or becoming visible again asks for another page. The host
 * activity must be MWMainActivity, which is given the fragment in onResume and has it removed in
 * onPause.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.miviria.hikingmap.frgs.utils.SearchProductTask;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * Store product list
 */


public class MwMallContentFragment extends MWFragment {
    private static final String TAG = "MwMallContentFragment";
    private static final Boolean DEBUG = Boolean.TRUE;

    /** Core */
    private Context mContext;

    /** Product List */
    private RecyclerView productList;
    private AdapterMallProduct adapterMallProduct;
    private GridLayoutManager gridLayoutManager;

    /** Arguments */
    private String searchKey = null;
    /**
     * Category whose products are listed when searchKey is null; it is passed to
     * GetStoreProductsListTask as it stands, and the no-argument factory leaves it null.
     */
    private MallCategory mallCategory;
    private int visibleItemCount;
    private int pastVisibleItems;
    private int totalItemCount;

    /** Paging */
    private boolean isVisible = false;
    /**
     * Set in onViewCreated once productList and the adapter exist; until then getProducts does
     * nothing, so a visibility hint that comes earlier only records isVisible.
     */
    private boolean isPrepared = false;
    /**
     * True from the start of a request until a page with items or a failure comes back, so
     * repeated scroll callbacks cannot start overlapping requests.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back with no items and never cleared, so no further requests run for
     * this fragment instance.
     */
    private boolean isEmpty = false;
    /**
     * Number of the last requested page; it is incremented before each request, so the first
     * request asks for page 1, and decremented on failure so the same page is asked for again.
     */
    private int page = 0;

    /** Display More */
    private boolean displayMore = false;

    /** Views */
    private TextView textViewTitle;

    public MwMallContentFragment() {
        // Required empty public constructor
    }

    public static MwMallContentFragment newInstance() {
        MwMallContentFragment fragment = new MwMallContentFragment();
        return fragment;
    }


    /** Display more */
    public static MwMallContentFragment newInstance(MallProduct tag) {
        MwMallContentFragment fragment = new MwMallContentFragment();
        if(tag != null){
            // The product's id, type and name are copied into a new MallCategory so the category
            // task can load its list, and isVisible is preset so loading starts from onViewCreated
            // without waiting for setUserVisibleHint.
            fragment.displayMore = true;
            fragment.isVisible = true;
            MallCategory mallCategory = new MallCategory();
            mallCategory.setId(tag.getId());
            mallCategory.setType(tag.getType());
            mallCategory.setName(tag.getName());
            fragment.mallCategory = mallCategory;

        }
        return fragment;
    }

    public static MwMallContentFragment newInstance(MallCategory mallCategory) {
        MwMallContentFragment fragment = new MwMallContentFragment();
        if(mallCategory != null){
            fragment.mallCategory = mallCategory;
        }
        return fragment;
    }


    /** For Search Feature */
    public static MwMallContentFragment newInstance(String searchKey) {
        MwMallContentFragment fragment = new MwMallContentFragment();

        if(searchKey != null){
            // isVisible is preset so the search runs as soon as onViewCreated calls getProducts.
            fragment.isVisible = true;
            fragment.searchKey = searchKey;
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void msgDispatch(Message msg) {
        switch (msg.what){
        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_CONTENT;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.frag_mall_content, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
        // Views and adapter must exist before isPrepared is set; getProducts is called here to
        // cover a visibility hint that came before the view existed.
        isPrepared = true;
        getProducts();
    }

    private void findViews(View view){
        productList = view.findViewById(R.id.fragMallContent_recycleList);
        textViewTitle = view.findViewById(R.id.fragMallContent_title);
    }

    private void initViews(){
        // The title stays as the layout defines it unless one of these modes applies; a successful
        // category request may later replace it with the title it returns.
        if(displayMore){
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(mallCategory.getName());
        }
        if(searchKey != null){
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(searchKey);
        }

        //Recycle view will use Grid View
        int span = 2;
        gridLayoutManager = new GridLayoutManager(mContext, span);
        productList.setLayoutManager(gridLayoutManager);
        productList.setHasFixedSize(true);
        // The adapter starts with the six placeholder products from createLoadingProduct.
        adapterMallProduct = new AdapterMallProduct(mContext, createLoadingProduct(), 1);
        productList.setAdapter(adapterMallProduct);

        // Only the case where the list can scroll up but not down counts as the bottom; a list too
        // short to scroll at all never asks for a further page from here.
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {

                //Check For Scroll Down
                if (!recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    //Cannot scroll at all - Do nothing

                } else if (!recyclerView.canScrollVertically(-1)) {
                    //Reached Top - Do nothing

                }else if (!recyclerView.canScrollVertically(1)) {
                    //Reach Bottom, Load more items
                    getProducts();

                }
            }
        });

    }

    private ArrayList<MallProduct> createLoadingProduct(){
        ArrayList<MallProduct> temp = new ArrayList<>();
        for (int i = 0; i < 6; i++){
            MallProduct product = new MallProduct();
            product.setLoadingImage(R.drawable.ic_loading_product);
            temp.add(product);
        }
        return temp;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible restarts from page 1: page is reset to 0 unless a request is running,
        // so the next getProducts raises it to 1; while a request runs, the reset is skipped and
        // getProducts returns early.
        if(getUserVisibleHint()){
            //Visible to user
            if(!isLoading) page = 0;
            isVisible = true;
            getProducts();

        }else{
            isVisible = false;
        }
    }

    private void getProducts(){
        if(isPrepared && isVisible && !isLoading && !isEmpty){
            isLoading = true;
            // Posting moves the adapter change and the task start out of the current callback,
            // such as onScrolled, where RecyclerView does not allow adapter updates.
            productList.post(new Runnable() {
                public void run() {

                    page ++;
                    adapterMallProduct.addLoad();
                    if(searchKey != null){
                        //Search products by keyword
                        SearchProductTask task = new SearchProductTask(mContext, searchKey, page);
                        task.setTaskCallback(new SearchProductTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean isSuccess, ArrayList<MallProduct> data) {
                                adapterMallProduct.removeLoad();
                                if(isSuccess){
                                    refreshProduct(data);
                                }else{
                                    // The failed page is undone so the next call requests the same
                                    // number again, and clearing isLoading lets scrolling or
                                    // visibility retry.
                                    page--;
                                    isLoading = false;
                                }
                            }
                        });
                        task.execute();

                    }else{
                        //Products of the category
                        GetStoreProductsListTask task = new GetStoreProductsListTask(mContext, mallCategory, page);
                        task.setTaskCallback(new GetStoreProductsListTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean isSuccess, String title, ArrayList<MallProduct> data) {
                                adapterMallProduct.removeLoad();
                                if(isSuccess){

                                    // The server title, when present, replaces whatever initViews
                                    // put in the title view.
                                    if(title != null) textViewTitle.setText(title);
                                    refreshProduct(data);

                                }else{
                                    page--;
                                    isLoading = false;
                                }
                            }
                        });
                        task.execute();
                    }
                }
            });
        }
    }

    private void refreshProduct(ArrayList<MallProduct> products){
        // An empty page means there are no more: isEmpty blocks every later getProducts, and the
        // method returns before isLoading is cleared.
        if(products.size() == 0){
            isEmpty = true;
            return;
        }
        // Page 1 goes to the adapter with the flag true and each later page with false; e.g. after
        // pages 1 and 2, a visibility reset makes the next request page 1 again, so it is added
        // with true.
        if(page > 1){
            adapterMallProduct.add(products, false);
        }else{
            adapterMallProduct.add(products, true);
        }
        isLoading = false;
    }

}
