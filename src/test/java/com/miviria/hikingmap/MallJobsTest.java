/*
 * Drives the mall screens of MWMainActivity under Robolectric with a signed-in seed account. Each
 * test checks what the screens show and the rows the TestApp backend holds afterwards. Every test
 * starts from openMall. It then moves between fragments by clicking views found by their text, by
 * picking spinner entries, or by calling replaceFragment with a built argument. TestApp.waitFor
 * guards each check, because screens fill in only after the call that opens them. The private
 * helpers share one walk, collect, which visits only visible views in layout order. find, click,
 * row, field and select build on it, so a hidden view never matches and the first match in layout
 * order wins.
 */
package com.miviria.hikingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.backend.Row;
import com.miviria.hikingmap.datas.AdapterMall;
import com.miviria.hikingmap.datas.FieldOption;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.datas.MallProductSize;
import com.miviria.hikingmap.frgs.MallBillingInfoFragment;
import com.miviria.hikingmap.frgs.MallCartFragment;
import com.miviria.hikingmap.frgs.MallContentListFragment;
import com.miviria.hikingmap.frgs.MallOrderDetailFragment;
import com.miviria.hikingmap.frgs.MallOrderListFragment;
import com.miviria.hikingmap.frgs.MallProductDetailFragmentNew;
import com.miviria.hikingmap.frgs.MallProductRatingFragment;
import com.miviria.hikingmap.frgs.MallSearchFragment;
import com.miviria.hikingmap.frgs.MoreOptionFragmentNew;
import com.miviria.hikingmap.frgs.MwMallContentFragment;
import com.miviria.hikingmap.frgs.MwMallFragment;
import com.miviria.hikingmap.frgs.MwMallMemberFragment;
import com.miviria.hikingmap.frgs.MwMallWishListFragment;
import com.miviria.hikingmap.frgs.MyCouponsFragment;
import com.miviria.hikingmap.frgs.OrderContentFragment;
import com.miviria.hikingmap.frgs.ShipDetailFragment;
import com.miviria.hikingmap.frgs.WebFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 21 to 23: the mall (browse; cart and checkout; orders and coupons), as the seed account
 * alice reaches it from the more tab. A tall screen lays out whole lists and forms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MallJobsTest extends TestApp {

    /** The store home, a product, its ratings, tracking it and the wish list. */
    @Test
    public void browseProductRatingsAndWishList() {
        MWMainActivity activity = openMall();
        ViewPager pager = activity.findViewById(R.id.fragMwMall_viewPager);
        // Waits until the pager's adapter holds three pages before the tab strip is read, so all
        // three titles are in place when they are compared.
        assertTrue(TestApp.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        assertEquals(List.of("Home", "Shoes", "Gear"), TestApp.texts(activity.findViewById(R.id.fragMwMall_pagerTab)));
        // The home page content loads apart from the tabs, so a second wait is needed before a
        // product on it can be clicked.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(pager).contains("New arrivals")));

        click(pager, "Trail Runner 5");
        View detail = screen(activity, MallProductDetailFragmentNew.class);
        waitShows(detail, "Light trail shoes with a grippy sole");
        // The listed price and the current price sit in one text view and are compared as the
        // single string it shows.
        assertTrue(TestApp.texts(detail).contains("NT$3680 NT$3280"));
        // The rating count is shown as "(1)"; click sends the tap to that view or its nearest
        // clickable parent, which opens the ratings screen.
        click(detail, "(1)");
        waitShows(screen(activity, MallProductRatingFragment.class), "Good grip on wet rock");

        activity.onBackPressed();
        // The detail view is looked up again after going back rather than reusing the earlier
        // reference.
        View again = screen(activity, MallProductDetailFragmentNew.class);
        waitShows(again, "Track");
        click(again, "Track");
        // The button text changing is the visible sign of tracking; the next line checks that the
        // backend now holds the wish list row for uid 101 and product 601.
        waitShows(again, "Tracked");
        assertTrue(TestApp.backend().first("wishlist", "uid", 101L, "product_id", 601L) != null);

        activity.onBackPressed();
        screen(activity, MwMallFragment.class);
        activity.findViewById(R.id.fragMwMall_wishList).performClick();
        View wishes = screen(activity, MwMallWishListFragment.class);
        waitShows(wishes, "Trail Runner 5");
        // row climbs from the product name to its RecyclerView item, so the delete button of that
        // item is clicked and not one in another item.
        row(wishes, "Trail Runner 5").findViewById(R.id.itemRecycleWishProduct_del).performClick();
        assertTrue(TestApp.waitFor(() -> !TestApp.texts(wishes).contains("Trail Runner 5")));
        // Removal must reach the backend as well as the list: the wish list row is gone, not just
        // hidden on screen.
        assertNull(TestApp.backend().first("wishlist", "uid", 101L, "product_id", 601L));
    }

    /**
     * A home group's products, a category's page, the search and its categories, the
     * category list screen.
     */
    @Test
    public void categoriesAndSearch() {
        MWMainActivity activity = openMall();
        ViewPager pager = activity.findViewById(R.id.fragMwMall_viewPager);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(pager).contains("New arrivals")));
        // The All entry opens the whole product group of the home page in its own content screen.
        click(pager, "All");
        View group = screen(activity, MwMallContentFragment.class);
        waitShows(group, "Carbon Trekking Poles");
        // The exact list fixes both order and content: the section titles first, then each
        // product's name, the shoe's sizes and each price.
        assertEquals(List.of("New arrivals", "Sale", "Trail Runner 5", "US 8/US 9", "NT 3280", "Carbon Trekking Poles", "NT 1890"),
                TestApp.texts(group));

        activity.onBackPressed();
        screen(activity, MwMallFragment.class);
        ViewPager pager2 = activity.findViewById(R.id.fragMwMall_viewPager);
        // After going back, the pager is looked up again and its three pages awaited before
        // switching to the third.
        assertTrue(TestApp.waitFor(() -> pager2.getAdapter() != null && pager2.getAdapter().getCount() == 3));
        pager2.setCurrentItem(2);
        // The third page's fragment is taken from the adapter. The wait passes only once that
        // fragment has a view listing the headlamp. The next check proves a product of another
        // category is absent.
        Fragment gear = ((AdapterMall) pager2.getAdapter()).getItem(2);
        assertTrue(TestApp.waitFor(() -> gear.getView() != null && TestApp.texts(gear.getView()).contains("Headlamp 400")));
        assertFalse(TestApp.texts(gear.getView()).contains("Trail Runner 5"));

        // the search screen lists the categories but the home page
        activity.replaceFragment(FragID.MALL_SEARCH_PRODUCT, false, true, null);
        View search = screen(activity, MallSearchFragment.class);
        waitShows(search, "Shoes");
        assertFalse(TestApp.texts(search).contains("Home"));
        EditText key = search.findViewById(R.id.fragMallSearch_key);
        key.setText("pole");
        // Only a key-down event is sent; Enter in the search field opens a content screen for the
        // typed key.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View found = screen(activity, MwMallContentFragment.class);
        waitShows(found, "Carbon Trekking Poles");
        // The result screen lists the search key first, then only the matching product and its
        // price.
        assertEquals(List.of("pole", "Carbon Trekking Poles", "NT 1890"), TestApp.texts(found));

        activity.onBackPressed();
        View search2 = screen(activity, MallSearchFragment.class);
        waitShows(search2, "Shoes");
        // A category tapped on the search screen opens the same content screen type, limited to
        // that category.
        click(search2, "Shoes");
        View shoes = screen(activity, MwMallContentFragment.class);
        waitShows(shoes, "Trail Runner 5");
        assertFalse(TestApp.texts(shoes).contains("Headlamp 400"));

        // The category is built by hand, with id, name and type set, and passed as the argument of
        // the content list screen without any tap.
        MallCategory category = new MallCategory();
        category.setId(652);
        category.setName("Gear");
        category.setType("category");
        activity.replaceFragment(FragID.MALL_CONTENT_LIST, false, true, category);
        View list = screen(activity, MallContentListFragment.class);
        waitShows(list, "Hiking Backpack 30L");
        assertFalse(TestApp.texts(list).contains("Trail Runner 5"));
        // turned, the same category is shown again under its name
        View turned = screen(TestApp.recreated(), MallContentListFragment.class);
        waitShows(turned, "Hiking Backpack 30L");
        // The category name among the texts after recreation shows the screen was rebuilt with its
        // argument.
        assertTrue(TestApp.texts(turned).contains("Gear"));
    }

    /**
     * A product into the cart, its count, a coupon, the checkout fields (a short phone
     * number refused), home delivery, and the order the server then holds, paid on its payment
     * page in the app's web view.
     */
    @Test
    public void cartAndCheckout() {
        MWMainActivity activity = openMall();
        ViewPager pager = activity.findViewById(R.id.fragMwMall_viewPager);
        // Waits for the poles on the home page; click then acts on the first visible text view
        // with that exact name.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(pager).contains("Carbon Trekking Poles")));
        click(pager, "Carbon Trekking Poles");
        View detail = screen(activity, MallProductDetailFragmentNew.class);
        waitShows(detail, "Add to cart");
        click(detail, "Add to cart");
        waitShows(detail, "Added to cart");
        // One tap adds one unit: the backend cart row for uid 101 and product 603 holds quantity
        // 1.
        assertEquals(1, TestApp.backend().first("cart_items", "uid", 101L, "product_id", 603L).num("quantity"));

        click(detail, "Checkout");
        View cart = screen(activity, MallCartFragment.class);
        waitShows(cart, "Carbon Trekking Poles");
        ((Spinner) cart.findViewById(R.id.itemRecycleCartProduct_quantity)).setSelection(1);
        waitShows(cart, "NT$3780");
        assertEquals(2, TestApp.backend().first("cart_items", "uid", 101L, "product_id", 603L).num("quantity"));
        select(cart, "Coupon No. WELCOME100");
        waitShows(cart, "Coupons WELCOME100");
        // With the coupon applied, the amount drops from 3780 to 3680, a deduction of 100.
        assertEquals("NT$3680", ((TextView) cart.findViewById(R.id.fragMallCart_amountValue)).getText().toString());

        click(cart, "Checkout");
        View billing = screen(activity, MallBillingInfoFragment.class);
        waitShows(billing, "Shipping method");
        // The billing form comes prefilled with the account holder's name.
        assertTrue(TestApp.texts(billing).contains("Alice Chen"));
        // Each select idles after choosing, so any spinner refilled by that choice is ready before
        // the next select looks for its entry.
        select(billing, "Home delivery");
        select(billing, "Taiwan");
        select(billing, "Taipei");
        select(billing, "Xinyi");
        select(billing, "Credit card");
        field(billing, "Address").setText("1 Songgao Rd");
        // Nine digits: checkout is refused with a toast and the screen stays on the form.
        field(billing, "Phone").setText("091234567");
        billing.findViewById(R.id.fragMallBillingInfo_checkout).performClick();
        assertEquals("The phone number must have ten digits.", ShadowToast.getTextOfLatestToast());

        // With ten digits the same button passes the check and opens the payment web view.
        field(billing, "Phone").setText("0912345678");
        billing.findViewById(R.id.fragMallBillingInfo_checkout).performClick();
        View web = screen(activity, WebFragment.class);
        // The user's last order row is taken as the one just created. Its address joins the chosen
        // city and district with the typed street, separated by spaces.
        Row order = last(TestApp.backend().where("orders", "uid", 101L));
        assertEquals("pending", order.text("status"));
        assertEquals("Taipei Xinyi 1 Songgao Rd", order.text("billing_address_1"));
        assertEquals(List.of("WELCOME100"), order.list("coupons"));
        // The server's total equals the cart's 3680 with the coupon, and the user's cart rows are
        // gone once the order exists.
        assertEquals(3680, order.num("payment_total"));
        assertTrue(TestApp.backend().where("cart_items", "uid", 101L).isEmpty());
        // The web view's last loaded URL must name the order id under /pay/ with an auth query;
        // the URL itself is the failure message.
        String page = shadowOf(find(web, WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.contains("/pay/" + order.lng("id") + "?auth="));
    }

    /** A product with sizes goes to the cart only once a size is chosen, as that size. */
    @Test
    public void sizedProductNeedsASize() {
        MWMainActivity activity = openMall();
        MallProduct shoe = new MallProduct();
        shoe.setId(601);
        shoe.setName("Trail Runner 5");
        // The product is opened directly with only its id and name set; the detail screen loads
        // the rest, including the sizes.
        activity.replaceFragment(FragID.MW_MALL_DETAIL, false, true, shoe);
        View detail = screen(activity, MallProductDetailFragmentNew.class);
        waitShows(detail, "Add to cart");
        click(detail, "Add to cart");
        // Idling lets pending work finish, so the missing cart row shows a refusal and not a check
        // made too early.
        TestApp.idle();
        assertNull(TestApp.backend().first("cart_items", "uid", 101L, "product_id", 601L));

        select(detail, "US 9");
        // The quantity entry is neither an option nor a size, so select matches it through
        // String.valueOf.
        select(detail, "2");
        click(detail, "Add to cart");
        waitShows(detail, "Added to cart");
        Row line = TestApp.backend().first("cart_items", "uid", 101L, "product_id", 601L);
        // The cart line records the chosen size's variation id, and the quantity picked.
        assertEquals(6012, line.lng("variation_id"));
        assertEquals(2, line.num("quantity"));

        click(detail, "Checkout");
        View cart = screen(activity, MallCartFragment.class);
        // The cart names the line by product and size together.
        waitShows(cart, "Trail Runner 5 - US 9");
        cart.findViewById(R.id.itemRecycleCartProduct_delete).performClick();
        // Deletion asks for confirmation; the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShows(cart, "Your cart is empty");
        assertTrue(TestApp.backend().where("cart_items", "uid", 101L).isEmpty());
    }

    /**
     * Cash on delivery is refused with home delivery and taken with store pick-up (a store
     * of the pick-up history); such an order opens its own page at once.
     */
    @Test
    public void storePickUpWithCashOnDelivery() {
        MWMainActivity activity = openMall();
        // The cart row is seeded straight into the backend table, so the cart screen shows it
        // without going through a product page.
        TestApp.backend().t("cart_items").add(Row.of("uid", 101L, "key", "p602", "product_id", 602L, "quantity", 1));
        activity.findViewById(R.id.fragMwMall_cart).performClick();
        View cart = screen(activity, MallCartFragment.class);
        waitShows(cart, "Hiking Backpack 30L");
        click(cart, "Checkout");
        View billing = screen(activity, MallBillingInfoFragment.class);
        waitShows(billing, "Shipping method");

        select(billing, "Home delivery");
        select(billing, "Cash on delivery");
        // Cash on delivery picked while home delivery is set brings this toast, so the order of
        // these selects matters.
        assertEquals("Cash on delivery is only possible with convenience store pick-up.", ShadowToast.getTextOfLatestToast());

        select(billing, "Pick up at a store");
        // The store entry is one of the pick-up history stores, offered once store pick-up is
        // chosen.
        select(billing, "Xinyi store, 1 Songgao Rd, Taipei");
        select(billing, "Cash on delivery");
        field(billing, "Phone").setText("0987654321");
        field(billing, "Address").setText("5 Zhongxiao Rd");

        // sold out meanwhile: the server's reason, and the order can be sent again
        Row backpack = TestApp.backend().byId("products", 602);
        int stock = backpack.num("stock_quantity");
        // Stock is saved and set to zero so the server refuses the order. The finally block
        // restores it even if the wait fails, so the backend is not left sold out.
        backpack.put("stock_quantity", 0);
        try {
            billing.findViewById(R.id.fragMallBillingInfo_checkout).performClick();
            // The failure comes as a dialog; the wait needs both a dialog and its title to be the
            // create failure.
            assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Create Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        } finally {
            backpack.put("stock_quantity", stock);
        }
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hiking Backpack 30L is sold out", shadowOf(failed).getMessage().toString());
        // Dismissing the dialog leaves the form filled, so the same button sends the order again,
        // now with stock restored.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        billing.findViewById(R.id.fragMallBillingInfo_checkout).performClick();
        View content = screen(activity, OrderContentFragment.class);
        Row order = last(TestApp.backend().where("orders", "uid", 101L));
        assertEquals("cod", order.text("payment_method"));
        // Store pick-up stores the store's id and the country code on the order.
        assertEquals("991182", order.text("cvs_store_id"));
        assertEquals("TW", order.text("billing_country"));
        // Cash on delivery skips the payment page: the order's own page opens, shows its id and
        // the store, and no payment failure note.
        waitShows(content, order.str("id"));
        assertTrue(TestApp.texts(content).contains("UNIMART Xinyi store\n1 Songgao Rd, Taipei"));
        assertFalse(TestApp.texts(content).contains("Payment failed"));
    }

    /**
     * The member page, the order list, an order's shipping, its page and its detail rows,
     * cancelling it, and my coupons.
     */
    @Test
    public void ordersShippingCancelAndCoupons() {
        // A processing, paid credit card order with one item and two tracking steps is added
        // before the mall opens, so the member screens load it. Item 990 plus shipping 100 gives
        // the total of 1090.
        Row order = Row.of("id", 9000001L, "uid", 101L, "status", "processing", "date_create", "2026-12-01 10:00:00",
                "date_paid", "2026-12-01 10:05:00", "items", new ArrayList<>(List.of(Row.of("product_id", 604L,
                        "name", "Headlamp 400", "quantity", 1, "price", 990L, "subtotal", 990L, "image", ""))),
                "discount_total", 0L, "shipping_total", 100L, "payment_total", 1090L, "payment_method", "credit",
                "ship_method", "flat_rate", "ship_title", "Home delivery", "coupons", new ArrayList<>(),
                "tracking_code", "TW778899", "ship_tracks", new ArrayList<>(List.of(
                        Row.of("time", "2026-12-01 10:00:00", "status", "Order received"),
                        Row.of("time", "2026-12-02 09:30:00", "status", "Left the warehouse"))),
                "billing_name", "Alice Chen", "billing_phone", "0912345678", "billing_country", "TW",
                "billing_address_v2_1", "Taipei", "billing_address_v2_2", "Xinyi", "billing_address_v2_3", "1 Songgao Rd",
                "billing_address_1", "Taipei Xinyi 1 Songgao Rd");
        TestApp.backend().t("orders").add(order);
        String card = "Order No. 9000001";

        MWMainActivity activity = openMall();
        activity.findViewById(R.id.fragMwMall_member).performClick();
        View member = screen(activity, MwMallMemberFragment.class);
        // The coupon count depends on seed data, so any number in parentheses is accepted.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(member).stream().anyMatch(t -> t.matches("Coupons\\(\\d+\\)"))));
        click(member, "My purchases");
        View list = screen(activity, MallOrderListFragment.class);
        waitShows(list, card);
        // The order card shows the status, the date part of the creation time, the item, the
        // total, and the delivery with its tracking code and latest step.
        assertTrue(TestApp.texts(row(list, card)).containsAll(List.of("Processing", "2026-12-01", "Headlamp 400",
                "Total NT$1090", "Home delivery TW778899: Left the warehouse", "Cancel order")));

        // The ship detail button inside that card opens tracking, where each step shows its status
        // and time on two lines.
        row(list, card).findViewById(R.id.itemRecycleOrder_shipDetail).performClick();
        View ship = screen(activity, ShipDetailFragment.class);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(ship).contains("TW778899")));
        assertTrue(TestApp.texts(ship).contains("Left the warehouse\n2026-12-02 09:30:00"));

        activity.onBackPressed();
        View list2 = screen(activity, MallOrderListFragment.class);
        waitShows(list2, card);
        row(list2, card).findViewById(R.id.itemRecycleOrder_frame).performClick();
        View content = screen(activity, OrderContentFragment.class);
        waitShows(content, "TW778899");
        // The order page shows the id, the item, the joined address and that it is paid.
        assertTrue(TestApp.texts(content).containsAll(List.of("9000001", "Headlamp 400", "Taipei Xinyi 1 Songgao Rd", "Paid")));

        activity.onBackPressed();
        View list3 = screen(activity, MallOrderListFragment.class);
        waitShows(list3, card);
        click(row(list3, card), "Cancel order");
        // Confirming the cancel dialog updates the card in place. The test still holds the Row it
        // added, so the status change is read on that object.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(row(list3, card)).contains("Cancelled")));
        assertEquals("cancelled", order.text("status"));
        assertFalse(TestApp.texts(row(list3, card)).contains("Cancel order"));

        // The detail screen takes the order id as a string argument.
        activity.replaceFragment(FragID.MALL_ORDER_DETAIL, false, true, "9000001");
        View detail = screen(activity, MallOrderDetailFragment.class);
        waitShows(detail, "Headlamp 400");
        assertTrue(TestApp.texts(detail).containsAll(List.of("My purchases", "Order number", "cancelled")));

        // Two back presses pass the order detail and the order list to reach the member page.
        activity.onBackPressed();
        activity.onBackPressed();
        screen(activity, MwMallMemberFragment.class).findViewById(R.id.fragMallMember_coupon).performClick();
        waitShows(screen(activity, MyCouponsFragment.class), "Coupon No. ALICE50");
    }

    /** Signed in, the more tab, then its mall entry. */
    private static MWMainActivity openMall() {
        // Signs in as the seed account. The tab is held pressed across the click, as a touch would
        // leave it.
        MWMainActivity activity = TestApp.signedIn("alice@example.com", "alice123");
        View tab = activity.findViewById(R.id.activityMain_tabMore);
        tab.setPressed(true);
        tab.performClick();
        tab.setPressed(false);
        // Each step waits for its screen, so the next lookup is not made on the screen being
        // replaced.
        screen(activity, MoreOptionFragmentNew.class);
        activity.findViewById(R.id.fragMoreOptionNew_frameMall).performClick();
        screen(activity, MwMallFragment.class);
        return activity;
    }

    /** Waits for the screen of the type and gives its view. */
    private static View screen(MWMainActivity activity, Class<? extends Fragment> type) {
        // When the wait gives up, fails naming the type expected and the screen found instead;
        // otherwise returns the current screen's view.
        if (!TestApp.waitFor(() -> type.isInstance(TestApp.screen(activity)))) {
            throw new AssertionError("no " + type.getSimpleName() + " but " + TestApp.screen(activity));
        }
        return TestApp.screen(activity).getView();
    }

    private static void waitShows(View view, String text) {
        // Waits until the texts TestApp.texts reports include the text as an exact string; on
        // time-out the error lists every text seen.
        if (!TestApp.waitFor(() -> TestApp.texts(view).contains(text))) {
            throw new AssertionError("no \"" + text + "\" in " + TestApp.texts(view));
        }
    }

    private static Row last(List<Row> rows) {
        // Needs a non-empty list; the last element is taken as the newest row.
        return rows.get(rows.size() - 1);
    }

    /** The row of a list (or form) that shows the text. */
    private static View row(View root, String text) {
        // The text must sit inside a RecyclerView item; the climb stops at the view whose parent
        // is the RecyclerView, which is the whole item.
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static EditText field(View root, String label) {
        // A form field is found through its label's row, then the edit text inside that row.
        return row(root, label).findViewById(R.id.itemTextWithEditText_editText);
    }

    /** Picks the choice in the spinner that offers it. */
    private static void select(View root, String choice) {
        // Spinners are tried in layout order and the first matching entry is chosen, so a choice
        // offered by two spinners goes to the earlier one.
        List<Spinner> spinners = new ArrayList<>();
        collect(root, Spinner.class, spinners);
        for (Spinner spinner : spinners) {
            for (int i = 0; i < spinner.getCount(); i++) {
                Object item = spinner.getItemAtPosition(i);
                // The label comes from an option's value, a size's name, or the item's string
                // form.
                String label = item instanceof FieldOption ? ((FieldOption) item).getValue()
                        : item instanceof MallProductSize ? ((MallProductSize) item).getName() : String.valueOf(item);
                if (choice.equals(label)) {
                    spinner.setSelection(i);
                    // Idles after selecting so listeners, and any loading they start, finish
                    // before the next step.
                    TestApp.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        View v = find(root, text);
        // Climbs to the first clickable view; if none is clickable, the click lands on the topmost
        // View ancestor.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView view : views) {
            // Exact whole-text match; the first visible text view in layout order wins.
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + TestApp.texts(root));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // At least one visible view of the type must exist; the first in layout order is returned.
        return found.get(0);
    }

    /** The shown views of the type, in layout order. */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // A view that is invisible or gone is skipped with all its children, so hidden rows and
        // fields never match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The parent is added before its children: a depth-first walk that yields layout order.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
