/*
 * Part of the stand-in for the app's backend (see Server): the mall under /api/store_hiking/:
 * catalogue (categories, index groups, products, search, ratings), the user's cart with its
 * coupons and shipping, checkout fields, orders (made from the cart, paid through the payment page
 * GET /pay/<order id>, cancelled) with their shipping status, coupons and the wish list.
 */
package com.miviria.hikingmap.backend;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MallApi {
    private MallApi() {
    }

    private static final int PAGE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Server s) {
        s.mall("getStoreCategories.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row c : r.st.t("categories")) {
                out.add(Row.of("type", c.text("type").isEmpty() ? "category" : c.text("type"), "id", c.lng("id"), "name", c.text("name")));
            }
            return Row.of("categories", out);
        });
        s.mall("getStoreIndexGroups.php", r -> {
            List<Object> groups = new ArrayList<>();
            for (Row g : r.st.t("store_groups")) {
                List<Object> items = new ArrayList<>();
                for (Object id : g.list("product_ids")) {
                    Row p = r.st.byId("products", (long) Row.toDouble(id));
                    if (p != null) {
                        items.add(product(r, p));
                    }
                }
                groups.add(g.pick("id", "title", "type", "scroll_way", "more", "more_title", "more_url").with("items", items));
            }
            return Row.of("groups", groups, "sliders", AccountApi.listed(r.st, "mall_sliders"));
        });
        s.mall("getStoreProductsList.php", r -> {
            List<Row> found = new ArrayList<>();
            long cat = r.lng("id");
            // A store home group's "more" link asks for the group's id (AdapterMallGroup.showMore).
            Row group = r.st.byId("store_groups", cat);
            for (Row p : r.st.t("products")) {
                if (group != null ? group.list("product_ids").stream().anyMatch(id -> (long) Row.toDouble(id) == p.lng("id"))
                        : !"category".equals(r.f("type")) || cat <= 0 || p.list("category_ids").stream().anyMatch(c -> (long) Row.toDouble(c) == cat)) {
                    found.add(p);
                }
            }
            return Row.of("products", page(r, found), "total", found.size());
        });
        s.mall("searchProduct.php", r -> {
            String key = r.need("search_key").toLowerCase(Locale.ROOT);
            List<Row> found = new ArrayList<>();
            for (Row p : r.st.t("products")) {
                if ((p.text("name") + " " + p.text("short_description")).toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(p);
                }
            }
            return Row.of("products", page(r, found), "total", found.size());
        });
        s.mall("getStoreProductDetail.php", r -> {
            Row p = needProduct(r);
            Row out = product(r, p);
            List<Object> rows = new ArrayList<>();
            for (Object img : p.list("images")) {
                rows.add(Row.of("type", 1, "content", ((Row) img).text("src"), "height", 240));
            }
            rows.add(Row.of("type", 3, "content", p.text("description"), "height", 0));
            rows.add(Row.of("type", 4, "content", "Returns are accepted within 7 days of delivery.", "height", 0));
            return out.with("description", p.text("description")).with("descriptions", rows).with("product", product(r, p));
        });
        s.mall("getProductRatings.php", r -> {
            Row p = needProduct(r);
            List<Object> out = new ArrayList<>();
            for (Row rt : r.st.where("product_ratings", "product_id", p.lng("id"))) {
                out.add(Row.of("rating", rt.dbl("rating"), "name", r.st.name(rt.lng("uid")), "user_icon", r.st.icon(rt.lng("uid")),
                        "date", rt.text("date"), "comment", rt.text("comment")));
            }
            return Row.of("ratings", out);
        });

        // ---- cart ----
        // product_id names a product or one of its sizes (a variation, with a stock of its own).
        s.mall("setProductItemInCart.php", r -> {
            long id = r.needId("product_id");
            Row size = r.st.byId("products", id) == null ? size(r.st, id) : null;
            Row p = size == null ? needProduct(r) : r.st.byId("products", size.lng("product_id"));
            Row line = Row.of("uid", r.uid, "key", "p" + id, "product_id", p.lng("id"), "variation_id", size == null ? 0L : id);
            int qty = (int) Row.toDouble(r.need("quantity"));
            r.st.remove("cart_items", "uid", r.uid, "key", line.text("key"));
            if (qty > 0) {
                if (qty > stock(r.st, line)) {
                    throw new Server.Fail("Only " + stock(r.st, line) + " left of " + name(r.st, line));
                }
                r.st.add("cart_items", line.with("quantity", qty));
            }
            return Row.of("cart_count", count(r));
        });
        s.mall("getCartItemsCount.php", r -> Row.of("cart_count", count(r)));
        s.mall("getCartItems.php", r -> cart(r, null));
        s.mall("updateCartItems.php", r -> {
            Object items = Json.tryParse(r.need("cart_items"));
            if (!(items instanceof Row)) {
                throw new Server.Fail("cart_items must be {\"<key>\":{\"qty\":n}}");
            }
            Row error = null;
            for (String key : ((Row) items).keySet()) {
                Row line = r.st.first("cart_items", "uid", r.uid, "key", key);
                int qty = ((Row) ((Row) items).get(key)).num("qty");
                if (line == null) {
                    error = Row.of("error", 1, "error_msg", "This item is no longer in the cart", "cart_key", key);
                } else if (qty <= 0) {
                    r.st.t("cart_items").remove(line);
                } else {
                    int max = stock(r.st, line);
                    line.put("quantity", Math.min(qty, max));
                    if (qty > max) {
                        error = Row.of("error", 1, "error_msg", "Only " + max + " left", "cart_key", key);
                    }
                }
            }
            return cart(r, error);
        });
        s.mall("deleteCartItem.php", r -> {
            if (r.st.remove("cart_items", "uid", r.uid, "key", r.need("item_key")) == 0) {
                throw new Server.Fail("This item is not in the cart");
            }
            return null;
        });
        s.mall("setCouponInCart.php", r -> {
            String code = r.need("coupon_code");
            Row c = usable(r, code);
            double subtotal = subtotal(r);
            if (subtotal < c.dbl("min_total")) {
                throw new Server.Fail("This coupon needs a total of " + c.lng("min_total"));
            }
            if (r.st.first("cart_coupons", "uid", r.uid, "code", code) != null) {
                throw new Server.Fail("This coupon is already used in the cart");
            }
            r.st.add("cart_coupons", Row.of("uid", r.uid, "code", code));
            return cart(r, null);
        });
        s.mall("deleteCouponInCart.php", r -> {
            if (r.st.remove("cart_coupons", "uid", r.uid, "code", r.need("coupon_code")) == 0) {
                throw new Server.Fail("This coupon is not in the cart");
            }
            return cart(r, null);
        });
        s.mall("getCouponByUid.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row c : r.st.t("coupons")) {
                if (owns(r, c) && !used(r, c.text("code")) && !expired(c)) {
                    out.add(Row.of("id", c.lng("id"), "number", c.text("code"), "start_time", c.text("start_time"),
                            "expiry_time", c.text("expiry_time"), "promo_img_path", c.text("promo_img_path"),
                            "coupon_url", c.text("coupon_url"), "promo_name", c.text("promo_name"), "discount", c.lng("discount")));
                }
            }
            return Row.of("coupon_count", out.size(), "unused_coupon", out);
        });

        // ---- checkout and orders ----
        s.mall("getCheckoutFields.php", r -> {
            Row checkout = AccountApi.content(r.st, "checkout");
            if (checkout == null) {
                throw new Server.Fail("The store takes no orders now");
            }
            Row last = lastOrder(r);
            List<Object> fields = new ArrayList<>();
            for (Object o : checkout.list("fields")) {
                Row f = ((Row) o).copy();
                String key = f.text("key");
                // Before a first order: the account's name, and the country the options start with.
                String value = last != null ? last.text(key) : key.equals("billing_name") ? r.user.text("name")
                        : key.equals("billing_country") ? f.row("options").keySet().iterator().next() : "";
                fields.add(f.with("value", value));
            }
            return checkout.with("fields", fields);
        });
        s.mall("createOrder.php", r -> {
            List<Row> lines = r.st.where("cart_items", "uid", r.uid);
            if (lines.isEmpty()) {
                return Row.of("error_msg", "The cart is empty");
            }
            Row checkout = AccountApi.content(r.st, "checkout");
            String ship = r.need("shipping_method");
            String pay = r.need("payment_method");
            if (!listed(checkout, "shipways", "id", ship)) {
                return Row.of("error_msg", "Unknown shipping method " + ship);
            }
            if (!listed(checkout, "payways", "method", pay)) {
                return Row.of("error_msg", "Unknown payment method " + pay);
            }
            for (String k : new String[]{"billing_name", "billing_phone"}) {
                if (!r.has(k)) {
                    return Row.of("error_msg", k.replace("billing_", "") + " is required");
                }
            }
            if (ship.equals("ecpay_shipping") ? !r.has("cvs_store_id") : r.text("billing_address_1").replace("null", "").trim().isEmpty()) {
                return Row.of("error_msg", ship.equals("ecpay_shipping") ? "Choose a store to pick up at" : "address is required");
            }
            List<Object> items = new ArrayList<>();
            for (Row line : lines) {
                Row p = r.st.byId("products", line.lng("product_id"));
                if (p == null || line.num("quantity") > stock(r.st, line)) {
                    return Row.of("error_msg", (p == null ? "A product" : name(r.st, line)) + " is sold out");
                }
            }
            for (Row line : lines) {
                Row p = r.st.byId("products", line.lng("product_id"));
                take(r.st, line, line.num("quantity"));
                items.add(Row.of("product_id", p.lng("id"), "variation_id", line.lng("variation_id"), "name", name(r.st, line),
                        "quantity", line.num("quantity"),
                        "price", p.lng("price"), "subtotal", p.lng("price") * line.num("quantity"), "image", p.text("image")));
            }
            Row totals = totals(r);
            String now = now();
            Row order = r.st.add("orders", Row.of("uid", r.uid, "status", pay.equals("cod") ? "processing" : "pending",
                    "date_create", now, "date_paid", null, "items", items, "discount_total", totals.lng("discount"),
                    "shipping_total", totals.lng("shipping"), "payment_total", totals.lng("total"), "payment_method", pay,
                    "payment_sub_method", r.text("payment_sub_method"), "ship_method", ship,
                    "ship_title", entry(checkout, "shipways", "id", ship).text("title"),
                    "coupons", new ArrayList<>(couponCodes(r)), "order_comments", r.text("order_comments"),
                    "ship_tracks", new ArrayList<>(List.of(Row.of("time", now, "status", "Order received")))));
            for (String k : new String[]{"billing_name", "billing_phone", "billing_country", "billing_address_v2_1",
                    "billing_address_v2_2", "billing_address_v2_3", "billing_address_1", "cvs_store_id", "cvs_store_name",
                    "cvs_store_phone", "cvs_store_addr", "cvs_subtype"}) {
                order.put(k, r.text(k));
            }
            r.st.remove("cart_items", "uid", r.uid);
            r.st.remove("cart_coupons", "uid", r.uid);
            // Cash on delivery needs no payment page: its url is the shop's order-received page,
            // from which the app takes the order id (Consts.getOrderId).
            String payment = pay.equals("cod") ? r.st.url("/store/checkout/order-received/" + order.lng("id") + "?key=wc_order_" + order.lng("id"))
                    : r.st.url("/pay/" + order.lng("id"));
            return Row.of("payment_url", payment, "order", Row.of("id", order.lng("id"), "currency", "TWD",
                    "status", order.text("status"), "total", order.lng("payment_total")));
        });
        s.mall("getStoreOrdersList.php", r -> {
            List<Object> out = new ArrayList<>();
            List<Row> orders = r.st.where("orders", "uid", r.uid);
            for (int k = orders.size() - 1; k >= 0; k--) {
                out.add(order(orders.get(k)));
            }
            return Row.of("orders", out);
        });
        // The order as OrderContentFragment reads it, with the rows of MallOrderDetailFragment
        // ("details": a header row names a string resource, the others item_<key> resources;
        // green rows (3) and products (4) show their own text).
        s.mall("getStoreOrderDetail.php", r -> {
            Row o = ownOrder(r);
            Row checkout = AccountApi.content(r.st, "checkout");
            Row payway = entry(checkout, "payways", "method", o.text("payment_method"));
            boolean cvs = !o.text("cvs_store_id").isEmpty();
            String address = cvs ? o.text("cvs_store_name") + " " + o.text("cvs_store_addr") : o.text("billing_address_1");
            List<Object> items = new ArrayList<>(), coupons = new ArrayList<>(), rows = new ArrayList<>();
            long subtotal = 0;
            rows.add(detail(1, "item_my_purchases", null, null, null));
            for (Object it : o.list("items")) {
                Row i = (Row) it;
                subtotal += i.lng("subtotal");
                items.add(Row.of("product_name", i.text("name"), "price", String.valueOf(i.lng("price")),
                        "quantity", String.valueOf(i.num("quantity")), "img", i.text("image")));
                rows.add(detail(4, i.text("name"), "x " + i.num("quantity"), "NT$" + i.lng("price"), i.text("image")));
            }
            for (Object code : o.list("coupons")) {
                Row c = r.st.first("coupons", "code", code);
                long off = c == null ? 0 : c.lng("discount");
                coupons.add(Row.of("coupon_code", String.valueOf(code), "coupon_discount", String.valueOf(off)));
                rows.add(detail(7, "coupons", String.valueOf(code), "-NT$" + off, null));
            }
            rows.add(detail(3, "Order number", o.str("id"), null, null));
            rows.add(detail(3, "Status", o.text("status"), null, null));
            rows.add(detail(3, "Total", "NT$" + o.lng("payment_total"), null, null));
            rows.add(detail(1, "item_billing_info", null, null, null));
            rows.add(detail(0, cvs ? "pickup_shop" : "recipient_address",
                    o.text("billing_name") + " " + o.text("billing_phone") + "\n" + address.trim(), null, null));
            rows.add(detail(0, "carrier_name", o.text("ship_title"), null, null));
            Row extra = payway.get("extra_info") instanceof Row ? (Row) payway.get("extra_info") : new Row();
            for (String k : new String[]{"bank_code", "account_no"}) {
                if (!extra.text(k).isEmpty()) {
                    rows.add(detail(0, k, extra.text(k), null, null));
                }
            }
            if (!o.text("tracking_code").isEmpty()) {
                rows.add(detail(1, "item_shipping_status", null, null, null));
                rows.add(detail(5, "shipping_history", o.text("tracking_code"), null, o.text("tracking_url")));
            }
            rows.add(detail(6, "question", "", null, null));
            Row shipment = Row.of("method_title", o.text("ship_title"), "carrier_name", o.text("ship_title"));
            if (!o.text("tracking_code").isEmpty()) {
                shipment.put("tracking_code", o.text("tracking_code"));
            }
            // As the shop counts it: an order being processed (paid, or cash on delivery) or
            // completed is paid.
            boolean paid = o.text("status").equals("processing") || o.text("status").equals("completed");
            Row payment = Row.of("method", o.text("payment_method"), "method_title", payway.text("title"),
                    "pay_status", paid ? "Paid" : "Not paid", "paid_date", o.get("date_paid"));
            if (!extra.isEmpty()) {
                payment.put("extra_info", extra);
            }
            Row out = order(o).with("details", rows).with("order_id", o.str("id"))
                    .with("order_status", o.text("status")).with("order_woo_status", o.text("status"))
                    .with("order_date", o.text("date_create").replace(' ', 'T')).with("order_total", String.valueOf(o.lng("payment_total")))
                    .with("order_paid", paid ? 1 : 0).with("shippment", shipment)
                    .with("recipient", Row.of("recipient_name", o.text("billing_name"), "recipient_phone", o.text("billing_phone"),
                            "recipient_addr", address.trim()))
                    .with("payment", payment)
                    .with("order_detail", Row.of("items", items, "order_total", String.valueOf(o.lng("payment_total")),
                            "item_subtotal", String.valueOf(subtotal), "ship", Row.of("ship_title", o.text("ship_title"),
                                    "ship_total", String.valueOf(o.lng("shipping_total"))), "coupons", coupons));
            if (cvs) {
                out.put("cvs_ship", Row.of("cvs_store_id", o.text("cvs_store_id"), "cvs_subtype", o.text("cvs_subtype"),
                        "cvs_store_name", o.text("cvs_store_name"), "cvs_store_addr", o.text("cvs_store_addr")));
            }
            return out;
        });
        s.mall("cancelOrder.php", r -> {
            Row o = ownOrder(r);
            if (!(o.text("status").equals("pending") || o.text("status").equals("processing")) || o.flag("non_cancelable")) {
                throw new Server.Fail("This order can no longer be cancelled");
            }
            o.put("status", "cancelled");
            o.list("ship_tracks").add(Row.of("time", now(), "status", "Cancelled"));
            for (Object it : o.list("items")) {
                take(r.st, (Row) it, -((Row) it).num("quantity"));
            }
            o.put("coupons", new ArrayList<>());
            return null;
        });
        s.mall("getOrderShippingStatus.php", r -> {
            Row o = ownOrder(r);
            return Row.of("ship_detail", List.of(Row.of("tracking_code", o.text("tracking_code"),
                    "carrier_name", o.text("ship_title"), "ship_tracks", o.list("ship_tracks"))));
        });

        // ---- wish list ----
        s.mall("get_wishlist.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row w : r.st.where("wishlist", "uid", r.uid)) {
                Row p = r.st.byId("products", w.lng("product_id"));
                if (p != null) {
                    out.add(p.pick("name", "image", "price", "regular_price", "on_sale").with("id", p.lng("id")));
                }
            }
            return Row.of("wishlist", out);
        });
        s.mall("add_to_wishlist.php", r -> {
            Row p = needProduct(r);
            if (r.st.first("wishlist", "uid", r.uid, "product_id", p.lng("id")) == null) {
                r.st.add("wishlist", Row.of("uid", r.uid, "product_id", p.lng("id"), "time", State.now()));
            }
            return null;
        });
        s.mall("remove_from_wishlist.php", r -> {
            if (r.st.remove("wishlist", "uid", r.uid, "product_id", needProduct(r).lng("id")) == 0) {
                throw new Server.Fail("This product is not on the wish list");
            }
            return null;
        });
    }

    /** The payment page (an outside host in the real service): pays the order and answers a short page. */
    static String pay(State st, long orderId) {
        Row o = st.byId("orders", orderId);
        if (o == null) {
            return null;
        }
        if (o.text("status").equals("pending")) {
            o.put("status", "processing");
            o.put("date_paid", now());
            o.list("ship_tracks").add(Row.of("time", now(), "status", "Paid"));
        }
        return "<html><body><h1>Order " + orderId + "</h1><p>Status: " + o.text("status") + "</p></body></html>";
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    private static Row needProduct(Server.Req r) {
        return r.st.need("products", r.needId("product_id"), "product");
    }

    private static Row ownOrder(Server.Req r) {
        Row o = r.st.need("orders", r.needId("order_id"), "order");
        if (o.lng("uid") != r.uid) {
            throw new Server.Fail("order not found");
        }
        return o;
    }

    /** A product as MallProduct reads it, with its rating and whether the user wishes it. */
    private static Row product(Server.Req r, Row p) {
        List<Row> ratings = r.st.where("product_ratings", "product_id", p.lng("id"));
        double sum = 0;
        for (Row rt : ratings) {
            sum += rt.dbl("rating");
        }
        return p.pick("name", "type", "price", "regular_price", "on_sale", "image", "images", "sizes", "tags",
                        "breadcrumbs", "short_description", "stock_quantity", "vip_level", "vip_msg")
                .with("id", p.lng("id")).with("rating_average", ratings.isEmpty() ? 0 : StatsApi.round(sum / ratings.size()))
                .with("rating_count", ratings.size())
                .with("is_in_wishlist", r.st.first("wishlist", "uid", r.uid, "product_id", p.lng("id")) == null ? 0 : 1);
    }

    /** The size (variation) with the id, with its product's id, or null. */
    private static Row size(State st, long id) {
        for (Row p : st.t("products")) {
            for (Object o : p.list("sizes")) {
                if (((Row) o).lng("id") == id) {
                    return ((Row) o).copy().with("product_id", p.lng("id"));
                }
            }
        }
        return null;
    }

    /** The row holding the stock of a cart line or order item: its size, else its product. */
    private static Row stockRow(State st, Row line) {
        Row p = st.byId("products", line.lng("product_id"));
        if (p != null && line.lng("variation_id") > 0) {
            for (Object o : p.list("sizes")) {
                if (((Row) o).lng("id") == line.lng("variation_id")) {
                    return (Row) o;
                }
            }
        }
        return p;
    }

    private static int stock(State st, Row line) {
        Row s = stockRow(st, line);
        return s == null ? 0 : s.num(line.lng("variation_id") > 0 ? "quantity" : "stock_quantity");
    }

    /** Takes n from the stock of a line (a negative n puts it back). */
    private static void take(State st, Row line, int n) {
        Row s = stockRow(st, line);
        if (s != null) {
            String k = line.lng("variation_id") > 0 ? "quantity" : "stock_quantity";
            s.put(k, s.num(k) - n);
        }
    }

    /** The product's name, with the size's after it. */
    private static String name(State st, Row line) {
        Row p = st.byId("products", line.lng("product_id"));
        Row s = stockRow(st, line);
        return p.text("name") + (s != p ? " - " + s.text("name") : "");
    }

    private static List<Object> page(Server.Req r, List<Row> found) {
        int pageNo = Math.max(1, r.num("page"));
        List<Object> out = new ArrayList<>();
        for (Row p : found.subList(Math.min(found.size(), (pageNo - 1) * PAGE), Math.min(found.size(), pageNo * PAGE))) {
            out.add(product(r, p));
        }
        return out;
    }

    private static int count(Server.Req r) {
        int n = 0;
        for (Row line : r.st.where("cart_items", "uid", r.uid)) {
            n += line.num("quantity");
        }
        return n;
    }

    private static double subtotal(Server.Req r) {
        double sum = 0;
        for (Row line : r.st.where("cart_items", "uid", r.uid)) {
            Row p = r.st.byId("products", line.lng("product_id"));
            sum += p == null ? 0 : p.dbl("price") * line.num("quantity");
        }
        return sum;
    }

    private static List<String> couponCodes(Server.Req r) {
        List<String> out = new ArrayList<>();
        for (Row c : r.st.where("cart_coupons", "uid", r.uid)) {
            out.add(c.text("code"));
        }
        return out;
    }

    /** Subtotal, coupon discount, shipping (free over the seed's limit) and total of the cart. */
    private static Row totals(Server.Req r) {
        double subtotal = subtotal(r);
        double discount = 0;
        for (String code : couponCodes(r)) {
            Row c = r.st.first("coupons", "code", code);
            discount += c == null ? 0 : c.dbl("discount");
        }
        discount = Math.min(discount, subtotal);
        Row ship = AccountApi.content(r.st, "shipping");
        double cost = ship == null || subtotal == 0 || subtotal >= ship.dbl("free_over") ? 0 : ship.dbl("cost");
        return Row.of("subtotal", (long) subtotal, "discount", (long) discount, "shipping", (long) cost,
                "total", (long) (subtotal - discount + cost));
    }

    /** The cart as MallCart reads it. */
    private static Row cart(Server.Req r, Row error) {
        List<Object> items = new ArrayList<>();
        for (Row line : r.st.where("cart_items", "uid", r.uid)) {
            Row p = r.st.byId("products", line.lng("product_id"));
            if (p != null) {
                items.add(Row.of("product_id", p.lng("id"), "product_name", name(r.st, line), "product_price", p.lng("price"),
                        "quantity_cart", line.num("quantity"), "quantity_max", stock(r.st, line), "cart_item_key", line.text("key"),
                        "variation_id", line.lng("variation_id"), "thumbnail_url", p.text("image")));
            }
        }
        Row t = totals(r);
        Row ship = AccountApi.content(r.st, "shipping");
        List<Object> coupons = new ArrayList<>();
        for (String code : couponCodes(r)) {
            Row c = r.st.first("coupons", "code", code);
            coupons.add(Row.of("coupon_code", code, "coupon_discount", c == null ? 0 : c.lng("discount")));
        }
        List<Object> notices = new ArrayList<>();
        if (ship != null && t.lng("shipping") > 0) {
            notices.add("Add " + (ship.lng("free_over") - t.lng("subtotal")) + " more for free shipping");
        }
        Row out = Row.of("items", items, "summary", Row.of("total_price", String.valueOf(t.lng("total"))),
                "ship", Row.of("ship_id", ship == null ? "" : ship.text("id"), "ship_label", ship == null ? "" : ship.text("label"),
                        "ship_cost", String.valueOf(t.lng("shipping")), "cost_condition", ship == null ? "" : "Free over " + ship.lng("free_over")),
                "coupon", coupons, "fee", List.of(Row.of("fee_label", "Subtotal", "fee_amount", String.valueOf(t.lng("subtotal")))),
                "notice", Row.of("mw-discount", notices));
        if (error != null) {
            out.put("error", error);
        }
        return out;
    }

    /** The coupon with the code if the user may use it now, else a failure saying why. */
    private static Row usable(Server.Req r, String code) {
        Row c = r.st.first("coupons", "code", code);
        if (c == null || !owns(r, c)) {
            throw new Server.Fail("No such coupon: " + code);
        }
        if (used(r, code)) {
            throw new Server.Fail("This coupon was already used");
        }
        if (expired(c)) {
            throw new Server.Fail("This coupon has expired");
        }
        return c;
    }

    private static boolean owns(Server.Req r, Row coupon) {
        return coupon.lng("uid") == 0 || coupon.lng("uid") == r.uid;
    }

    private static boolean used(Server.Req r, String code) {
        for (Row o : r.st.where("orders", "uid", r.uid)) {
            if (o.list("coupons").contains(code)) {
                return true;
            }
        }
        return false;
    }

    private static boolean expired(Row coupon) {
        String end = coupon.text("expiry_time");
        return !end.isEmpty() && end.compareTo(now()) < 0;
    }

    private static boolean listed(Row checkout, String list, String key, String value) {
        return !entry(checkout, list, key, value).isEmpty();
    }

    /** The entry of the checkout list whose key holds the value, or an empty row. */
    private static Row entry(Row checkout, String list, String key, String value) {
        if (checkout != null) {
            for (Object o : checkout.list(list)) {
                if (value.equals(((Row) o).str(key))) {
                    return (Row) o;
                }
            }
        }
        return new Row();
    }

    private static Row lastOrder(Server.Req r) {
        List<Row> orders = r.st.where("orders", "uid", r.uid);
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** An order as MallOrder reads it. */
    private static Row order(Row o) {
        List<Object> items = new ArrayList<>();
        for (Object it : o.list("items")) {
            items.add(((Row) it).pick("name", "subtotal"));
        }
        String status = o.text("status");
        int stage = status.equals("pending") ? 1 : status.equals("processing") ? 2 : status.equals("completed") ? 4 : 0;
        // Dates as the shop gives them, yyyy-MM-ddTHH:mm:ss (Consts.parseDateWithoutT).
        return Row.of("id", o.lng("id"), "status", status, "date_create", o.text("date_create").replace(' ', 'T'),
                "date_paid", o.get("date_paid") == null ? null : o.text("date_paid").replace(' ', 'T'),
                "discount_total", o.lng("discount_total"), "payment_method", o.text("payment_method"),
                "payment_total", o.lng("payment_total"), "shipping_total", o.lng("shipping_total"), "ship_method", o.text("ship_method"),
                "items", items, "non_cancelable", o.flag("non_cancelable") ? 1 : 0, "order_returnable", status.equals("completed") ? 1 : 0,
                "show_order_progress", stage > 0 ? 1 : 0, "order_progress", Row.of("total_stages", 4, "current_stage", stage),
                "show_ship_text", o.text("tracking_code").isEmpty() ? 0 : 1,
                "ship_detail", Row.of("tracking_code", o.text("tracking_code"), "carrier_name", o.text("ship_title"),
                        "ship_text", ((Row) o.list("ship_tracks").get(o.list("ship_tracks").size() - 1)).text("status")));
    }

    private static Row detail(int type, String key, String value, String preValue, String url) {
        return Row.of("type", type, "key", key, "value", value, "pre_value", preValue, "url", url);
    }
}
