/*
 * Draws the cart by rebuilding layoutContent from a MallCart on every refresh, in a fixed order:
 * items, notices, the coupon spinner, applied coupons, shipping and fees, followed by the total in
 * the bottom bar. initViews starts two loads together, the user's coupons and the cart. If the
 * cart arrives first, the coupon callback redraws mallCart; if the coupons arrive first, the
 * cart's refresh reads them from myCoupons. Each edit (a quantity change, an item delete, adding
 * or removing a coupon) shows the loading layer and runs one task. The task's callback then calls
 * getCartItems, so the page always shows the server's cart and not a local guess. mallCart keeps
 * the last cart drawn, and checkout reads it.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MallCart;
import com.miviria.hikingmap.datas.MallCartCoupon;
import com.miviria.hikingmap.datas.MallCartFee;
import com.miviria.hikingmap.datas.MallCartItem;
import com.miviria.hikingmap.datas.MallCartNotice;
import com.miviria.hikingmap.datas.MallCartShip;
import com.miviria.hikingmap.datas.MyCoupon;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.DeleteCartItemTask;
import com.miviria.hikingmap.frgs.utils.DeleteCouponInCartTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetCartItemsTask;
import com.miviria.hikingmap.frgs.utils.GetMyCouponsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SetCouponInCartTask;
import com.miviria.hikingmap.frgs.utils.SetProductItemInCartTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.CartFeeItemViewNew;

import java.util.ArrayList;

/**
 * The mall cart: its items with their quantities, the notices, the coupon choice and the applied
 * coupons, the shipping, the fees and the total. Every change is sent to the server and the cart
 * is then loaded again. Checkout goes on to the billing info page with the cart's shipping.
 */
public class MallCartFragment extends MWFragment {
    private static final String TAG = "MallCartFragment";

    private Context mContext;
    private LayoutInflater mInflater;

    private LinearLayout layoutContent;
    private TextView textViewEmpty;
    private LinearLayout layoutLoading;
    private LinearLayout layoutBottomBar;
    private TextView textViewAmount;
    private TextView textViewCheckout;

    /**
     * Last cart passed to refreshCart, which may be null; it is reused when the coupons arrive and
     * is what checkout checks.
     */
    private MallCart mallCart;
    /** The user's unused coupons, offered in the coupon spinner; null until loaded. */
    private ArrayList<MyCoupon> myCoupons;

    public static MallCartFragment newInstance() {
        return new MallCartFragment();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_CART;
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
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        layoutContent = (LinearLayout) v.findViewById(R.id.fragMallCart_content);
        textViewEmpty = (TextView) v.findViewById(R.id.fragMallCart_contentEmpty);
        layoutLoading = (LinearLayout) v.findViewById(R.id.fragMallCart_loading);
        layoutBottomBar = (LinearLayout) v.findViewById(R.id.fragMallCart_bottomBar);
        textViewAmount = (TextView) v.findViewById(R.id.fragMallCart_amountValue);
        textViewCheckout = (TextView) v.findViewById(R.id.fragMallCart_checkout);
    }

    private void initViews() {
        // Both stay hidden until refreshCart chooses between the empty text and the bottom bar.
        textViewEmpty.setVisibility(View.GONE);
        layoutBottomBar.setVisibility(View.GONE);
        textViewCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        getMyCoupons();
        getCartItems();
    }

