/*
 * Part of the stand-in for the app's backend (see Server): the user's shoes and bikes, with the
 * distance each has done worked out from the records that name it.
 */
package com.miviria.hikingmap.backend;

import java.util.ArrayList;
import java.util.List;

final class EquipmentApi {
    private EquipmentApi() {
    }

    static void register(Server s) {
        s.api("getOwnerShoes.php", r -> {
            long who = r.who();
            Row owner = r.st.needUser(who);
            List<Object> out = new ArrayList<>();
            for (Row sh : r.st.where("shoes", "uid", who)) {
                double done = distance(r.st, sh, "shoes_id");
                Row model = model(r.st, sh);
                out.add(Row.of("id", sh.str("id"), "model", model.pick("id", "model", "brand_id", "brand", "img", "thumb_img"),
                        "Dist", fmt(done), "InitDist", fmt(sh.dbl("init_dist")), "OwnDate", sh.text("own_date"),
                        "IsDuty", sh.flag("is_duty") ? "1" : "0", "description", sh.text("description"),
                        "img", sh.text("img").isEmpty() ? model.text("img") : sh.text("img"),
                        "thumb_img", sh.text("img").isEmpty() ? model.text("thumb_img") : sh.text("img"),
                        "TotalDist", fmt(done + sh.dbl("init_dist")),
                        "defaultShoes", sh.str("id").equals(owner.str("default_shoes")) ? "1" : "0",
                        "Rating", sh.text("rating")));
            }
            return Row.of("shoes", out);
        });
        s.api("setDefaultShoesNew.php", r -> {
            String id = r.need("shoes_id");
            if (!id.equals("-1") && r.st.first("shoes", "id", id, "uid", r.uid) == null) {
                throw new Server.Fail("shoes not found");
            }
            r.user.put("default_shoes", id);
            return null;
        });
        s.api("addOwnerShoes.php", r -> {
            String brand = r.need("brand");
            String name = r.need("model");
            Row shoes;
            if (r.has("shoes_id")) {
                shoes = ownShoes(r);
            } else {
                shoes = r.st.add("shoes", Row.of("uid", r.uid, "rating", ""));
            }
            Row model = r.st.first("shoe_models", "brand", brand, "model", name);
            shoes.put("model_id", model == null ? 0 : model.lng("id"));
            shoes.put("brand", brand);
            shoes.put("name", name);
            shoes.put("own_date", String.valueOf(AccountApi.seconds(r.lng("own_date"))));
            shoes.put("init_dist", Math.max(0, r.dbl("init_dist")));
            shoes.put("is_duty", r.has("is_duty") ? r.num("is_duty") : 1);
            shoes.put("description", r.text("description"));
            if ("1".equals(r.f("default_shoes"))) {
                r.user.put("default_shoes", shoes.str("id"));
            } else if (shoes.str("id").equals(r.user.str("default_shoes"))) {
                r.user.put("default_shoes", "-1");
            }
            return r.has("shoes_id") ? null : Row.of("id", shoes.str("id"));
        });
        s.api("deleteOwnerShoes.php", r -> {
            Row shoes = ownShoes(r);
            r.st.t("shoes").remove(shoes);
            if (shoes.str("id").equals(r.user.str("default_shoes"))) {
                r.user.put("default_shoes", "-1");
            }
            return null;
        });
        s.api("getOwnerBikes.php", r -> {
            long who = r.who();
            Row owner = r.st.needUser(who);
            List<Object> out = new ArrayList<>();
            for (Row b : r.st.where("bikes", "uid", who)) {
                out.add(Row.of("id", b.lng("id"), "name", b.text("name"), "buy_date", b.lng("buy_date"),
                        "distance", StatsApi.round(b.dbl("distance") + distance(r.st, b, "bike_id")),
                        "duty", b.num("duty"), "default", b.str("id").equals(owner.str("default_bike")) ? 1 : 0));
            }
            return Row.of("bikes", out);
        });
        s.api("addOwnerBikes.php", r -> {
            String name = r.need("name");
            Row bike;
            if (r.has("bike_id")) {
                bike = r.st.need("bikes", r.lng("bike_id"), "bike");
                if (bike.lng("uid") != r.uid) {
                    throw new Server.Fail("Not your bike");
                }
            } else {
                bike = r.st.add("bikes", Row.of("uid", r.uid));
            }
            bike.put("name", name);
            bike.put("buy_date", AccountApi.seconds(r.lng("buy_date")));
            bike.put("duty", r.has("duty") ? r.num("duty") : 1);
            // The app sends the total it shows; what the records add is kept apart.
            bike.put("distance", Math.max(0, r.dbl("distance") - distance(r.st, bike, "bike_id")));
            return Row.of("id", bike.lng("id"));
        });
        s.api("setDefaultBike.php", r -> {
            String id = r.need("bike_id");
            if (!id.equals("-1") && r.st.first("bikes", "id", id, "uid", r.uid) == null) {
                throw new Server.Fail("bike not found");
            }
            r.user.put("default_bike", id);
            return null;
        });
    }

    /** The km of the owner's records that name this shoe or bike (key shoes_id or bike_id). */
    static double distance(State st, Row item, String key) {
        return State.dist(st.where("records", "uid", item.lng("uid"), key, item.str("id")), null);
    }

    static Row model(State st, Row shoes) {
        Row m = st.byId("shoe_models", shoes.lng("model_id"));
        return m == null ? Row.of("id", "0", "model", shoes.text("name"), "brand_id", "0", "brand", shoes.text("brand"),
                "img", "", "thumb_img", "") : m;
    }

    private static Row ownShoes(Server.Req r) {
        Row shoes = r.st.first("shoes", "id", r.need("shoes_id"), "uid", r.uid);
        if (shoes == null) {
            throw new Server.Fail("shoes not found");
        }
        return shoes;
    }

    private static String fmt(double km) {
        return String.format(java.util.Locale.ROOT, "%.2f", km);
    }
}
