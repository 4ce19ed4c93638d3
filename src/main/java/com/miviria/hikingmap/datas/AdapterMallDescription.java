/*
 * Builds the rows of a product detail page from MallProductDescription items, where each item's
 * type picks one of five holders. The header holder shows name, price, rating, an image or image
 * pager, size and quantity spinners, and question, cart and checkout buttons. There is also an
 * image row, a web row that loads the product's content and resizes itself through a JavaScript
 * bridge, a link row and a plain text row. Binding the header stores the product, its id and its
 * holder in adapter fields. The web row's query, the cart flow and refreshAddToCart read those
 * fields later, so the web row asks for post_id -1 unless a header has been bound first. Spinner
 * selections set productId and quantityValue, which addToCart passes to the
 * AdapterDescriptionListener, and the host calls refreshAddToCart once an add has gone through.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.DialogFragmentImage;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.TrackProductView;
import com.miviria.hikingmap.views.utils.DotImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row type codes come from each item's getType(): 1 is an image, 2 the product header, 3 web
 * content, 4 the link row, and any other value a text row.
 */
public class AdapterMallDescription extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallDescription.class.getSimpleName();
    private Context mContext;
    private ArrayList<MallProductDescription> mList;
    private LayoutInflater mInflater;
    /**
     * Last bound header holder; addToCart and refreshAddToCart use it without a null check, so
     * neither may run before a header row has been bound.
     */
    private ViewHolderHeader viewHolderHeader;
    /**
     * Last bound web holder, the one whose frame WebViewResizer resizes when the page reports its
     * height.
     */
    private ViewHolderWebView viewHolderWebView;
    /**
     * Product taken from the header row; processQuantity only does work once this is non-null.
     */
    private MallProduct mallProduct;
    private MwPref mwPref;
    /**
     * Id of the header's product: -1 until a header binds, then sent as post_id by the web row and
     * used as the cart id for products without sizes.
     */
    private int mProductId=-1;
    /**
     * One scale animation loaded once and replayed on tapped buttons.
     */
    private Animation animScale;

    /**
     * Callbacks the host implements for the question link, adding to the cart and going to
     * checkout.
     */
    public interface AdapterDescriptionListener{
        void productQuestion();
        void addToCart(int productId, int qty);
        void checkOut();
    }
    /**
     * While null, taps on question, checkout and add-to-cart do nothing beyond their animation.
     */
    private AdapterDescriptionListener listener=null;
    public void setupAdapterListener(AdapterDescriptionListener listener){
        this.listener = listener;
    }

    /**
     * The context must be an MWMainActivity: the cast here, and later fragment and UI-thread
     * calls, would throw ClassCastException otherwise.
     */
    public AdapterMallDescription(Context context, ArrayList<MallProductDescription> list){
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
        mInflater = LayoutInflater.from(context);
        mList = list;
        animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
    }

    /**
     * Inserting at index 0 keeps the header as the first row; the whole list is then refreshed.
     */
    public void addHeader(MallProductDescription pro){
        if(mList==null){
            mList = new ArrayList<>();
        }
        mList.add(0, pro);
        notifyDataSetChanged();
    }

    /**
     * Appends one row after all existing rows and refreshes the whole list.
     */
    public void addContent(MallProductDescription datas){
        if(mList==null){
            mList = new ArrayList<>();
        }
        mList.add(datas);
        notifyDataSetChanged();
    }

    /**
     * With no list yet, the passed list itself becomes the backing list and clear is ignored;
     * otherwise the rows are optionally cleared and then the non-null list is appended.
     */
    public void add(ArrayList<MallProductDescription> list, boolean clear){
        if(mList==null){
            mList = list;
        } else{
            if(clear){
                mList.clear();
            }
            if(list!=null){
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The size check only covers the empty case, since RecyclerView asks only for positions
        // below getItemCount.
        if(mList!=null && mList.size()>0){
            return mList.get(position).getType();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if(mList!=null){
            return mList.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType== 2){//base info
            return new ViewHolderHeader(mInflater.inflate(R.layout.view_mall_product_base_info, parent, false));
        } else if(viewType== 1){//Image
            return new ViewHolderImage(mInflater.inflate(R.layout.item_recycler_pro_des_image, parent, false));
        } else if(viewType== 3){//web view
            return new ViewHolderWebView(mInflater.inflate(R.layout.item_recycler_pro_des_web, parent, false));
        } else if(viewType== 4){//layout
            return new ViewHolderLayout(mInflater.inflate(R.layout.item_recycler_pro_return, parent, false));
        }
        // Any unknown type falls back to a text row, matching the text branch at the end of
        // binding.
        return new ViewHolderText(mInflater.inflate(R.layout.item_recycler_pro_des_text, parent, false));
    }

    /**
     * Dots of the most recently bound pager; each header bind replaces the array, and the page
     * listener reads this shared field.
     */
    private DotImageView[] dots;
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen from the item's type in onCreateViewHolder, decides which
        // branch fills it.
        final MallProductDescription pro = mList.get(position);
        if(holder instanceof ViewHolderImage){
            String url = pro.getContent();
            if(url!=null && !TextUtils.isEmpty(url)) {
                // The item's height goes through mwPref.convertDpToPixel and is cut to 60%; for
                // example, a converted 800 gives a 480 px tall frame.
                int height = (int) (mwPref.convertDpToPixel(pro.getHeight())*0.6);
                // The frame fills the width, and the image loads only when the item content holds
                // a non-empty URL.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                ((ViewHolderImage) holder).layoutFrame.setLayoutParams(param);

                UtilsMgr.getImageLoaderSmall(mContext)
                        .displayImage(url, ((ViewHolderImage) holder).imageView, UtilsMgr.getDisplayOptionsSmall(), null);
            }
        } else if(holder instanceof ViewHolderHeader){
            // The holder and product are kept in fields so that addToCart, refreshAddToCart and
            // processQuantity can reach them after binding.
            viewHolderHeader = (ViewHolderHeader) holder;
            mallProduct = pro.getProduct();
            ((ViewHolderHeader) holder).layoutRatingFrame.setVisibility(View.GONE);

            // This id must be set before the web row binds, because its query reads it.
            mProductId = mallProduct.getId();
            ((ViewHolderHeader) holder).textViewProductName.setText(mallProduct.getName());

            ((ViewHolderHeader) holder).textViewPrice.setText(String.format("NT$%s", mallProduct.getPrice()));
            ((ViewHolderHeader) holder).trackProductView.updateInfo(
                    mProductId,
                    mallProduct.getIs_in_wishlist());
            ((ViewHolderHeader) holder).layoutBreadcrumb.removeAllViews();
            // Breadcrumb views were just removed, so a rebound header does not stack duplicates;
            // each crumb becomes one clickable TextView.
            if(mallProduct.getBreadcrumbs()!=null){
                for(Breadcrumbs bd : mallProduct.getBreadcrumbs()){
                    TextView textView = createBreadView(bd);
                    ((ViewHolderHeader) holder).layoutBreadcrumb.addView(textView);
                }
            }
            //Price
            if(mallProduct.getVipLevel()>0 &&
                    !TextUtils.isEmpty(mallProduct.getVipMsg())){
                // VIP case: the normal price is struck through and the VIP message follows
                // unstruck; the span ends at the total length minus the message length, so
                // "NT$500" plus an 8-character message is 14 characters long and only characters 0
                // to 6 are struck.
                String str1 = String.format("NT$%s", mallProduct.getPrice());
                String str2 = str1+mallProduct.getVipMsg();
                SpannableStringBuilder spanTxt = new SpannableStringBuilder(str2);
                spanTxt.setSpan(new StrikethroughSpan(), 0, spanTxt.length()-mallProduct.getVipMsg().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ViewHolderHeader) holder).textViewPrice.setText(spanTxt);
            } else if(mallProduct.getOn_sale()==1){
                // Sale case: the regular price is struck and the sale price follows after a space;
                // for example, "NT$800" plus " NT$600" is 13 characters and the strike covers 13
                // minus 7, the first 6.
                String str1 = String.format("NT$%s", mallProduct.getRegular_price());
                String str2 = String.format(" NT$%s", mallProduct.getPrice());
                SpannableStringBuilder spanTxt = new SpannableStringBuilder(str1+str2);
                spanTxt.setSpan(new StrikethroughSpan(), 0, spanTxt.length()-str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ViewHolderHeader) holder).textViewPrice.setText(spanTxt);
            } else {
                //Price only
                ((ViewHolderHeader) holder).textViewPrice.setText(String.format("NT$%s", mallProduct.getPrice()));
            }
            //Rating
            float ratingAvg = mallProduct.getRatingAverage();
            // The rating frame was hidden at the start of binding and shows only when both the
            // average and the count are positive; tapping it opens the rating page.
            int ratingCnt = mallProduct.getRatingCount();
            if(ratingAvg>0 && ratingCnt>0){
                ((ViewHolderHeader) holder).layoutRatingFrame.setVisibility(View.VISIBLE);
                ((ViewHolderHeader) holder).layoutRatingFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductRating();
                    }
                });
                ((ViewHolderHeader) holder).ratingBar.setRating(ratingAvg);
                ((ViewHolderHeader) holder).textViewRating.setText(String.format("(%d)", ratingCnt));
            }
            ((ViewHolderHeader) holder).textViewDescription.setText(mallProduct.getDescriptionShort());
            //Image
            ArrayList<String> imgList = new ArrayList<>();
            // imgList stays empty unless there are at least two images, which is the only case
            // that turns on the pager.
            ArrayList<MallProductImage> imageList = mallProduct.getImages();
            // The image count is captured here for the page counter text in the pager listener.
            int imgCnt = imageList != null ? imageList.size() : 0;
            boolean showPager = false;
            if(imageList!=null && imageList.size()>1){
                //get path
                imgList = MallProductImage.getPathArr(imageList);
                showPager = true;
            }
            // Without an explicit image path, the first image's src is used; if both are missing,
            // no image state is set.
            String imgPath = mallProduct.getImagePath();
            Log.e(TAG, "getImagePath>> "+imgPath);
            if(imgPath == null || TextUtils.isEmpty(imgPath)){
                if(imageList!=null && imageList.size()>0){
                    imgPath = imageList.get(0).getSrc();
                }
            }
            // The single image is shown first, then replaced by the pager when there are several
            // images.
            if(imgPath!=null && !TextUtils.isEmpty(imgPath)){
                //show first image
                Glide.with(mContext)
                        .load(imgPath)
                        .skipMemoryCache(true)
                        .into(((ViewHolderHeader) holder).imageView);
                // A final copy is needed so the click listener can open the full-size image
                // dialog.
                final String imgPathshow = imgPath;
                ((ViewHolderHeader) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toastImage(imgPathshow);
                    }
                });

                //check img pager
                Log.e(TAG, "showPager>> "+showPager);
                ((ViewHolderHeader) holder).imageView.setVisibility(View.VISIBLE);
                ((ViewHolderHeader) holder).viewPager.setVisibility(View.GONE);
                ((ViewHolderHeader) holder).textVieImg.setVisibility(View.GONE);
                ((ViewHolderHeader) holder).layoutDots.setVisibility(View.GONE);
                // Pager mode: one dot per image with the first one selected, and a counter that
                // starts at "1/N".
                if(showPager){
                    //show dots
                    int imageSize = imgList.size();
                    ((ViewHolderHeader) holder).layoutDots.removeAllViews();
                    // A new array replaces the shared dots field, so the page listener below
                    // always works on the dots of this bind.
                    dots = new DotImageView[imageSize];
                    for(int i = 0; i< dots.length; i++){
                        DotImageView newDot = new DotImageView(mContext, null, i);
                        if(i==0){
                            newDot.setSelectStatus(true);
                        }
                        ((ViewHolderHeader) holder).layoutDots.addView(newDot);
                        dots[i] = newDot;
                    }
                    ((ViewHolderHeader) holder).imageView.setVisibility(View.GONE);
                    ((ViewHolderHeader) holder).viewPager.setVisibility(View.VISIBLE);
                    ((ViewHolderHeader) holder).textVieImg.setVisibility(View.VISIBLE);
                    ((ViewHolderHeader) holder).layoutDots.setVisibility(View.VISIBLE);
                    //create adapter
                    ImagePagerAdapter adapter = new ImagePagerAdapter(mContext, imgList);
                    ((ViewHolderHeader) holder).viewPager.setAdapter(adapter);
                    ((ViewHolderHeader) holder).textVieImg.setText(String.format("1/%d", imgList.size()));

                    ((ViewHolderHeader) holder).viewPager.clearOnPageChangeListeners();
                    ((ViewHolderHeader) holder).viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        // Listeners were cleared before this one was added, so only one listener
                        // updates the UI; the counter is 1-based over imgCnt, so page index 2 of 5
                        // reads "3/5", and only the dot at the selected index is marked.
                        @Override
                        public void onPageSelected(int position) {
                            ((ViewHolderHeader) holder).textVieImg.setText(String.format("%d/%d", position+1, imgCnt));
                            for(int i=0;i<dots.length;i++){
                                DotImageView dot = dots[i];
                                if(i==position){
                                    dot.setSelectStatus(true);
                                } else{
                                    dot.setSelectStatus(false);
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            }
            //Question
            ((ViewHolderHeader) holder).layoutQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation plays even when no listener is set.
                    v.startAnimation(animScale);
                    if(listener!=null){
                        listener.productQuestion();
                    }
                }
            });
            //checkout
            ((ViewHolderHeader) holder).buttonCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.checkOut();
                    }
                }
            });
            // Sets up the size and quantity spinners and the add-to-cart button for this product.
            processQuantity(holder, mallProduct);
        } else if(holder instanceof ViewHolderWebView){
            // The holder is stored for WebViewResizer. JavaScript is turned on and a
            // WebViewResizer object is exposed to page scripts under that name. The page is then
            // requested with post_id set to mProductId.
            viewHolderWebView = (ViewHolderWebView) holder;
            ((ViewHolderWebView) holder).webView.getSettings().setJavaScriptEnabled(true);
            ((ViewHolderWebView) holder).webView.getSettings().setBuiltInZoomControls(true);
            ((ViewHolderWebView) holder).webView.getSettings().setDisplayZoomControls(false);
            ((ViewHolderWebView) holder).webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
            ((ViewHolderWebView) holder).webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // Once loaded, the page's body offsetHeight in CSS pixels is sent to
                // WebViewResizer.processHeight so the frame can grow to fit, and the progress bar
                // is hidden.
                @Override
                public void onPageFinished(WebView view, String url) {
                    ((ViewHolderWebView) holder).webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
                    ((ViewHolderWebView) holder).progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link tap inside the content is handed to openExternalUrl, and
                    // returning true stops the WebView from navigating itself.
                    Log.d(TAG, "shouldOverrideUrlLoading url>> "+url);
                    openExternalUrl(url);
                    return true;
                }
            });
            ((ViewHolderWebView) holder).webView.loadUrl("https://www.trailshop.example/api/store_hiking/displayProductContent.php"+String.format("?post_id=%d", mProductId));
        } else if(holder instanceof ViewHolderLayout){
            ((ViewHolderLayout) holder).layoutReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the link row opens a fixed page through Consts.displayEntryContent.
                    Consts.displayEntryContent(mContext, "https://www.trailshop.example/store/shippment_app");
                }
            });
        } else{
            ((ViewHolderText) holder).textView.setText(pro.getContent());
        }
    }

    /**
     * Shows the tapped header image at full size in a DialogFragmentImage, using the activity's
     * fragment manager.
     */
    private void toastImage(String path){
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentImage dialog = new DialogFragmentImage();
        dialog.setupImageUrl(mContext, path);
        dialog.show(ft, "toastImage");
    }

    /**
     * Each crumb shows its title followed by ">". A crumb with an empty cmd goes to the mall
     * fragment, and any other crumb sends its cmd as an app command.
     */
    private TextView createBreadView(final Breadcrumbs bd){
        TextView textView = new TextView(mContext);
        // Web URLs inside the crumb title are turned into links.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setTextColor(mContext.getResources().getColor(R.color.main_green));
        textView.setText(bd.getTitle()+">");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmd = bd.getCmd();
                if(TextUtils.isEmpty(cmd)){
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, true, true, null);
                } else{
                    UtilsMgr.sendMwAppCmd(mContext, cmd);
                }
            }
        });
        // The single-argument setTextSize takes scaled pixels, so this is 16 sp.
        textView.setTextSize(16);
        return textView;
    }

    /**
     * Wraps the URL in a JSON command with cmd "webview", auth "1" and the url, prefixes it with
     * "mwapp:" and sends it as an app command; a JSONException is only printed.
     */
    private void openExternalUrl(String url){
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "webview");
            json.put("auth", "1");
            json.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:"+json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The product id goes to the rating fragment as its string argument.
     */
    private void showProductRating(){
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_PRODUCT_RATING, false, true, String.valueOf(mProductId));
    }

    /**
     * Id sent by addToCart: -1 means no size is chosen yet, otherwise it holds the chosen size's
     * id or, for products without sizes, the product id.
     */
    private int productId=-1;
    /**
     * Copy of the product's sizes with a placeholder at index 0; the size listener reads stock
     * from it by spinner position.
     */
    private ArrayList<MallProductSize> productSizes;
    private void processQuantity(final RecyclerView.ViewHolder holder, MallProduct mallProduct){
        // The guard checks the mallProduct field, while the sizes and stock are read from the
        // parameter.
        if(this.mallProduct!=null){
            // Copying keeps the placeholder insertion below out of the product's own list.
            productSizes = mallProduct.getSizes() != null ? new ArrayList<>(mallProduct.getSizes()) : null;
            if(productSizes!=null && productSizes.size()>0){
                //add default item
                MallProductSize size = new MallProductSize();
                // The placeholder has id -1 and quantity 0 and sits at position 0, so the spinner
                // starts on a prompt that leaves productId at -1.
                size.setName(mContext.getString(R.string.item_select_an_option));
                size.setId(-1);
                size.setQuantity(0);
                productSizes.add(0, size);
                AdapterProductSize adapter = new AdapterProductSize(mContext, productSizes);
                ((ViewHolderHeader) holder).spinnerSize.setAdapter(adapter);
                ((ViewHolderHeader) holder).spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reset first, so going back to the placeholder makes addToCart ask for a
                        // size again.
                        productId = -1;
                        // Positions above 0 are real sizes: the shown text turns black, productId
                        // takes that size's id, and the quantity choices are rebuilt from that
                        // size's stock.
                        if(position>0){
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            //Get selected product id
                            MallProductSize size1 = (MallProductSize) parent.getItemAtPosition(position);
                            productId = size1.getId();
                            //refresh quantity
                            refreshQuantity(holder, productSizes, position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                //Default quantity
                ArrayAdapter<String> spinnerQuantityArrayAdapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, Arrays.asList("1"));
                // Until a size is picked, the quantity spinner offers only "1" and no listener
                // updates quantityValue.
                spinnerQuantityArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                ((ViewHolderHeader) holder).spinnerQuantity.setAdapter(spinnerQuantityArrayAdapter);
                ((ViewHolderHeader) holder).buttonAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a size list, addToCart either opens the size dropdown or adds the
                        // chosen size.
                        addToCart();
                    }
                });
            } else{
                //No size item
                productId = mProductId;
                ((ViewHolderHeader) holder).layoutSize.setVisibility(View.GONE);
                // No sizes: the product id is used directly and the size frame is hidden. A stock
                // of 3 gives the choices "1", "2", "3"; zero or less shows the out-of-stock button
                // instead.
                int qtyMax = mallProduct.getStockQuantity();
                if(qtyMax>0){
                    ArrayList<String> list = new ArrayList<>();
                    for(int i=1;i<=qtyMax;i++){
                        list.add(""+i);
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, list);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                    ((ViewHolderHeader) holder).spinnerQuantity.setAdapter(spinnerArrayAdapter);
                    ((ViewHolderHeader) holder).spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Spinner index 0 means quantity 1, so quantity is always the position
                            // plus one.
                            quantityValue = position+1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    ((ViewHolderHeader) holder).buttonAddCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(animScale);
                            addToCart();
                        }
                    });
                } else{
                    ((ViewHolderHeader) holder).buttonAddCart.setClickable(false);
                    ((ViewHolderHeader) holder).buttonAddCart.setText(mContext.getString(R.string.item_out_of_stock));
                    ((ViewHolderHeader) holder).buttonAddCart.setTextColor(Color.WHITE);
                    ((ViewHolderHeader) holder).buttonAddCart.setBackgroundResource(R.drawable.shape_radius_gray);
                }
            }
        }
    }

    /**
     * Chosen quantity passed to addToCart, shared by all the quantity spinner listeners; it starts
     * at 1.
     */
    private int quantityValue=1;
    private void refreshQuantity(final RecyclerView.ViewHolder holder, ArrayList<MallProductSize> list, int position){
        // Stock of the chosen size. The button is reset to its add-to-cart look and checkout is
        // hidden, so a newly chosen size starts a new add.
        int totalCnt = list.get(position).getQuantity();
        ((ViewHolderHeader) holder).buttonAddCart.setClickable(false);
        ((ViewHolderHeader) holder).buttonAddCart.setText(mContext.getString(R.string.item_add_to_cart));
        ((ViewHolderHeader) holder).buttonAddCart.setTextColor(Color.WHITE);
        ((ViewHolderHeader) holder).buttonAddCart.setBackgroundResource(R.drawable.shape_radius_green);
        ((ViewHolderHeader) holder).buttonCheckout.setVisibility(View.GONE);
        // Builds the choices 1 through the stock; for example, a stock of 2 gives "1" and "2".
        if(totalCnt>0) {
            ArrayList<String> newList = new ArrayList<>();
            for (int i = 1; i <= totalCnt; i++) {
                newList.add("" + i);
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, newList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            ((ViewHolderHeader) holder).spinnerQuantity.setAdapter(spinnerArrayAdapter);
            ((ViewHolderHeader) holder).spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    quantityValue = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ((ViewHolderHeader) holder).buttonAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);
                    addToCart();
                }
            });
        } else{
            ((ViewHolderHeader) holder).buttonAddCart.setClickable(false);
            ((ViewHolderHeader) holder).buttonAddCart.setText(mContext.getString(R.string.item_out_of_stock));
            ((ViewHolderHeader) holder).buttonAddCart.setBackgroundResource(R.drawable.shape_radius_gray);
        }
    }

    /**
     * With no size chosen, the size dropdown opens instead of adding anything; otherwise productId
     * and quantityValue go to the listener.
     */
    private void addToCart(){
        if(productId==-1){
            viewHolderHeader.spinnerSize.performClick();
            return;
        }
        if(listener!=null){
            listener.addToCart(productId, quantityValue);
        }
    }

    /**
     * Called by the host after an add succeeds. It shows checkout and restyles the add button as
     * already added, and it needs a header to have been bound.
     */
    public void refreshAddToCart(){
        viewHolderHeader.buttonCheckout.setVisibility(View.VISIBLE);
        viewHolderHeader.buttonAddCart.setClickable(false);
        viewHolderHeader.buttonAddCart.setText(mContext.getString(R.string.item_has_been_added_to_cart));
        viewHolderHeader.buttonAddCart.setTextColor(mContext.getResources().getColor(R.color.dark_green));
        viewHolderHeader.buttonAddCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_white_stroke_light_gray));
    }

    /**
     * Bridge that page scripts call through the "WebViewResizer" name. WebView runs these calls
     * off the main thread, so the resize is posted to the UI thread.
     */
    private class WebViewResizer{

        @JavascriptInterface
        public void processHeight(final int height){
            ((MWMainActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the resize until a web row has been bound.
                    if(viewHolderWebView!=null){
                        // The width is the screen width in pixels and the height is CSS pixels
                        // times display density; for example, 1200 at density 2.0 gives 2400 px.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, (int) (height*mContext.getResources().getDisplayMetrics().density));
                        viewHolderWebView.layoutFrame.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    // Product View Holder
    public class ViewHolderHeader extends RecyclerView.ViewHolder{
        protected LinearLayout layoutBreadcrumb;
        protected TextView textViewProductName;
        protected TrackProductView trackProductView;
        protected ImageView imageView;
        protected ViewPager viewPager;
        protected LinearLayout layoutDots;
        /**
         * Page counter shown as "current/total" while the pager is visible.
         */
        protected TextView textVieImg;
        protected TextView textViewPrice;
        protected LinearLayout layoutQuestion;
        protected LinearLayout layoutSize;
        protected LinearLayout layoutQuantity;
        protected Spinner spinnerSize;
        protected Spinner spinnerQuantity;
        protected RatingBar ratingBar;
        protected TextView textViewRating;
        protected Button buttonAddCart;
        protected Button buttonCheckout;
        protected TextView textViewDescription;
        /**
         * Hidden on every bind and shown only when the product has both a rating average and a
         * count.
         */
        protected LinearLayout layoutRatingFrame;
        /**
         * Looks up each header view once per holder, so binding only fills and rewires them.
         */
        public ViewHolderHeader(View itemView) {
            super(itemView);
            layoutBreadcrumb = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_breadcrumbLayout);
            textViewProductName = (TextView) itemView.findViewById(R.id.viewMallProductBase_name);
            trackProductView = (TrackProductView) itemView.findViewById(R.id.viewMallProductBase_track);
            imageView = (ImageView) itemView.findViewById(R.id.viewMallProductBase_image);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewMallProductBase_viewpager);
            layoutDots = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_dots);
            textVieImg = (TextView) itemView.findViewById(R.id.viewMallProductBase_imgText);
            textViewPrice = (TextView) itemView.findViewById(R.id.viewMallProductBase_price);
            layoutQuestion = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_question);
            layoutSize = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_sizeFrame);
            layoutQuantity = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_quantityFrame);
            spinnerSize = (Spinner) itemView.findViewById(R.id.viewMallProductBase_spinnerSize);
            spinnerQuantity = (Spinner) itemView.findViewById(R.id.viewMallProductBase_spinnerQuantity);
            ratingBar = (RatingBar) itemView.findViewById(R.id.viewMallProductBase_ratingBar);
            textViewRating = (TextView) itemView.findViewById(R.id.viewMallProductBase_ratingValue);
            buttonAddCart = (Button) itemView.findViewById(R.id.viewMallProductBase_addCart);
            buttonCheckout = (Button) itemView.findViewById(R.id.viewMallProductBase_checkout);
            textViewDescription = (TextView) itemView.findViewById(R.id.viewMallProductBase_descriptionShort);

            layoutRatingFrame = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_ratingFrame);
        }
    }

    //Image
    public class ViewHolderImage extends RecyclerView.ViewHolder{
        /**
         * Frame whose height binding sets from the row's height value.
         */
        protected RelativeLayout layoutFrame;
        protected ImageView imageView;
        public ViewHolderImage(View itemView) {
            super(itemView);
            layoutFrame = (RelativeLayout) itemView.findViewById(R.id.itemRecyclerProductDesImage_frame);
            imageView = (ImageView) itemView.findViewById(R.id.itemRecyclerProductDesImage_content);
        }
    }
    //Layout
    public class ViewHolderLayout extends RecyclerView.ViewHolder{
        /**
         * Tappable row that opens the fixed page in the link branch of binding.
         */
        protected LinearLayout layoutReturn;
        public ViewHolderLayout(View itemView) {
            super(itemView);
            layoutReturn = (LinearLayout) itemView.findViewById(R.id.itemRecyclerProductReturn);
        }
    }
    //Detail web view holder
    public class ViewHolderWebView extends RecyclerView.ViewHolder {
        /**
         * Frame that WebViewResizer sets to the screen width and the page's reported height.
         */
        protected RelativeLayout layoutFrame;
        protected WebView webView;
        /**
         * Hidden when the page finishes loading.
         */
        protected ProgressBar progressBar;
        public ViewHolderWebView(View itemView) {
            super(itemView);
            layoutFrame = (RelativeLayout) itemView.findViewById(R.id.itemRecyclerProductDesWeb_frame);
            webView = (WebView) itemView.findViewById(R.id.itemRecyclerProductDesWeb_content);
            progressBar = (ProgressBar) itemView.findViewById(R.id.itemRecyclerProductDesWeb_progress);
        }
    }

    // Detail text view holder
    public class ViewHolderText extends RecyclerView.ViewHolder{
        /**
         * Shows the row content as plain text for every unrecognised row type.
         */
        protected TextView textView;
        public ViewHolderText(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.itemRecyclerProductDesText_content);
        }
    }

}
