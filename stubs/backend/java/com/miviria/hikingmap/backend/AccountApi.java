/*
 * Part of the stand-in for the app's backend (see Server): sign-in (password, mailed code,
 * Facebook), sign-out, the profile and its picture, goals, weights, settings, the country, city,
 * language, gender and workout lists, and the small per-user switches and banners of MwUser.
 */
package com.miviria.hikingmap.backend;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private AccountApi() {
    }

    /** Profile fields updateUserInfo sends and getUserInfo answers. */
    private static final String[] PROFILE = {"birth_year", "birth_month", "birth_day", "height", "weight",
            "max_heart_rate", "gender_id", "country_id", "city_id", "unit", "language_id"};

    static void register(Server s) {
        // ---- sign-in ----
        s.open("login.php", r -> {
            String email = r.need("email");
            String password = r.need("password");
            Row user = null;
            for (Row u : r.st.where("users", "email", email)) {
                if (password.equals(u.str("password"))) {
                    user = u;
                }
            }
            if (user == null) {
                throw new Server.Fail("Wrong email or password");
            }
            if (r.has("registration_id")) {
                user.put("registration_id", r.f("registration_id"));
            }
            return r.st.signIn(user, password, "password");
        });
        s.open("fbLogin.php", r -> {
            String fbUid = r.need("fb_uid");
            String accessToken = r.need("access_token");
            Row user = r.st.first("users", "fb_uid", fbUid);
            int isNew = 0;
            if (user == null && r.has("email")) {
                user = r.st.first("users", "email", r.f("email"));
            }
            if (user == null) {
                String email = r.text("email");
                user = newUser(r.st, email, email.contains("@") ? email.substring(0, email.indexOf('@')) : "Facebook user " + fbUid);
                isNew = 1;
            }
            user.put("fb_uid", fbUid);
            user.put("fb_token_expire", r.lng("token_expire_date"));
            if (r.has("registration_id")) {
                user.put("registration_id", r.f("registration_id"));
            }
            return r.st.signIn(user, fbUid + accessToken, "facebook").with("is_new", isNew);
        });
        s.open("signUp.php", r -> {
            String email = r.need("email");
            String password = r.need("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Server.Fail("Not a valid e-mail address");
            }
            if (r.st.first("users", "email", email) != null) {
                throw new Server.Fail("An account with " + email + " exists already");
            }
            Row user = newUser(r.st, email, email.substring(0, email.indexOf('@')));
            user.put("password", password);
            return r.st.signIn(user, password, "password");
        });
        s.api("logout.php", r -> {
            r.st.t("sessions").remove(r.st.session(r.uid, r.f("token")));
            return null;
        });
        s.open("verifyMail.php", r -> {
            String email = r.need("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Server.Fail("Not a valid e-mail address");
            }
            String code = String.format("%06d", (int) (Math.random() * 1000000));
            r.st.remove("mails", "email", email);
            r.st.add("mails", Row.of("email", email, "code", code, "time", State.now()));
            // The mail itself is outside this stand-in: the code is kept (State table "mails")
            // and printed to the server's log.
            System.out.println("backend: sign-in code for " + email + ": " + code);
            return null;
        });
        s.open("verifyCode.php", r -> {
            String email = r.need("email");
            String code = r.need("code");
            if (r.has("token_code") && !State.md5(email + code).equals(r.f("token_code"))) {
                throw new Server.Fail("The request was altered");
            }
            List<Row> accounts = r.st.where("users", "email", email);
            for (Row u : accounts) {
                if (code.equals(u.str("password"))) {
                    return r.st.signIn(u, code, "password");
                }
            }
            checkCode(r.st, email, code);
            if (accounts.isEmpty()) {
                accounts.add(newUser(r.st, email, email.substring(0, email.indexOf('@'))));
            }
            if (accounts.size() > 1) {
                // the app signs in at once as the account picked, with this signature and email + code
                String signature = State.md5(email + code + System.nanoTime());
                List<Object> users = new ArrayList<>();
                for (Row u : accounts) {
                    users.add(r.st.brief(u.lng("id")).with("login_time", u.text("login_time")));
                    r.st.add("sessions", Row.of("uid", u.lng("id"), "signature", signature, "secret", email + code, "time", State.now()));
                }
                return Row.of("user_arr", users, "login_method", "code", "signature", signature);
            }
            r.st.remove("mails", "email", email);
            return r.st.signIn(accounts.get(0), email + code, "code");
        });
        s.open("selectLoginUser.php", r -> {
            String email = r.need("email");
            String code = r.need("code");
            Row user = r.st.user(r.needId("uid"));
            if (user == null || !email.equals(user.str("email"))) {
                throw new Server.Fail("No such account for " + email);
            }
            checkCode(r.st, email, code);
            r.st.remove("mails", "email", email);
            return r.st.signIn(user, email + code, "code");
        });
        // Facebook sign-in is on unless the content table's "fb_enable" entry says otherwise.
        s.open("getIsFbEnable.php", r -> {
            Row c = content(r.st, "fb_enable");
            return c == null ? Row.of("enable", 1, "msg", "") : c;
        });

        // ---- lists ----
        s.open("getCountryList.php", r -> {
            List<Object> list = new ArrayList<>();
            for (Row c : r.st.t("countries")) {
                list.add(Row.of("country_id", c.str("id"), "country_name", c.text("name")));
            }
            Row first = r.st.t("countries").isEmpty() ? null : r.st.t("countries").get(0);
            return Row.of("Preselect_Country", first == null ? "" : first.str("id"), "countries", list);
        });
        s.open("getCityList.php", r -> {
            List<Object> list = new ArrayList<>();
            for (Row c : r.st.where("cities", "country_id", r.need("country_id"))) {
                list.add(Row.of("city_id", c.str("id"), "city_name", c.text("name")));
            }
            return Row.of("cities", list);
        });
        s.open("getSupportLanguageList.php", r -> {
            List<Object> list = new ArrayList<>();
            for (Row l : r.st.t("languages")) {
                list.add(Row.of("language_id", l.str("id"), "language_name", l.text("name")));
            }
            return Row.of("languages", list);
        });
        s.open("getGenderList.php", r -> Row.of("genders", named(r.st.t("genders"), r.f("language_id"), "gender")));
        s.api("getWorkoutTypeList.php", r -> {
            List<Row> types = new ArrayList<>();
            for (Row t : r.st.t("workout_types")) {
                if (t.flag("is_race") == (r.num("is_race") != 0)) {
                    types.add(t);
                }
            }
            return Row.of("workout_types", named(types, r.f("language_id"), "workout_type"));
        });
        s.api("getWorkoutStatusList.php", r -> Row.of("workout_status",
                named(r.st.t("workout_statuses"), r.f("language_id"), "workout_status")));

        // ---- profile ----
        s.api("getUserInfo.php", r -> profile(r.st, r.uid));
        s.api("updateUserInfo.php", r -> {
            String name = r.need("name");
            Row u = r.user;
            u.put("name", name);
            for (String k : PROFILE) {
                if (r.has(k)) {
                    u.put(k, k.equals("height") || k.equals("weight") ? (Object) r.dbl(k) : (Object) r.lng(k));
                }
            }
            Server.Part file = r.files.get("file");
            if (file != null && file.data.length > 0) {
                u.put("img_url", r.st.saveFile(file));
            }
            return null;
        });
        s.api("getPersonalGoal.php", r -> {
            long who = r.who();
            int year = r.has("query_year") ? r.num("query_year") : LocalDate.now(ZoneOffset.UTC).getYear();
            int month = r.has("query_month") ? r.num("query_month") : LocalDate.now(ZoneOffset.UTC).getMonthValue();
            Row g = r.st.first("goals", "uid", who, "year", year, "month", month);
            LocalDate from = LocalDate.of(year, Math.max(1, Math.min(12, month)), 1);
            List<Row> recs = r.st.recordsOf(who, State.epoch(from), State.epoch(from.plusMonths(1)));
            return Row.of("year", year, "month", month,
                    "goal_run_dist", g == null ? 0 : g.num("goal_run_dist"),
                    "goal_bike_dist", g == null ? 0 : g.num("goal_bike_dist"),
                    "goal_swim_dist", g == null ? 0 : g.num("goal_swim_dist"),
                    "run_dist", State.dist(recs, "run"), "bike_dist", State.dist(recs, "bike"),
                    "swim_dist", State.dist(recs, "swim"));
        });
        s.api("setPersonalGoal.php", r -> {
            int year = (int) r.needId("year");
            int month = (int) r.needId("month");
            if (month < 1 || month > 12) {
                throw new Server.Fail("month must be 1 to 12");
            }
            r.st.remove("goals", "uid", r.uid, "year", year, "month", month);
            r.st.add("goals", Row.of("uid", r.uid, "year", year, "month", month,
                    "goal_run_dist", r.num("goal_run_dist"), "goal_bike_dist", r.num("goal_bike_dist"),
                    "goal_swim_dist", r.num("goal_swim_dist")));
            return null;
        });
        s.api("getUserGoalMsg.php", r -> {
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            boolean has = r.st.first("goals", "uid", r.uid, "year", today.getYear(), "month", today.getMonthValue()) != null;
            return Row.of("msg", Row.of("needSetting", !has, "msg", has ? ""
                    : "Set your goal for " + today.getMonth().toString().charAt(0)
                    + today.getMonth().toString().substring(1).toLowerCase() + " " + today.getYear()));
        });
        s.api("getUserWeight.php", r -> {
            long from = seconds(r.lng("date_start"));
            long to = r.has("date_end") ? seconds(r.lng("date_end")) : Long.MAX_VALUE;
            double m = r.user.dbl("height") / 100;
            List<Object> list = new ArrayList<>();
            for (Row w : r.st.where("weights", "uid", r.uid)) {
                if (w.lng("time") >= from && w.lng("time") <= to) {
                    double bmi = m > 0 ? Math.round(w.dbl("weight") / (m * m) * 10) / 10.0 : 0;
                    list.add(Row.of("weight", w.dbl("weight"), "time", w.lng("time"), "bmi", bmi));
                }
            }
            list.sort((a, b) -> Long.compare(((Row) a).lng("time"), ((Row) b).lng("time")));
            return Row.of("weights", list);
        });
        s.api("setUserWeight.php", r -> {
            double kg = Row.toDouble(r.need("weight"));
            if (kg <= 0) {
                throw new Server.Fail("weight must be above 0");
            }
            long time = r.has("time_stamp") ? seconds(r.lng("time_stamp")) : State.now();
            r.st.add("weights", Row.of("uid", r.uid, "weight", kg, "time", time));
            r.user.put("weight", kg);
            return null;
        });

        // ---- settings ----
        s.api("getPrivacySetting.php", r -> Row.of("default_privacy", r.user.text("privacy").isEmpty() ? "0" : r.user.str("privacy")));
        s.api("setPrivacySetting.php", r -> {
            r.user.put("privacy", r.needId("privacy"));
            return null;
        });
        s.api("setUserSportMode.php", r -> {
            r.user.put("sport_mode", r.needId("mode"));
            return null;
        });
        s.api("setLoginTime.php", r -> {
            r.user.put("login_time", State.now());
            r.user.put("device", r.text("device"));
            return null;
        });
        s.api("UpdateGCMRegistrationIdNew.php", r -> {
            r.user.put("registration_id", r.need("registration_id"));
            r.user.put("app_version", r.text("app_version"));
            return null;
        });
        s.api("logUserHeartRate.php", r -> {
            r.st.add("heart_rates", Row.of("uid", r.uid, "heart_rate", r.needId("heart_rate"), "time", State.now()));
            return null;
        });
        s.api("ExperimentFeedback.php", r -> {
            r.st.add("feedback_reports", Row.of("user_id", r.uid, "type", "experiment", "phone", "",
                    "photo_link", "", "description", "Experiment feedback", "assign", "", "status", "0",
                    "create_time", State.now(), "update_time", State.now()));
            return null;
        });
        s.api("getFeedbackReports.php", r -> {
            List<Object> reports = new ArrayList<>();
            for (Row f : r.st.where("feedback_reports", "user_id", r.uid)) {
                List<Object> comments = new ArrayList<>();
                for (Object o : r.st.comments(f.lng("id"), r.uid)) {
                    Row c = (Row) o;
                    comments.add(Row.of("comment_id", c.get("comment_id"), "user_id", c.get("uid"), "name", c.get("name"),
                            "comment", c.get("comment"), "create_time", c.get("comment_time"), "like_user_cnt", c.get("like_cnt")));
                }
                reports.add(Row.of("report", f.pick("id", "user_id", "type", "phone", "photo_link", "description",
                        "assign", "status", "create_time", "update_time"), "comments", comments));
            }
            return Row.of("reports", reports);
        });

        s.api("commitFeedback.php", r -> {
            String type = r.has("type") ? r.f("type") : "0";
            Server.Part file = r.files.get("image");
            boolean photo = file != null && file.data.length > 0;
            if ("8".equals(type)) {
                r.st.needUser(r.needId("report_uid"));
            } else if (!r.has("description") && !photo) {
                throw new Server.Fail("Describe the problem or add a picture");
            }
            r.st.add("feedback_reports", Row.of("user_id", r.uid, "type", type, "report_uid", r.lng("report_uid"),
                    "phone", r.text("phone"), "photo_link", photo ? r.st.saveFile(file) : "", "description", r.text("description"),
                    "assign", "", "status", "0", "create_time", State.now(), "update_time", State.now()));
            return null;
        });
        // The weather of the nearest station of the seed's "weather" table.
        s.api("getWeather.php", r -> {
            double lat = Row.toDouble(r.need("lat")), lon = Row.toDouble(r.need("lon"));
            Row best = null;
            for (Row w : r.st.t("weather")) {
                if (best == null || State.haversine(lat, lon, w.dbl("lat"), w.dbl("lon"))
                        < State.haversine(lat, lon, best.dbl("lat"), best.dbl("lon"))) {
                    best = w;
                }
            }
            if (best == null) {
                throw new Server.Fail("No weather here");
            }
            return Row.of("city", best.text("city"), "humidity", best.text("humidity"),
                    "temperature", best.text("temperature"), "pm25", String.valueOf(best.lng("pm25")));
        });

        // ---- the app's pages, banners and partners, kept in the seed's "content" table ----
        s.api("showAdsBoard.php", r -> {
            Row c = content(r.st, "ads_board_" + r.text("show_page"));
            return c == null ? content(r.st, "ads_board") : c;
        });
        s.api("getUserActivityMaterial.php", r -> Row.of("activities", listed(r.st, "activities")));
        s.api("getIndexTopBanner.php", r -> Row.of("dragicons", listed(r.st, "dragicons"), "om_status", listed(r.st, "om_status")));
        s.api("getSliderBanners.php", r -> Row.of("banners", listed(r.st, "banners")));
        s.api("getSyncPartners.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : listed(r.st, "partners")) {
                Row p = ((Row) o).copy();
                boolean linked = r.st.first("partner_links", "uid", r.uid, "name", p.str("name")) != null;
                out.add(p.with("status", linked ? 1 : 0));
            }
            return Row.of("partners", out);
        });
        // Trainings waiting at a partner (the seed's "partner_trainings") for the user.
        s.api("getEpsonSyncStatus.php", r -> Row.of("training_count", epson(r)));
        s.api("checkEpsonTraining.php", r -> Row.of("status", epson(r)));
        s.api("getDownloadFwVersion.php", r -> firmware(r.st, "mw2"));
        s.api("getDownloadFwVersionMW3.php", r -> firmware(r.st, "mw3"));
        s.api("getMwCoins.php", r -> {
            // One coin per whole km recorded, less what the orders spent; text and page from the seed.
            double km = State.dist(r.st.recordsOf(r.uid), null);
            long spent = 0;
            for (Row o : r.st.where("orders", "uid", r.uid)) {
                spent += o.lng("coins_used");
            }
            Row c = content(r.st, "mw_coins");
            return Row.of("content", c == null ? "MW coins" : c.text("content"), "dp", Math.max(0, (long) km - spent),
                    "url", c == null ? "" : c.text("url"));
        });
        s.api("initGomoreLicense.php", r -> license(r, r.text("mac_address")));
        s.api("logGomoreLicense.php", r -> {
            r.st.add("licenses", Row.of("uid", r.uid, "device_id", r.need("device_id"),
                    "secret_key", r.need("secret_key"), "time", State.now()));
            return null;
        });
        s.api("initGomoreWorkout.php", r -> {
            Row mode = Row.of("uid", r.uid, "workout_type", r.text("type"), "time", State.now());
            r.st.add("gomore_workouts", mode);
            return Row.of("workout_data", java.util.Base64.getEncoder().encodeToString(
                    gomoreWorkout(r, mode.lng("id"), license(r, "").text("license"))));
        });
        s.mall("getAppUpgradeNotice.php", r -> {
            Row c = content(r.st, "app_version");
            String current = c == null ? "1" : c.text("current_version");
            long mine = r.lng("app_version");
            int state = mine <= 0 || mine >= Row.toDouble(current) ? 0 : mine < (c == null ? 0 : c.lng("min_version")) ? 2 : 1;
            return Row.of("version_state", state, "state_msg", state == 0 ? "" : "A new version " + current + " is out",
                    "current_version", current);
        });
    }

    /** A new account for the e-mail address, with its defaults. */
    static Row newUser(State st, String email, String name) {
        return st.add("users", Row.of("email", email, "password", null, "name", name,
                "img_url", st.url("/img/user-" + name + ".png"), "birth_year", 1990, "birth_month", 1, "birth_day", 1,
                "height", 170.0, "weight", 65.0, "max_heart_rate", 190, "gender_id", 1, "country_id", 1,
                "city_id", 0, "unit", 1, "language_id", 1, "privacy", 0, "sport_mode", 0, "created", State.now()));
    }

    private static void checkCode(State st, String email, String code) {
        Row mail = st.first("mails", "email", email);
        if (mail == null || !code.equals(mail.str("code"))) {
            throw new Server.Fail("Wrong code");
        }
        if (State.now() - mail.lng("time") > 30 * 60) {
            throw new Server.Fail("The code has expired, please ask for a new one");
        }
    }

    /** The user's profile as getUserInfo answers it. */
    static Row profile(State st, long uid) {
        Row u = st.needUser(uid);
        Row p = Row.of("uid", u.str("id"), "name", u.text("name"), "email", u.text("email"),
                "img_url", u.text("img_url"), "img_path", u.text("img_url"));
        for (String k : PROFILE) {
            p.put(k, u.get(k));
        }
        return p;
    }

    /** Seconds from a time given in seconds or milliseconds. */
    static long seconds(long t) {
        return t > 100_000_000_000L ? t / 1000 : t;
    }

    /** Entries of a list whose "name" holds one text per language id ("1" when missing). */
    private static List<Object> named(List<Row> rows, String languageId, String prefix) {
        List<Object> out = new ArrayList<>();
        for (Row row : rows) {
            Object name = row.get("name");
            String text = String.valueOf(name);
            if (name instanceof Map) {
                Row names = (Row) name;
                text = names.containsKey(languageId) ? names.text(languageId) : names.text("1");
            }
            out.add(Row.of(prefix + "_id", row.str("id"), prefix + "_name", text, "id", row.str("id"), "name", text));
        }
        return out;
    }

    /** The seed's content entry with this key (its "value" object), or null. */
    static Row content(State st, String key) {
        Row c = st.first("content", "key", key);
        return c == null ? null : ((Row) c.get("value")).copy();
    }

    /** The seed's content list with this key. */
    @SuppressWarnings("unchecked")
    static List<Object> listed(State st, String key) {
        Row c = st.first("content", "key", key);
        return c == null ? new ArrayList<>() : (List<Object>) c.get("value");
    }

    private static long epson(Server.Req r) {
        return r.st.where("partner_trainings", "uid", r.uid, "partner", "epson").size();
    }

    private static Row firmware(State st, String watch) {
        Row f = content(st, "firmware_" + watch);
        return f == null ? Row.of("version", "") : f;
    }

    /**
     * The GoMore workout file the watch takes: "GMWK", version 1, the workout type, the user's age,
     * weight (0.1 kg), height (cm), maximum heart rate, VO2max (0.1) and the 16 bytes of the licence.
     */
    private static byte[] gomoreWorkout(Server.Req r, long workoutId, String license) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(40);
        Row u = r.user;
        b.put("GMWK".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).put((byte) 1).put((byte) r.num("type"));
        b.putInt((int) workoutId).put((byte) Math.max(0, LocalDate.now(ZoneOffset.UTC).getYear() - u.num("birth_year")));
        b.putShort((short) Math.round(u.dbl("weight") * 10)).putShort((short) Math.round(u.dbl("height")));
        b.put((byte) u.num("max_heart_rate")).putShort((short) Math.round(StatsApi.vo2max(r.st.recordsOf(r.uid)) * 10));
        for (int i = 0; i + 1 < license.length() && b.remaining() > 0; i += 2) {
            b.put((byte) Integer.parseInt(license.substring(i, i + 2), 16));
        }
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    /** The user's analysis licence: made once, then the same one answered. */
    private static Row license(Server.Req r, String mac) {
        Row l = r.st.first("licenses", "uid", r.uid, "kind", "gomore");
        if (l == null) {
            l = r.st.add("licenses", Row.of("uid", r.uid, "kind", "gomore", "mac_address", mac,
                    "license", State.md5("license:" + r.uid + ":" + mac), "time", State.now()));
        }
        return Row.of("license", l.text("license"));
    }
}
