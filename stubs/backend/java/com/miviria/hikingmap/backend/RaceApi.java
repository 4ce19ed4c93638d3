/*
 * Part of the stand-in for the app's backend (see Server): races and their items, lists by month
 * or day, the race home sections, plans, ratings, sign-ups and bib numbers, and training plans
 * built from the run level of the result the user enters.
 */
package com.miviria.hikingmap.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class RaceApi {
    private RaceApi() {
    }

    /** Training plan targets (the setup screen's index): 5 km, 10 km, half and full marathon. */
    private static final double[] TARGET_KM = {5, 10, 21.0975, 42.195};
    /** The app's training_plan_grade_type distances (km). */
    private static final double[] GRADE_KM = {1.6, 3, 5, 10, 21.0975, 42.195};

    static void register(Server s) {
        s.api("getRaces.php", r -> {
            LocalDate from = r.lng("time") > 0 ? LocalDate.ofEpochDay(AccountApi.seconds(r.lng("time")) / 86400) : LocalDate.now(ZoneOffset.UTC);
            List<Object> out = new ArrayList<>();
            for (Row race : races(r)) {
                boolean kind = r.num("filter_apply") <= 0 || ofKind(race, r.num("filter_index"));
                if (!date(race).isBefore(from) && kind) {
                    out.add(race(r.st, race, r.uid));
                }
            }
            return Row.of("races", out);
        });
        s.api("getRaceList.php", r -> Row.of("races", between(r, r.need("start_date"), r.need("end_date"))));
        s.api("getRaceListWithDay.php", r -> Row.of("races", between(r, r.need("start_day"), r.need("end_day"))));
        s.api("getRaceNew.php", r -> {
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            List<Row> coming = new ArrayList<>(), past = new ArrayList<>(), oneKey = new ArrayList<>(), mine = new ArrayList<>();
            long country = r.user.lng("country_id");
            for (Row race : r.st.t("races")) {
                (date(race).isBefore(today) ? past : coming).add(race);
                if (race.lng("one_key_signup_id") > 0 && !date(race).isBefore(today)) {
                    oneKey.add(race);
                }
                if (!date(race).isBefore(today) && race.lng("country_id") == country && interests(r, race)) {
                    mine.add(race);
                }
            }
            coming.sort(Comparator.comparingInt((Row x) -> -r.st.where("race_plans", "race_id", x.lng("id")).size()));
            past.sort(Comparator.comparingDouble((Row x) -> -score(r.st, x)[0]));
            return Row.of("race_hot", models(r.st, coming), "race_hot_past", models(r.st, past),
                    "race_one_key_signup", models(r.st, oneKey), "race_interested", models(r.st, mine));
        });
        s.api("getRaceById.php", r -> Row.of("race", race(r.st, needRace(r), r.uid)));
        s.api("getRaceStatus.php", r -> {
            Row race = needRace(r);
            boolean record = false;
            for (Row rec : r.st.where("records", "uid", r.uid)) {
                record |= race.lng("id") == rec.lng("race_id") && rec.lng("race_id") != 0;
            }
            boolean rated = r.st.first("race_ratings", "race_id", race.lng("id"), "uid", r.uid) != null;
            return Row.of("bHasRecord", record ? 1 : 0, "bHasRating", rated ? 1 : 0);
        });
        s.api("getRaceFrameLogo.php", r -> {
            Row race = needRace(r);
            boolean logo = !race.text("logo").isEmpty();
            return Row.of("race_name", race.text("race_name"), "has_logo", logo ? 1 : 0, "race_logo", race.text("logo"),
                    "width", logo ? 64 : 0, "height", logo ? 64 : 0);
        });
        s.api("getRaceCount.php", r -> {
            int year = LocalDate.now(ZoneOffset.UTC).getYear();
            int n = 0;
            for (Row race : r.st.t("races")) {
                n += date(race).getYear() == year ? 1 : 0;
            }
            return Row.of("race_year", String.valueOf(year), "race_count", String.valueOf(n));
        });
        s.api("getRaceCondition.php", r -> Row.of("areas", options(r.st.t("race_areas")), "groups", options(r.st.t("race_groups"))));
        s.api("getActiveOnlineRace.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row race : r.st.t("races")) {
                if (race.flag("online_marathon_open")) {
                    Row sign = r.st.first("race_signups", "race_id", race.lng("id"), "uid", r.uid);
                    out.add(Row.of("race_id", race.lng("id"), "ads_icon", race.text("logo"), "ads_height", 120,
                            "url_introduction", r.st.url("/img/race-" + race.str("id") + "-introduction.png"),
                            "url_confirm", r.st.url("/img/race-" + race.str("id") + "-confirm.png"),
                            "sign_up_status", sign == null ? 0 : 1, "sign_up_token", sign == null ? "" : State.md5("signup" + sign.str("id")),
                            "sign_up_status_str", sign == null ? "Sign up" : "Signed up, bib " + sign.text("bib_number")));
                }
            }
            return Row.of("race_info", out);
        });
        s.api("getUserRaceList.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row rec : r.st.recordsOf(r.who())) {
                if (rec.flag("is_race")) {
                    Row race = r.st.byId("races", rec.lng("race_id"));
                    long t = rec.lng("race_official_time") > 0 ? rec.lng("race_official_time") : rec.lng("time_interval");
                    out.add(Row.of("record_id", rec.lng("id"), "race_type", rec.num("workout_type"),
                            "race_name", race == null ? rec.text("place") : race.text("race_name"),
                            "race_date", race == null ? State.day(rec).toString() : race.text("race_date"),
                            "race_result", StatsApi.clock(t)));
                }
            }
            return Row.of("races", out);
        });
        s.api("addRacePlan.php", r -> {
            Row race = needRace(r);
            String item = item(race, r.need("race_item_id")).str("race_item_id");
            if (r.st.first("race_plans", "race_id", race.lng("id"), "uid", r.uid) != null) {
                throw new Server.Fail("You already plan this race");
            }
            r.st.add("race_plans", Row.of("race_id", race.lng("id"), "race_item_id", item, "uid", r.uid,
                    "comment", r.text("comment"), "time", State.now()));
            return null;
        });
        s.api("removeRacePlan.php", r -> {
            Row race = needRace(r);
            if (r.st.remove("race_plans", "race_id", race.lng("id"), "uid", r.uid) == 0) {
                throw new Server.Fail("There is no plan for this race");
            }
            return null;
        });
        s.api("getRacePlans.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row plan : r.st.where("race_plans", "race_id", needRace(r).lng("id"))) {
                long id = plan.lng("id");
                List<Object> comments = r.st.comments(id, r.uid);
                out.add(Row.of("plan_id", id, "race_item_id", plan.str("race_item_id"), "comment", plan.text("comment"),
                        "create_time", plan.lng("time"), "owner", owner(r.st, plan.lng("uid")), "like_cnt", r.st.likers(id).size(),
                        "is_liked", r.st.liked(id, r.uid) ? 1 : 0, "like_user", likeUsers(r.st, id),
                        "comment_cnt", comments.size(), "comments", comments));
            }
            return Row.of("plans", out);
        });
        s.api("getUserRacePlans.php", r -> {
            long who = r.st.needUser(r.who()).lng("id");
            List<Object> out = new ArrayList<>();
            for (Row plan : r.st.where("race_plans", "uid", who)) {
                Row race = r.st.byId("races", plan.lng("race_id"));
                if (race != null) {
                    out.add(planned(r.st, race, plan));
                }
            }
            return Row.of("plans", out);
        });
        s.api("addRacePlanComment.php", r -> {
            Row plan = r.st.need("race_plans", r.needId("plan_id"), "plan");
            Row c = r.st.addComment(plan.lng("id"), r.uid, r.need("comment"), null);
            r.st.notify(plan.lng("uid"), r.uid, 2, r.st.name(r.uid) + " commented on your race plan", Row.of("id", plan.str("id")));
            return c;
        });
        s.api("addRaceRatingComment.php", r -> {
            Row rating = r.st.need("race_ratings", r.needId("rating_id"), "rating");
            Row c = r.st.addComment(rating.lng("id"), r.uid, r.need("comment"), null);
            r.st.notify(rating.lng("uid"), r.uid, 2, r.st.name(r.uid) + " commented on your race rating", Row.of("id", rating.str("id")));
            return c;
        });
        s.api("addRaceRating.php", r -> {
            Row race = needRace(r);
            int score = (int) r.needId("score");
            if (score < 1 || score > 5) {
                throw new Server.Fail("score must be 1 to 5");
            }
            r.st.remove("race_ratings", "race_id", race.lng("id"), "uid", r.uid);
            r.st.add("race_ratings", Row.of("race_id", race.lng("id"), "uid", r.uid, "score", score,
                    "comment", r.text("comment"), "time", State.now()));
            return null;
        });
        s.api("setRaceCondition.php", r -> {
            Object groups = Json.tryParse(r.need("group_ids"));
            if (!(groups instanceof List)) {
                throw new Server.Fail("group_ids must be a JSON array");
            }
            if (r.has("area_id") && r.st.byId("race_areas", r.lng("area_id")) == null) {
                throw new Server.Fail("unknown area " + r.f("area_id"));
            }
            r.st.remove("race_conditions", "uid", r.uid);
            r.st.add("race_conditions", Row.of("uid", r.uid, "area_id", r.has("area_id") ? r.lng("area_id") : 0,
                    "group_ids", groups, "item_run", r.num("item_run"), "item_bike", r.num("item_bike"),
                    "item_triathlon", r.num("item_triathlon"), "show_signup", r.num("show_signup")));
            return null;
        });
        s.api("setLikeRacePlan.php", r -> {
            Row plan = r.st.need("race_plans", r.needId("plan_id"), "plan");
            boolean liked = r.st.toggleLike(plan.lng("id"), r.uid);
            return Row.of("isLike", liked ? 1 : 0, "like_cnt", r.st.likers(plan.lng("id")).size());
        });
        s.api("getRaceRatings.php", r -> {
            Row race = needRace(r);
            List<Row> all = r.st.where("race_ratings", "race_id", race.lng("id"));
            all.sort(Comparator.comparingLong((Row x) -> x.lng("time")).reversed());
            int start = Math.max(0, r.num("start"));
            int count = r.has("count") ? Math.max(0, r.num("count")) : all.size();
            List<Object> out = new ArrayList<>();
            for (Row rt : all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count))) {
                long id = rt.lng("id");
                List<Object> likes = new ArrayList<>();
                for (Object o : r.st.likers(id)) {
                    Row b = (Row) o;
                    likes.add(Row.of("uid", b.get("uid"), "name", b.get("name"), "icon", b.get("icon")));
                }
                List<Object> comments = r.st.comments(id, r.uid);
                Row o = r.st.brief(rt.lng("uid"));
                out.add(Row.of("rating_id", String.valueOf(id), "comment", rt.text("comment"), "score", rt.str("score"),
                        "owner", Row.of("uid", o.get("uid"), "name", o.get("name"), "icon", o.get("icon")),
                        "like_cnt", likes.size(), "is_liked", r.st.liked(id, r.uid) ? 1 : 0, "like_user", likes,
                        "comment_cnt", comments.size(), "comments", comments));
            }
            double[] sc = score(r.st, race);
            return Row.of("ratings", out, "average_score", sc[0], "rating_count", (long) sc[1]);
        });
        s.api("setLikeRaceRating.php", r -> {
            Row rt = r.st.need("race_ratings", r.needId("rating_id"), "rating");
            boolean liked = r.st.toggleLike(rt.lng("id"), r.uid);
            return Row.of("isLike", liked ? 1 : 0, "like_cnt", r.st.likers(rt.lng("id")).size());
        });
        s.api("preSetBibNumber.php", r -> {
            Row race = needRace(r);
            String item = item(race, r.need("race_item_id")).str("race_item_id");
            String bib = r.need("bib_number");
            Row taken = r.st.first("race_signups", "race_id", race.lng("id"), "bib_number", bib);
            if (taken != null && taken.lng("uid") != r.uid) {
                throw new Server.Fail("Bib number " + bib + " is taken");
            }
            r.st.remove("race_signups", "race_id", race.lng("id"), "uid", r.uid);
            r.st.add("race_signups", Row.of("race_id", race.lng("id"), "race_item_id", item, "uid", r.uid,
                    "bib_number", bib, "time", State.now()));
            return null;
        });

        // ---- training plans ----
        s.api("getUserRunLevel.php", r -> {
            double vdot = vdot(r);
            return Row.of("run_level", Math.round(vdot), "e_pace", pace(vdot, 0.70), "m_pace", pace(vdot, 0.80),
                    "t_pace", pace(vdot, 0.86), "i_pace", pace(vdot, 0.98), "r_pace", pace(vdot, 1.07));
        });
        s.api("getTrainingPlanEstimate.php", r -> {
            Plan p = plan(r);
            return Row.of("level", Math.round(p.vdot), "target_grade", StatsApi.clock(p.estimate));
        });
        s.api("createTrainingPlan.php", r -> {
            Plan p = plan(r);
            // the app's statuses: 1 a plan exists already (reset it first), 4 no plan suits the input
            if (r.st.first("training_plans", "uid", r.uid) != null) {
                return Row.of("status", 1);
            }
            List<Object> workouts = new ArrayList<>();
            LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(1);
            long weeks = Math.max(1, ChronoUnit.WEEKS.between(day, p.end) + 1);
            for (; !day.isAfter(p.end); day = day.plusDays(1)) {
                if (!p.days.contains(day.getDayOfWeek())) {
                    continue;
                }
                long week = ChronoUnit.WEEKS.between(LocalDate.now(ZoneOffset.UTC).plusDays(1), day) + 1;
                workouts.add(workout(r.st.newId(), p, day, week, weeks, day.equals(p.end)));
            }
            if (workouts.isEmpty()) {
                return Row.of("status", 4);
            }
            r.st.add("training_plans", Row.of("uid", r.uid, "target_type", p.target, "grade", r.text("grade"),
                    "end_date", p.end.toString(), "workouts", workouts, "time", State.now()));
            return Row.of("status", 0, "workout_count", workouts.size());
        });
        s.api("getTrainingPlan.php", r -> {
            Row plan = r.st.first("training_plans", "uid", r.uid);
            return Row.of("workouts", plan == null ? new ArrayList<>() : plan.get("workouts"),
                    "end_date", plan == null ? "" : plan.text("end_date"));
        });
        s.api("deleteTrainingPlan.php", r -> {
            if (r.st.remove("training_plans", "uid", r.uid) == 0) {
                throw new Server.Fail("There is no training plan");
            }
            return null;
        });
    }

    /** The race one of whose items has this id, or null. */
    static Row raceOfItem(State st, String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return null;
        }
        for (Row race : st.t("races")) {
            for (Object o : race.list("race_items")) {
                if (itemId.equals(((Row) o).str("race_item_id"))) {
                    return race;
                }
            }
        }
        return null;
    }

    private static Row needRace(Server.Req r) {
        return r.st.need("races", r.needId("race_id"), "race");
    }

    /** The race's item of the id. */
    static Row item(Row race, String itemId) {
        for (Object o : race.list("race_items")) {
            if (itemId.equals(((Row) o).str("race_item_id"))) {
                return (Row) o;
            }
        }
        throw new Server.Fail("race item " + itemId + " is not part of " + race.text("race_name"));
    }

    /**
     * Whether the race has an item of the kind at this index of the app's race_item_filter array:
     * 1 marathon, 2 half marathon, 3 runs under 21 km, 4 ultramarathon, 5 trail (other) runs,
     * 6 cycling, 7 swimming, 8 triathlon or duathlon; 0 (every kind) or any other index: any race.
     */
    private static boolean ofKind(Row race, int filterIndex) {
        for (Object o : race.list("race_items")) {
            Row item = (Row) o;
            int type = (int) Row.toDouble(item.text("type"));
            double km = 0;
            for (Object d : item.list("intervals")) {
                km += Row.toDouble(d);
            }
            String sport = State.sport(type);
            boolean match;
            switch (filterIndex) {
                case 1: match = type == 1; break;
                case 2: match = type == 2; break;
                case 3: match = sport.equals("run") && type != 4 && type != 5 && km > 0 && km < 21; break;
                case 4: match = type == 3; break;
                case 5: match = type == 0; break;
                case 6: match = sport.equals("bike"); break;
                case 7: match = sport.equals("swim"); break;
                case 8: match = type == 4 || type == 5; break;
                default: match = true; break;
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    /** The races of the asked country (all when none or 0). */
    private static List<Row> races(Server.Req r) {
        List<Row> out = new ArrayList<>();
        for (Row race : r.st.t("races")) {
            if (r.lng("country_id") <= 0 || race.lng("country_id") == r.lng("country_id")) {
                out.add(race);
            }
        }
        out.sort(Comparator.comparing(RaceApi::date));
        return out;
    }

    /** Races whose date falls from start to end, both "yyyy-MM" months or "yyyy-MM-dd" days. */
    private static List<Object> between(Server.Req r, String start, String end) {
        List<Object> out = new ArrayList<>();
        for (Row race : races(r)) {
            String d = race.text("race_date");
            if (d.substring(0, Math.min(d.length(), start.length())).compareTo(start) >= 0
                    && d.substring(0, Math.min(d.length(), end.length())).compareTo(end) <= 0) {
                out.add(race(r.st, race, r.uid));
            }
        }
        return out;
    }

    static LocalDate date(Row race) {
        try {
            return LocalDate.parse(race.text("race_date"));
        } catch (RuntimeException e) {
            return LocalDate.MIN;
        }
    }

    private static long signup(Row race, String key) {
        try {
            return java.time.LocalDateTime.parse(race.text(key).replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Average score and count of the race's ratings. */
    private static double[] score(State st, Row race) {
        List<Row> ratings = st.where("race_ratings", "race_id", race.lng("id"));
        double sum = 0;
        for (Row rt : ratings) {
            sum += rt.dbl("score");
        }
        return new double[]{ratings.isEmpty() ? 0 : StatsApi.round(sum / ratings.size()), ratings.size()};
    }

    /** A race as Race.newInstance reads it, with the viewer's plan. */
    static Row race(State st, Row race, long viewer) {
        Row out = race.pick("race_name", "race_date", "place", "race_host", "signup_date", "signup_end", "description",
                "current_status", "one_key_signup_id", "online_marathon_open", "support_analysis", "race_items");
        out.put("race_id", race.str("id"));
        double[] sc = score(st, race);
        out.put("average_score", sc[0]);
        out.put("rating_count", (long) sc[1]);
        Row plan = st.first("race_plans", "race_id", race.lng("id"), "uid", viewer);
        if (plan != null) {
            out.put("plan", planned(st, race, plan));
        }
        return out;
    }

    /** A plan as PlanedRaceItem reads it: the race, its date (epoch s), the days left and the plan's owner. */
    private static Row planned(State st, Row race, Row plan) {
        long remain = ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), date(race));
        return Row.of("plan_id", plan.lng("id"), "race_id", race.str("id"), "race_item_id", plan.str("race_item_id"),
                "comment", plan.text("comment"), "race_date", State.epoch(date(race)), "race_name", race.text("race_name"),
                "remain_day", String.valueOf(Math.max(0, remain)), "create_time", String.valueOf(plan.lng("time")),
                "owner", owner(st, plan.lng("uid")));
    }

    private static Row owner(State st, long uid) {
        Row o = st.brief(uid);
        return Row.of("uid", o.get("uid"), "name", o.get("name"), "icon", o.get("icon"));
    }

    /** The users who like an object, as the race owners' like_user lists. */
    private static List<Object> likeUsers(State st, long id) {
        List<Object> out = new ArrayList<>();
        for (Object o : st.likers(id)) {
            out.add(owner(st, ((Row) o).lng("uid")));
        }
        return out;
    }

    /**
     * Whether the race fits the user's race condition (setRaceCondition): its area, a race group
     * (the seed's groups name the item types they hold), the kinds of items (run, bike,
     * triathlon) and, when asked, sign-up open now. No condition: every race.
     */
    private static boolean interests(Server.Req r, Row race) {
        Row c = r.st.first("race_conditions", "uid", r.uid);
        if (c == null) {
            return true;
        }
        if (c.lng("area_id") > 0 && race.lng("area_id") != c.lng("area_id")) {
            return false;
        }
        long now = State.now();
        if (c.flag("show_signup") && !(signup(race, "signup_date") <= now && now <= signup(race, "signup_end"))) {
            return false;
        }
        java.util.Set<String> types = new java.util.HashSet<>();
        for (Object g : c.list("group_ids")) {
            Row group = r.st.byId("race_groups", (long) Row.toDouble(g));
            if (group != null) {
                for (Object t : group.list("item_types")) {
                    types.add(String.valueOf((long) Row.toDouble(t)));
                }
            }
        }
        boolean kinds = c.flag("item_run") || c.flag("item_bike") || c.flag("item_triathlon");
        for (Object o : race.list("race_items")) {
            String type = ((Row) o).text("type");
            boolean tri = type.equals("4") || type.equals("5");
            String sport = State.sport((int) Row.toDouble(type));
            boolean kind = !kinds || (c.flag("item_run") && sport.equals("run") && !tri)
                    || (c.flag("item_bike") && sport.equals("bike")) || (c.flag("item_triathlon") && tri);
            if (kind && (c.list("group_ids").isEmpty() || types.contains(type))) {
                return true;
            }
        }
        return false;
    }

    /** A race home section: {"races": [RaceModel]} of at most 10 races. */
    private static Row models(State st, List<Row> races) {
        List<Object> out = new ArrayList<>();
        for (Row race : races.subList(0, Math.min(10, races.size()))) {
            out.add(Row.of("race_id", race.str("id"), "race_name", race.text("race_name"), "race_logo", race.text("logo"),
                    "race_date", race.text("race_date"), "place", race.text("place"), "average_score", score(st, race)[0],
                    "one_key_signup_id", race.lng("one_key_signup_id")));
        }
        return Row.of("races", out);
    }

    private static List<Object> options(List<Row> rows) {
        List<Object> out = new ArrayList<>();
        for (Row o : rows) {
            out.add(Row.of("id", o.str("id"), "name", o.text("name")));
        }
        return out;
    }

    // ---- training plans ----

    /**
     * The VDOT of the entered result (grade_type's distance in grade's "HH:MM:SS"), else the
     * user's from their runs (30 for a user without runs).
     */
    private static double vdot(Server.Req r) {
        String[] hms = r.text("grade").split(":");
        double min = hms.length == 3 ? Row.toDouble(hms[0]) * 60 + Row.toDouble(hms[1]) + Row.toDouble(hms[2]) / 60 : 0;
        if (min > 0 && r.num("grade_type") >= 0 && r.num("grade_type") < GRADE_KM.length) {
            return StatsApi.vdot(GRADE_KM[r.num("grade_type")], min);
        }
        double v = StatsApi.vo2max(r.st.recordsOf(r.uid));
        return v > 0 ? v : 30;
    }

    /** The pace (m:ss per km) at a share of the VDOT. */
    private static String pace(double vdot, double share) {
        long sec = StatsApi.paceAt(vdot, share);
        return String.format("%d:%02d", sec / 60, sec % 60);
    }

    private static final class Plan {
        int target;
        double vdot;
        LocalDate end;
        List<DayOfWeek> days = new ArrayList<>();
        long estimate;
    }

    /** Reads and checks the fields of a training plan request. */
    private static Plan plan(Server.Req r) {
        Plan p = new Plan();
        p.target = r.num("target_type");
        if (p.target < 0 || p.target >= TARGET_KM.length) {
            throw new Server.Fail("target_type must be 0 to 3");
        }
        try {
            p.end = LocalDate.parse(r.need("end_date").replace('/', '-'));
        } catch (java.time.format.DateTimeParseException e) {
            throw new Server.Fail("end_date must be yyyy-MM-dd");
        }
        if (!p.end.isAfter(LocalDate.now(ZoneOffset.UTC))) {
            throw new Server.Fail("end_date must be in the future");
        }
        Object days = Json.tryParse(r.need("training_days"));
        if (days instanceof List) {
            for (Object d : (List<?>) days) {
                int n = (int) Row.toDouble(d);
                if (n >= 0 && n <= 7) {
                    p.days.add(DayOfWeek.of(n == 0 ? 7 : n));
                }
            }
        }
        if (p.days.isEmpty()) {
            throw new Server.Fail("Choose at least one training day");
        }
        p.vdot = vdot(r);
        long weeks = ChronoUnit.WEEKS.between(LocalDate.now(ZoneOffset.UTC), p.end);
        // about 1% better every four weeks of training, at most 8%
        double better = Math.min(0.08, weeks / 4.0 * 0.01 * Math.min(1, p.days.size() / 3.0));
        p.estimate = Math.round(StatsApi.estimate(p.vdot, TARGET_KM[p.target]) * (1 - better));
        return p;
    }

    /** One training day: easy runs early, tempo and intervals later, a short taper and the race. */
    private static Row workout(long id, Plan p, LocalDate day, long week, long weeks, boolean raceDay) {
        double share = (double) week / weeks;
        String phase = raceDay ? "race" : share < 0.4 ? "base" : share < 0.8 ? "build" : share < 0.95 ? "peak" : "taper";
        int phaseNo = raceDay ? 5 : share < 0.4 ? 1 : share < 0.8 ? 2 : share < 0.95 ? 3 : 4;
        String[] kinds = {"Easy run", "Tempo run", "Intervals", "Long run"};
        int kind = raceDay ? -1 : (phaseNo == 1 || day.getDayOfWeek().getValue() % 3 == 0) ? (day.getDayOfWeek() == p.days.get(p.days.size() - 1) ? 3 : 0)
                : day.getDayOfWeek().getValue() % 2 == 0 ? 1 : 2;
        String[] paces = {pace(p.vdot, 0.70), pace(p.vdot, 0.86), pace(p.vdot, 0.98), pace(p.vdot, 0.72)};
        int mins = raceDay ? (int) (p.estimate / 60) : kind == 3 ? 60 + (int) (30 * share) : kind == 2 ? 45 : phaseNo == 4 ? 25 : 40;
        String name = raceDay ? "Race day" : kinds[kind];
        // the detail screen's pace codes: e(asy), t(empo), i(nterval); d shows no pace
        String intensity = raceDay ? "d" : new String[]{"e", "t", "i", "e"}[kind];
        Row session = Row.of("name", name, "intensity", intensity,
                "description", raceDay ? "Race " + TARGET_KM[p.target] + " km, goal " + StatsApi.clock(p.estimate)
                        : name + " at " + paces[kind] + " per km", "url", "", "duration", mins + ":00",
                "rep", kind == 2 ? "5" : "1", "rest", kind == 2 ? "2:00" : "", "part", "main", "img", "",
                "youtube_key", "", "kg", "0", "times", "0", "secs", mins * 60);
        // race_type_id 2: a run (TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum)
        return Row.of("workout_id", id, "phase", phaseNo, "week", week, "date", day.toString(),
                "race_type_id", 2, "description", phase + " phase: " + name, "mins", mins, "purpose", phase,
                "sessions", List.of(session));
    }
}
