/*
 * Shows one store product. The name and image from the MallProduct passed to newInstance appear at
 * once. GetStoreProductDetailTask then loads the full product, and three description rows are
 * added to a list backed by AdapterMallDescription. The adapter reports user actions through a
 * listener: a product question opens the message screen with a channel carrying the product,
 * add-to-cart runs SetProductItemInCartTask, and check-out opens the cart fragment. The
 * mallProduct field is shared by all of these and is replaced by the loaded product once the
 * detail arrives; while resumed, the fragment is registered with the hosting MWMainActivity.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMallDescription;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.datas.MallProductDescription;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetStoreProductDetailTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SetProductItemInCartTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallProductDetailFragmentNew extends MWFragment {

    //context
    private Context mContext;

    //for product
    private MallProduct mallProduct;

    //init views
    private RecyclerView recyclerList;
    private LinearLayout layoutLoading;
    private AdapterMallDescription adapterMallDescription;
    private TextView textViewName;
    private ImageView imageView;

    /**
     * A null argument is not stored, so the field keeps its default null.
     */
    public static MallProductDetailFragmentNew newInstance(MallProduct mallProduct) { 
        MallProductDetailFragmentNew mallProductDetailFragmentNew = new MallProductDetailFragmentNew();

        if(mallProduct != null){
            mallProductDetailFragmentNew.mallProduct = mallProduct;
        }
        return mallProductDetailFragmentNew;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_product_detail_new, parent, false);
    }

    /**
     * findViews must run before initViews, which reads every view field that findViews fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }


    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_PRODUCT_DETAIL_NEW;
    }

    private void findViews(View view){
        recyclerList = view.findViewById(R.id.fragMallProductDetailNew_list);
        layoutLoading = view.findViewById(R.id.fragMallProductDetailNew_loading);
        textViewName = view.findViewById(R.id.fragMallProductDetailNew_name);
        imageView = view.findViewById(R.id.fragMallProductDetailNew_image);
    }

    /**
     * Fills the header from the product already in hand, so the name and image show before the
     * network detail returns; a null or empty name or image path leaves the layout's default in
     * place.
     */
    private void initViews(){
        //give product info
        if(mallProduct != null){
            //name
            String productName = mallProduct.getName();
            if(productName != null && !TextUtils.isEmpty(productName)){
                textViewName.setText(productName);
            }

            //image
            String productImage = mallProduct.getImagePath();
            if(productImage != null && !TextUtils.isEmpty(productImage)){
                UtilsMgr.getImageLoaderSmall(mContext)
                        .displayImage(productImage, imageView, UtilsMgr.getDisplayOptionsSmall(), null);
            }
        }

        recyclerList.setHasFixedSize(true);
        adapterMallDescription = new AdapterMallDescription(mContext, new ArrayList<>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerList.setAdapter(adapterMallDescription);

        //adapter listener
        adapterMallDescription.setupAdapterListener(new AdapterMallDescription.AdapterDescriptionListener() {
            @Override
            public void productQuestion() {
                questionMwService();
            }

            @Override
            public void addToCart(int productId, int quantity) {
                prepareAddToCart(productId, quantity);
            }

            // Opens the cart through the host activity; mContext is the attached activity, so this
            // cast holds only while the host is an MWMainActivity.
            @Override
            public void checkOut() {
                ((MWMainActivity) mContext).replaceFragment(
                        FragUtils.FragID.MALL_CART,
                        false,
                        true,
                        null);
            }
        });

        getProductDetail();
    }

    /**
     * Builds a message channel for the fixed id below, names it after the app, sets type 0 and
     * attaches the current product, then passes the channel as the argument when switching to the
     * MESSAGE_NEW fragment. Because mallProduct may already have been replaced by the loaded
     * detail, the channel carries the product as it stands at click time.
     */
    private void questionMwService(){
        //mw service channel id
        MyMessageChannel myMessageChannel = new MyMessageChannel(307204L);
        myMessageChannel.setChannelName(mContext.getString(R.string.app_name));
        myMessageChannel.setChannelType(0L);
        myMessageChannel.setMallProduct(mallProduct);
        ((MWMainActivity) mContext).replaceFragment(
                FragUtils.FragID.MESSAGE_NEW,
                false,
                true,
                myMessageChannel);
    }

    private void getProductDetail(){
        // Passes the product as received in newInstance; the callback's mallProduct parameter is
        // the loaded one and shadows the field.
        GetStoreProductDetailTask task = new GetStoreProductDetailTask(mContext, mallProduct);
        task.setTaskCallback(new GetStoreProductDetailTask.TaskCallback() {
            @Override
            public void onFinish(boolean task, MallProduct mallProduct) {
                if(task){
                    refreshDetailInfo(mallProduct);
                }
                // Hidden on both success and failure, so a failed load shows only the header
                // filled in from the passed product.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    /**
     * A null result is ignored, which keeps the earlier product and leaves the list empty.
     * Otherwise the field is overwritten and three rows are added in order: a header of type 2
     * that carries the product, then content rows of types 3 and 4 with no data set here.
     */
    private void refreshDetailInfo(MallProduct mallProduct){
        if(mallProduct != null){
            this.mallProduct = mallProduct;

            //description header
            MallProductDescription productDescription = new MallProductDescription();
            productDescription.setType(2);
            productDescription.setProduct(mallProduct);
            adapterMallDescription.addHeader(productDescription);

            //description contents
            MallProductDescription productDescription_2 = new MallProductDescription();
            productDescription_2.setType(3);
            adapterMallDescription.addContent(productDescription_2);
            //description contents
            MallProductDescription productDescription_3 = new MallProductDescription();
            productDescription_3.setType(4);
            adapterMallDescription.addContent(productDescription_3);
        }
    }

    /**
     * Puts cmd, auth and url keys into a JSON object and sends the text "mwapp:" followed by that
     * JSON through UtilsMgr.sendMwAppCmd. Within this class it is called only from the failure
     * branch of prepareAddToCart. A JSONException while building the object is printed and nothing
     * is sent.
     */
    private void prepareCheckOut(){
        //mw app cmd
        try {
            JSONObject appCmdInfo = new JSONObject();
            appCmdInfo.put("cmd", "webview");
            appCmdInfo.put("auth", "1");
            appCmdInfo.put("url", "https://www.trailstore.example/hiking/cart-app");

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:"+appCmdInfo.toString());
            return;
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the product id and quantity reported by the adapter. On success the adapter is told to
     * refresh its add-to-cart state; on failure the command built in prepareCheckOut is sent.
     */
    private void prepareAddToCart(int productId, int quantity){
        SetProductItemInCartTask task = new SetProductItemInCartTask(mContext, productId, quantity);
        task.setTaskCallback(new SetProductItemInCartTask.TaskCallback() {
            @Override
            public void onFinish(boolean task) {
                if(task){
                    if(adapterMallDescription != null){
                        adapterMallDescription.refreshAddToCart();
                    }
                }else{
                    prepareCheckOut();
                }
            }
        });
        task.execute();
    }
}