    private void getCartItems() {
        layoutLoading.setVisibility(View.VISIBLE);
        // Every edit shows the loading layer and then ends up here, so it stays visible until the
        // reload finishes.
        GetCartItemsTask task = new GetCartItemsTask(mContext);
        task.setTaskCallback(new GetCartItemsTask.TaskCallback() {
            @Override
            public void onFinish(boolean successfull, MallCart cart) {
                // The callback can fire after the fragment has been removed, and its views are
                // then left alone.
                if (!isAdded()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                // A failed request keeps what the page shows.
                if (successfull) {
                    refreshCart(cart);
                }
            }
        });
        task.execute();
    }

    private void getMyCoupons() {
        GetMyCouponsTask task = new GetMyCouponsTask(mContext);
        task.setTaskCallback(new GetMyCouponsTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<MyCoupon> coupons) {
                if (isSuccess && isAdded()) {
                    // A failed load leaves myCoupons null, and then no coupon spinner is drawn.
                    myCoupons = coupons;
                    // The cart may have been drawn before the coupons came.
                    if (mallCart != null) {
                        refreshCart(mallCart);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * A null cart (no items, summary or ship in the answer) is shown as an empty cart.
     */
    private void refreshCart(MallCart cart) {
        mallCart = cart;
        // Every row is rebuilt, so the views and spinner listeners of the previous cart are
        // discarded.
        layoutContent.removeAllViews();

        // An empty cart skips notices, coupons, shipping, fees and the total, and hides the bar
        // that holds checkout.
        if (cart == null || cart.getCartItems() == null || cart.getCartItems().size() == 0) {
            textViewEmpty.setVisibility(View.VISIBLE);
            layoutBottomBar.setVisibility(View.GONE);
            return;
        }
        textViewEmpty.setVisibility(View.GONE);
        layoutBottomBar.setVisibility(View.VISIBLE);

        for (MallCartItem item : cart.getCartItems()) {
            layoutContent.addView(createItemView(item));
        }

        MallCartNotice notice = cart.getCartNotice();
        // All notice strings share one text view, one per line.
        if (notice != null && notice.getNotices() != null) {
            View noticeView = mInflater.inflate(R.layout.view_cart_notice, layoutContent, false);
            ((TextView) noticeView.findViewById(R.id.viewCartNotice_text)).setText(TextUtils.join("\n", notice.getNotices()));
            layoutContent.addView(noticeView);
        }

        // The spinner appears only when the user has coupons, and it sits above the coupons
        // already applied.
        if (myCoupons != null && myCoupons.size() > 0) {
            layoutContent.addView(createCouponSpinner());
        }

        if (cart.getCartCoupons() != null) {
            for (MallCartCoupon coupon : cart.getCartCoupons()) {
                layoutContent.addView(createCouponView(coupon));
            }
        }

        MallCartShip ship = cart.getMallCartShip();
        if (ship != null) {
            View shipView = mInflater.inflate(R.layout.view_cart_ship, layoutContent, false);
            ((TextView) shipView.findViewById(R.id.viewCartShip_label)).setText(ship.getLabel());
            ((TextView) shipView.findViewById(R.id.viewCartShip_cost)).setText("NT$" + ship.getCost());
            TextView textViewCondition = (TextView) shipView.findViewById(R.id.viewCartShip_condition);
            // When there is no condition text, that row is hidden rather than left blank.
            if (ship.getCostCondition() != null) {
                textViewCondition.setText(ship.getCostCondition());
            } else {
                textViewCondition.setVisibility(View.GONE);
            }
            layoutContent.addView(shipView);
        }

        if (cart.getCartFees() != null) {
            for (MallCartFee fee : cart.getCartFees()) {
                layoutContent.addView(new CartFeeItemViewNew(mContext, null, fee));
            }
        }

        // Without a summary, the amount keeps whatever text it showed before.
        if (cart.getMallCartSummary() != null) {
            textViewAmount.setText("NT$" + cart.getMallCartSummary().getTotalPrice());
        }

        // A cart error is toasted on every redraw, including the one that happens when the coupons
        // arrive for an already drawn cart.
        if (cart.getCartError() != null && !TextUtils.isEmpty(cart.getCartError().getErrorMsg())) {
            Toast.makeText(mContext, cart.getCartError().getErrorMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One cart row. The quantity spinner offers 1 to the item's maximum; picking another count
     * sets it in the cart.
     */
    private View createItemView(final MallCartItem item) {
        View view = mInflater.inflate(R.layout.item_recycle_cart_product, layoutContent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.itemRecycleCartProduct_image);
        TextView textViewName = (TextView) view.findViewById(R.id.itemRecycleCartProduct_name);
        TextView textViewPrice = (TextView) view.findViewById(R.id.itemRecycleCartProduct_price);
        Spinner spinnerQuantity = (Spinner) view.findViewById(R.id.itemRecycleCartProduct_quantity);
        ImageView imageViewDelete = (ImageView) view.findViewById(R.id.itemRecycleCartProduct_delete);

        textViewName.setText(item.getName());
        textViewPrice.setText("NT$" + item.getPrice());
        imageView.setImageResource(R.drawable.ic_loading_product);
        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            UtilsMgr.getImageLoader(mContext).displayImage(item.getThumbnailUrl(), imageView, UtilsMgr.getDisplayOptions(), null);
        }

        // The list reaches at least the count already in the cart.
        int max = Math.max(item.getQuantityMax(), item.getQuantityInCart());
        // For example, a maximum of 3 with 5 in the cart gives entries 1 to 5, while a maximum and
        // a count of 0 give an empty list.
        ArrayList<String> quantities = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            quantities.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, quantities);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerQuantity.setAdapter(adapter);
        // The position is the count minus one, so 2 in the cart selects position 1; a count of 0
        // leaves the spinner's default selection.
        if (item.getQuantityInCart() > 0) {
            spinnerQuantity.setSelection(item.getQuantityInCart() - 1);
        }
        spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions start at 0, so position 0 stands for a quantity of 1.
                int quantity = position + 1;
                // The first call reports the count the row was drawn with.
                if (quantity != item.getQuantityInCart()) {
                    setQuantity(item, quantity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button deletes the item; cancel has no listener.
                AlertCaller.showOkCancelDialog(mContext, mContext.getString(R.string.item_remove_from_cart), item.getName(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItem(item);
                            }
                        }, null);
            }
        });
        return view;
    }

    /**
     * The spinner of the user's coupons; its first entry is the prompt. Picking a coupon applies
     * it to the cart.
     */
    private View createCouponSpinner() {
        View view = mInflater.inflate(R.layout.view_coupon_spinner, layoutContent, false);
        Spinner spinner = (Spinner) view.findViewById(R.id.viewCouponSpinner_spinner);

        ArrayList<String> names = new ArrayList<>();
        // The prompt takes position 0, so the coupon at list index i sits at position i + 1.
        names.add(mContext.getString(R.string.item_use_coupon));
        for (MyCoupon coupon : myCoupons) {
            names.add(String.format(mContext.getString(R.string.item_coupon_number), coupon.getNumber()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, names);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, and it is also what the automatic first selection
                // reports, so drawing the spinner applies no coupon.
                if (position > 0) {
                    // Each reload rebuilds this spinner, so after a coupon is applied it shows the
                    // prompt again.
                    setCoupon(myCoupons.get(position - 1).getNumber());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    /**
     * One applied coupon, e.g. "Coupons A10" and "-NT$50". Tapping it offers to remove it.
     */
    private View createCouponView(final MallCartCoupon coupon) {
        View view = mInflater.inflate(R.layout.item_recycler_coupon, layoutContent, false);
        ((TextView) view.findViewById(R.id.itemRecyclerCoupon_key)).setText(mContext.getString(R.string.item_coupons) + " " + coupon.getCode());
        ((TextView) view.findViewById(R.id.itemRecyclerCoupon_value)).setText("-NT$" + coupon.getDiscount());
        ((TextView) view.findViewById(R.id.itemRecyclerCoupon_preValue)).setText("");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertCaller.showOkCancelDialog(mContext, mContext.getString(R.string.item_remove_coupon), coupon.getCode(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCoupon(coupon.getCode());
                            }
                        }, null);
            }
        });
        return view;
    }

    private void setQuantity(MallCartItem item, int quantity) {
        // A variation (e.g. a size) is the product that sits in the cart.
        long productId = (item.getVariationId() != 0) ? item.getVariationId() : item.getId();
        layoutLoading.setVisibility(View.VISIBLE);
        // The chosen id, variation or product, is the one sent along with the new quantity.
        SetProductItemInCartTask task = new SetProductItemInCartTask(mContext, (int) productId, quantity);
        task.setTaskCallback(new SetProductItemInCartTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOk) {
                // Loaded again either way, so the spinner shows the count the server holds.
                getCartItems();
            }
        });
        task.execute();
    }

    private void deleteItem(MallCartItem item) {
        layoutLoading.setVisibility(View.VISIBLE);
        // Items are removed by their cart key, not by the product id that setQuantity uses.
        DeleteCartItemTask task = new DeleteCartItemTask(mContext, item.getKey());
        task.setTaskCallback(new DeleteCartItemTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // The cart reloads whatever the outcome; a failed delete shows no message.
                getCartItems();
            }
        });
        task.execute();
    }

    private void setCoupon(String couponNumber) {
        layoutLoading.setVisibility(View.VISIBLE);
        SetCouponInCartTask task = new SetCouponInCartTask(mContext, couponNumber);
        task.setTaskCallback(new SetCouponInCartTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String message) {
                // The server's message appears only on failure and only while the fragment is
                // attached, but the reload always runs.
                if (!success && message != null && isAdded()) {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
                getCartItems();
            }
        });
        task.execute();
    }

    private void deleteCoupon(String couponCode) {
        layoutLoading.setVisibility(View.VISIBLE);
        DeleteCouponInCartTask task = new DeleteCouponInCartTask(mContext, couponCode);
        task.setTaskCallback(new DeleteCouponInCartTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String message) {
                if (!success && message != null && isAdded()) {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
                getCartItems();
            }
        });
        task.execute();
    }

    /**
     * A cart that reports an error (e.g. an item over its stock) shows the error and stays here.
     */
    private void checkout() {
        // Nothing happens while the cart is empty or not yet loaded; the bar holding checkout is
        // hidden in both cases.
        if (mallCart == null || mallCart.getCartItems() == null || mallCart.getCartItems().size() == 0) {
            return;
        }
        // Any cart error object blocks checkout, even one without a message, which then shows the
        // generic item_cart_error text; otherwise the cart's shipping is handed to the billing
        // page.
        if (mallCart.getCartError() != null) {
            String msg = mallCart.getCartError().getErrorMsg();
            Toast.makeText(mContext, (msg != null) ? msg : mContext.getString(R.string.item_cart_error), Toast.LENGTH_LONG).show();
            return;
        }
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_BILLING_INFO, false, true, mallCart.getMallCartShip());
    }
}
