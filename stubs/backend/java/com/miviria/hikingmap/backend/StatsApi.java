/*
 * Part of the stand-in for the app's backend (see Server): the figures worked out from a user's
 * records: statistics, summaries by month and year, personal bests, consecutive days, weekly
 * reviews, fitness and training load, and the counts on the home page.
 */
package com.miviria.hikingmap.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StatsApi {
    private StatsApi() {
    }

    /** Personal best types (SportBest): 1-3 longest run/bike/swim km, 4-6 their longest times, 7-10 fastest runs. */
    private static final String[] BEST_SPORT = {"", "run", "bike", "swim", "run", "bike", "swim", "run", "run", "run", "run"};
    private static final double[] FASTEST_KM = {5, 10, 21.0975, 42.195};

    static void register(Server s) {
        s.api("getUserStatistics.php", r -> {
            List<Row> recs = r.st.recordsOf(r.uid);
            return Row.of("race_records_no", races(recs), "total_time", State.time(recs), "record_count", recs.size(),
                    "dist_run", State.dist(recs, "run"), "dist_bike", State.dist(recs, "bike"),
                    "dist_swim", State.dist(recs, "swim"), "total_distance", State.dist(recs, null));
        });
        s.api("getPersonalSummary.php", r -> {
            List<Row> recs = r.st.recordsOf(r.who());
            return Row.of("dist_run", State.dist(recs, "run"), "dist_bike", State.dist(recs, "bike"),
                    "dist_swim", State.dist(recs, "swim"), "sport_count", recs.size(), "total_time", State.time(recs),
                    "race_records_no", races(recs));
        });
        s.api("getSportSummary.php", r -> summaryInfo(r));
        s.api("getConsecutiveSport.php", r -> Row.of("consecutive_sport_days", currentStreak(r.st.recordsOf(r.who()))));
        s.api("getConsecutiveSportNew.php", r -> {
            Object[] st = State.streak(r.st.recordsOf(r.who()));
            return Row.of("duration_days", st[0], "consecutive_start", State.epoch((LocalDate) st[1]),
                    "consecutive_end", State.epoch((LocalDate) st[2]));
        });
        s.api("getRacesShoesFriendsCount.php", r -> {
            long who = r.who();
            return Row.of("race_count", races(r.st.recordsOf(who)), "shoes_count", r.st.where("shoes", "uid", who).size(),
                    "friend_count", r.st.following(who).size(), "bike_count", r.st.where("bikes", "uid", who).size());
        });
        s.api("getBestRaces.php", r -> {
            long who = r.who();
            List<Object> list = new ArrayList<>();
            String[][] kinds = {{"fastest_5k", "7"}, {"fastest_10k", "8"}, {"pb_half_marathon", "9"}, {"pb_marathon", "10"}};
            for (String[] k : kinds) {
                Row b = best(r.st.recordsOf(who), k[1]);
                if (b != null) {
                    list.add(Row.of("type", k[0], "value", clock(b.lng("value")), "icon", r.st.url("/img/best-" + k[0] + ".png")));
                }
            }
            Row far = null;
            Row longest = null;
            for (Row rec : r.st.recordsOf(who)) {
                far = far == null || rec.dbl("distance") > far.dbl("distance") ? rec : far;
                longest = longest == null || rec.lng("time_interval") > longest.lng("time_interval") ? rec : longest;
            }
            if (far != null) {
                list.add(Row.of("type", "max_distance", "value", String.format("%.2f km", far.dbl("distance"))));
                list.add(Row.of("type", "longest_time", "value", clock(longest.lng("time_interval"))));
            }
            return Row.of("best_races", list);
        });
        s.api("getPersonalBest.php", r -> {
            List<Row> recs = r.st.recordsOf(r.who());
            List<Object> bests = new ArrayList<>();
            for (int t = 1; t <= 10; t++) {
                Row b = best(recs, String.valueOf(t));
                if (b != null) {
                    bests.add(Row.of("type", String.valueOf(t), "value", b.get("value"), "record_id", b.get("rid")));
                }
            }
            return Row.of("bests", bests);
        });
        s.api("getPersonalBestDetail.php", r -> {
            String type = r.need("type");
            int t = Integer.parseInt(type.replaceAll("\\D", "0"));
            if (t < 1 || t > 10) {
                throw new Server.Fail("unknown type " + type);
            }
            List<Row> recs = r.st.recordsOf(r.who());
            List<Row> scored = new ArrayList<>();
            for (Row rec : recs) {
                Row b = best(List.of(rec), type);
                if (b != null) {
                    scored.add(b);
                }
            }
            boolean lower = t >= 7;
            scored.sort(Comparator.comparingDouble(b -> lower ? b.dbl("value") : -b.dbl("value")));
            List<Object> top = new ArrayList<>();
            for (Row b : scored.subList(0, Math.min(10, scored.size()))) {
                top.add(Row.of("record_id", b.get("rid"), "value", b.get("value"), "date", b.get("utc")));
            }
            List<Object> monthly = new ArrayList<>();
            int year = LocalDate.now(ZoneOffset.UTC).getYear();
            for (int m = 1; m <= 12; m++) {
                LocalDate from = LocalDate.of(year, m, 1);
                List<Row> month = new ArrayList<>();
                for (Row rec : recs) {
                    if (!State.day(rec).isBefore(from) && State.day(rec).isBefore(from.plusMonths(1))) {
                        month.add(rec);
                    }
                }
                Row b = best(month, type);
                Row point = Row.of("month", m, "time", b != null && t >= 4 ? b.lng("value") : 0);
                if (t <= 3) {
                    point.put("dist", b == null ? 0 : b.dbl("value"));
                }
                monthly.add(point);
            }
            return Row.of("records", top, "monthly", monthly);
        });
        s.api("getYearSummary.php", r -> {
            long who = r.who();
            int year = r.has("year") ? r.num("year") : LocalDate.now(ZoneOffset.UTC).getYear();
            LocalDate from = LocalDate.of(year, 1, 1);
            List<Row> recs = r.st.recordsOf(who, State.epoch(from), State.epoch(from.plusYears(1)));
            Row summary = yearDetail(r.st, recs);
            Row monthly = new Row();
            for (String key : new String[]{"total_run", "total_days", "longest_run_dist", "longest_run_time", "fastest_5k", "fastest_10k"}) {
                List<Object> points = new ArrayList<>();
                for (int m = 1; m <= 12; m++) {
                    List<Row> month = new ArrayList<>();
                    for (Row rec : recs) {
                        if (State.day(rec).getMonthValue() == m) {
                            month.add(rec);
                        }
                    }
                    Object v = yearDetail(r.st, month).get(key);
                    points.add(Row.of("month", m, "value", v instanceof Row ? ((Row) v).get("value") : v == null ? 0 : v));
                }
                monthly.put(key, points);
            }
            return Row.of("uid", who, "year", year, "summary", summary, "monthly", monthly);
        });
        s.api("getSummaryInfoByUid.php", r -> summaryInfo(r));
        s.api("getRecordSummary.php", r -> {
            List<Object> months = new ArrayList<>();
            for (Row m : byMonth(r.st.recordsOf(r.who()))) {
                months.add(Row.of("yearMonth", String.format("%d-%02d", m.num("year"), m.num("month")),
                        "runDist", m.get("runDist"), "bikeDist", m.get("bikeDist"), "sportCount", m.get("sportCount")));
            }
            return Row.of("recordSummary", months);
        });
        s.api("getRecordSummaryNew.php", r -> {
            List<Row> recs = r.st.recordsOf(r.who());
            List<Row> months = byMonth(recs);
            List<Object> years = new ArrayList<>();
            for (Row m : months) {
                Row y = null;
                for (Object o : years) {
                    if (((Row) o).num("year") == m.num("year")) {
                        y = (Row) o;
                    }
                }
                if (y == null) {
                    y = Row.of("year", m.num("year"), "month", 0, "runDist", 0.0, "bikeDist", 0.0, "swimDist", 0.0,
                            "sportCount", 0, "monthlyArray", new ArrayList<>());
                    years.add(y);
                }
                for (String k : new String[]{"runDist", "bikeDist", "swimDist"}) {
                    y.put(k, Math.round((y.dbl(k) + m.dbl(k)) * 1000) / 1000.0);
                }
                y.put("sportCount", y.num("sportCount") + m.num("sportCount"));
                y.list("monthlyArray").add(m);
            }
            Row all = Row.of("year", 0, "month", 0, "runDist", State.dist(recs, "run"), "bikeDist", State.dist(recs, "bike"),
                    "swimDist", State.dist(recs, "swim"), "sportCount", recs.size());
            return Row.of("summary_all", all, "summary_year", years);
        });
        s.api("getLastWeekReport.php", r -> {
            LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            long lastStart = State.epoch(monday.minusWeeks(1));
            long lastEnd = State.epoch(monday);
            Row last = period(r.st, r.uid, lastStart, lastEnd);
            Row before = period(r.st, r.uid, lastStart - 7 * 86400, lastStart);
            Row data = Row.of("last_week", last, "compare_week", before);
            percentages(data, last, before);
            return Row.of("data", data);
        });
        s.api("getReviewPeriod.php", r -> {
            long from = AccountApi.seconds(r.needId("start_time"));
            long to = AccountApi.seconds(r.needId("end_time"));
            long cFrom = AccountApi.seconds(r.lng("compare_start_time"));
            long cTo = AccountApi.seconds(r.lng("compare_end_time"));
            Row review = period(r.st, r.uid, from, to);
            Row compare = period(r.st, r.uid, cFrom, cTo);
            Row out = Row.of("review_data", review, "compare_data", compare);
            percentages(out, review, compare);
            return out;
        });

        // ---- fitness and training load, from the records' time and pace ----
        s.api("getUserSportMode.php", r -> gomoreStatus(r.st, r.uid, null).with("mode", r.user.num("sport_mode")));
        s.api("getGomoreStatus.php", r -> gomoreStatus(r.st, r.uid, r.has("workout_type") ? r.f("workout_type") : null));
        s.api("getGomoreData.php", r -> {
            Row rec = r.st.need("records", r.needId("rid"), "record");
            double load = load(rec);
            return Row.of("data", Row.of("time_seconds_recovery", (long) (load * 600),
                    "vo2max", String.valueOf(vo2max(List.of(rec))),
                    "training_effect_stamina", String.valueOf(Math.min(5.0, Math.round(load * 10) / 10.0)),
                    "training_effect_aerobic", String.valueOf(Math.min(5.0, Math.round(load * 8) / 10.0)),
                    "training_effect_anaerobic", String.valueOf(Math.min(5.0, Math.round(load * 4) / 10.0))));
        });
        s.api("getGomoreTrainingLoad.php", r -> {
            List<Object> days = new ArrayList<>();
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            double legacy = 0;
            for (int d = 9; d >= 0; d--) {
                LocalDate day = today.minusDays(d);
                double work = 0;
                for (Row rec : r.st.recordsOf(r.uid, State.epoch(day), State.epoch(day.plusDays(1)))) {
                    work += load(rec);
                }
                legacy = legacy * 0.85 + work;
                days.add(Row.of("time", day.toString(), "work_load_stamina", round(work), "legacy_load_stamina", round(legacy)));
            }
            Row lastDay = (Row) days.get(days.size() - 1);
            return Row.of("data", Row.of("training_load", days, "work_load_stamina", lastDay.get("work_load_stamina"),
                    "legacy_load_stamina", lastDay.get("legacy_load_stamina")));
        });
        s.api("getGomoreSummary.php", r -> {
            List<Row> recs = r.st.recordsOf(r.uid);
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            List<Object> vo2 = new ArrayList<>(), stamina = new ArrayList<>(), lthr = new ArrayList<>(), ltsp = new ArrayList<>();
            for (int w = 0; w < 8; w++) {
                List<Row> upTo = r.st.recordsOf(r.uid, 0, State.epoch(today.minusWeeks(w).plusDays(1)));
                double v = vo2max(upTo);
                vo2.add(v);
                stamina.add((int) Math.min(100, v * 1.2));
                lthr.add((int) (r.user.num("max_heart_rate") * 0.88));
                ltsp.add(v > 0 ? paceAt(v, 0.86) : 0);
            }
            double v = vo2max(recs);
            double before = vo2max(r.st.recordsOf(r.uid, 0, State.epoch(today.minusWeeks(4))));
            return Row.of("data", List.of(Row.of("summary_vo2max", vo2, "summary_stamina_level", stamina,
                            "summary_lthr2", lthr, "summary_ltsp2", ltsp)),
                    "training_status", v > before + 0.5 ? 1 : v < before - 0.5 ? -1 : 0,
                    "10km_est_time", estimate(v, 10), "21km_est_time", estimate(v, 21.0975), "42km_est_time", estimate(v, 42.195));
        });
        s.api("getFitnessTss.php", r -> {
            long who = r.who("view_uid");
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            List<Object> fitness = new ArrayList<>(), weeks = new ArrayList<>();
            double fit = 0;
            for (int d = 59; d >= 0; d--) {
                LocalDate day = today.minusDays(d);
                double tss = 0;
                for (Row rec : r.st.recordsOf(who, State.epoch(day), State.epoch(day.plusDays(1)))) {
                    tss += load(rec) * 25;
                }
                fit += (tss - fit) / 42;
                fitness.add(Row.of("ymd", day.toString(), "ymd_id", day.toString().replace("-", ""), "fitness", round(fit)));
                if (day.getDayOfWeek() == DayOfWeek.SUNDAY || d == 0) {
                    double week = 0;
                    for (Row rec : r.st.recordsOf(who, State.epoch(day.minusDays(6)), State.epoch(day.plusDays(1)))) {
                        week += load(rec) * 25;
                    }
                    weeks.add(Row.of("ymd", day.toString().replace("-", ""), "week_tss", String.valueOf(round(week))));
                }
            }
            Row lastWeek = (Row) weeks.get(weeks.size() - 1);
            Row tips = Row.of("top", "Fitness grows with steady training.", "fitness", "Fitness index " + round(fit),
                    "week_tss", "This week's training score " + lastWeek.text("week_tss"), "bottom", "Rest well after hard weeks.");
            return Row.of("fitness_run", String.valueOf(round(fit)), "week_tss_run", lastWeek.text("week_tss"),
                    "data", Row.of("tips", tips, "fitness", fitness, "week_tss", weeks));
        });
    }

    /** The summary of the asked user's records as SummaryInfo reads it. */
    private static Row summaryInfo(Server.Req r) {
        List<Row> recs = r.st.recordsOf(r.who());
        long likes = 0, comments = 0;
        for (Row rec : recs) {
            likes += r.st.where("likes", "target_id", rec.lng("id")).size();
            comments += r.st.where("comments", "target_id", rec.lng("id")).size();
        }
        Row out = Row.of("sport_count", recs.size(), "sport_time", State.time(recs) / 3600,
                "dist_run", State.dist(recs, "run"), "dist_bike", State.dist(recs, "bike"),
                "dist_swim", State.dist(recs, "swim"), "total_like", likes, "total_comment", comments);
        String[] keys = {"", "longest_run_distance", "longest_ride_distance", "longest_swim_distance",
                "longest_run_time", "longest_ride_time", "longest_swim_time"};
        for (int t = 1; t <= 6; t++) {
            Row b = best(recs, String.valueOf(t));
            out.put(keys[t], b == null ? 0 : b.get("value"));
        }
        String[] fast = {"speed_fastest_5k", "speed_fastest_10k", "speed_fastest_21k", "speed_fastest_42k"};
        for (int k = 0; k < 4; k++) {
            Row b = best(recs, String.valueOf(7 + k));
            // km/h over the distance
            out.put(fast[k], b == null ? 0 : Math.round(FASTEST_KM[k] / (b.dbl("value") / 3600.0) * 100) / 100.0);
        }
        return out;
    }

    /** Days in a row with a record, up to today (or yesterday when today has none yet). */
    static int currentStreak(List<Row> recs) {
        java.util.Set<LocalDate> days = State.days(recs);
        LocalDate d = LocalDate.now(ZoneOffset.UTC);
        if (!days.contains(d)) {
            d = d.minusDays(1);
        }
        int n = 0;
        while (days.contains(d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    /**
     * The best of one type among the records: {value, rid, utc}, or null when none counts.
     * Fastest times take a run of at least the distance at its average pace (or its official
     * time when it was a race of that distance).
     */
    static Row best(List<Row> recs, String type) {
        int t = Integer.parseInt(type);
        Row best = null;
        for (Row rec : recs) {
            if (!BEST_SPORT[t].equals(State.sport(rec)) || rec.dbl("distance") <= 0) {
                continue;
            }
            double v;
            if (t <= 3) {
                v = rec.dbl("distance");
            } else if (t <= 6) {
                v = rec.lng("time_interval");
            } else {
                double km = FASTEST_KM[t - 7];
                if (rec.dbl("distance") < km - 0.05 || rec.lng("time_interval") <= 0) {
                    continue;
                }
                boolean race = rec.flag("is_race") && rec.lng("race_official_time") > 0 && rec.dbl("distance") < km * 1.05;
                v = Math.round(race ? rec.lng("race_official_time") : rec.lng("time_interval") * km / rec.dbl("distance"));
            }
            boolean better = best == null || (t >= 7 ? v < best.dbl("value") : v > best.dbl("value"));
            if (better) {
                best = Row.of("value", t <= 3 ? (Object) v : (Object) (long) v, "rid", rec.lng("id"), "utc", State.start(rec));
            }
        }
        return best;
    }

    /** The year summary's figures for a set of records. */
    private static Row yearDetail(State st, List<Row> recs) {
        long likes = 0, comments = 0, cal = 0;
        for (Row rec : recs) {
            likes += st.where("likes", "target_id", rec.lng("id")).size();
            comments += st.where("comments", "target_id", rec.lng("id")).size();
            cal += (long) st.calories(rec);
        }
        Row d = Row.of("total_run", State.dist(recs, "run"), "total_bike", State.dist(recs, "bike"),
                "total_swim", State.dist(recs, "swim"), "total_days", State.days(recs).size(), "total_count", recs.size(),
                "total_time", State.time(recs), "total_cal", cal, "total_like", likes, "total_comment", comments);
        String[] keys = {"", "longest_run_dist", "longest_bike_dist", "longest_swim_dist", "longest_run_time",
                "longest_bike_time", "longest_swim_time", "fastest_5k", "fastest_10k", "fastest_21k", "fastest_42k"};
        for (int t = 1; t <= 10; t++) {
            Row b = best(recs, String.valueOf(t));
            if (b != null) {
                d.put(keys[t], b);
            }
        }
        return d;
    }

    /** The records' totals per month, oldest first: {year, month, runDist, bikeDist, swimDist, sportCount, names}. */
    private static List<Row> byMonth(List<Row> recs) {
        List<Row> out = new ArrayList<>();
        List<Row> sorted = new ArrayList<>(recs);
        sorted.sort(Comparator.comparingLong(State::start));
        for (Row rec : sorted) {
            LocalDate d = State.day(rec);
            Row m = out.isEmpty() ? null : out.get(out.size() - 1);
            if (m == null || m.num("year") != d.getYear() || m.num("month") != d.getMonthValue()) {
                m = Row.of("year", d.getYear(), "month", d.getMonthValue(), "runDist", 0.0, "bikeDist", 0.0,
                        "swimDist", 0.0, "sportCount", 0, "names", "");
                out.add(m);
            }
            String key = State.sport(rec) + "Dist";
            if (m.containsKey(key)) {
                m.put(key, Math.round((m.dbl(key) + rec.dbl("distance")) * 1000) / 1000.0);
            }
            m.put("sportCount", m.num("sportCount") + 1);
            if (rec.flag("is_race") && !rec.text("race_name").isEmpty()) {
                m.put("names", m.text("names").isEmpty() ? rec.text("race_name") : m.text("names") + "," + rec.text("race_name"));
            }
        }
        return out;
    }

    /** The weekly review figures of the user's records within [from, to). */
    private static Row period(State st, long uid, long from, long to) {
        List<Row> recs = st.recordsOf(uid, from, to);
        double maxDist = 0, maxSpeed = 0;
        long maxTime = 0, cal = 0;
        for (Row rec : recs) {
            maxDist = Math.max(maxDist, rec.dbl("distance"));
            maxTime = Math.max(maxTime, rec.lng("time_interval"));
            if (rec.lng("time_interval") > 0) {
                maxSpeed = Math.max(maxSpeed, rec.dbl("distance") / (rec.lng("time_interval") / 3600.0));
            }
            cal += (long) st.calories(rec);
        }
        return Row.of("start_date", from, "end_date", to, "record_count", recs.size(),
                "workout_days", State.days(recs).size(), "total_days", (int) Math.max(0, (to - from) / 86400),
                "total_record_distance", State.dist(recs, "run"), "total_record_dist_bike", State.dist(recs, "bike"),
                "total_record_dist_swim", State.dist(recs, "swim"), "total_record_total_time", State.time(recs),
                "total_record_calories", cal, "max_record_distance", round(maxDist), "max_record_total_time", maxTime,
                "max_record_avg_speed", round(maxSpeed));
    }

    /** Adds the *_percentage change of each figure from the compared period. */
    private static void percentages(Row out, Row now, Row before) {
        for (String k : new String[]{"total_record_distance", "total_record_dist_bike", "total_record_dist_swim",
                "total_record_calories", "total_record_total_time", "max_record_distance"}) {
            double b = before.dbl(k);
            out.put(k + "_percentage", b == 0 ? (now.dbl(k) > 0 ? 100.0 : 0.0) : round((now.dbl(k) - b) / b * 100));
        }
    }

    /** A record's training load: its hours weighted by how fast it went for its sport. */
    static double load(Row rec) {
        double hours = rec.lng("time_interval") / 3600.0;
        if (hours <= 0) {
            return 0;
        }
        double speed = rec.dbl("distance") / hours;
        String sport = State.sport(rec);
        double easy = sport.equals("bike") ? 20 : sport.equals("swim") ? 2.5 : 9;
        return round(hours * Math.max(0.5, Math.min(2, speed / easy)));
    }

    /** Running workout types (races and training runs; no hikes or triathlons). */
    private static final java.util.Set<Integer> RUNS = java.util.Set.of(1, 2, 3, 6);

    /** A VO2max estimate from the fastest running pace (Daniels' formula), 0 without runs. */
    static double vo2max(List<Row> recs) {
        double best = 0;
        for (Row rec : recs) {
            double min = rec.lng("time_interval") / 60.0;
            if (!RUNS.contains(rec.num("workout_type")) || min < 10 || rec.dbl("distance") <= 0) {
                continue;
            }
            best = Math.max(best, vdot(rec.dbl("distance"), min));
        }
        return round(best);
    }

    /** The number of race records among the records. */
    private static int races(List<Row> recs) {
        int races = 0;
        for (Row rec : recs) {
            races += rec.flag("is_race") ? 1 : 0;
        }
        return races;
    }

    /** Daniels' VDOT of a run of km kilometres in min minutes. */
    static double vdot(double km, double min) {
        double v = km * 1000 / min;
        double vo2 = -4.6 + 0.182258 * v + 0.000104 * v * v;
        double pct = 0.8 + 0.1894393 * Math.exp(-0.012778 * min) + 0.2989558 * Math.exp(-0.1932605 * min);
        return vo2 / pct;
    }

    /** The pace (s per km) at a share of the VO2max: Daniels' oxygen cost solved for the speed. */
    static long paceAt(double vo2max, double share) {
        double vo2 = vo2max * share;
        double v = (-0.182258 + Math.sqrt(0.182258 * 0.182258 + 4 * 0.000104 * (vo2 + 4.6))) / (2 * 0.000104);
        return Math.round(60000 / v);
    }

    /** The time (s) a runner of this VO2max would take for the distance, 0 when unknown. */
    static long estimate(double vo2max, double km) {
        if (vo2max <= 0) {
            return 0;
        }
        for (long sec = 600; sec < 6 * 3600 * km / 10; sec += 5) {
            double min = sec / 60.0, v = km * 1000 / min;
            double vo2 = -4.6 + 0.182258 * v + 0.000104 * v * v;
            double pct = 0.8 + 0.1894393 * Math.exp(-0.012778 * min) + 0.2989558 * Math.exp(-0.1932605 * min);
            if (vo2 / pct <= vo2max) {
                return sec;
            }
        }
        return 0;
    }

    /** GomoreStatus: training load, stamina and VO2max from the records (of one sport or workout type if given). */
    private static Row gomoreStatus(State st, long uid, String workoutType) {
        List<Row> recs = new ArrayList<>();
        for (Row rec : st.recordsOf(uid)) {
            // The app asks by sport ("run" or "cycle"); a workout type id is taken too.
            String sport = "cycle".equals(workoutType) ? "bike" : workoutType;
            if (workoutType == null || sport.equals(State.sport(rec)) || workoutType.equals(rec.str("workout_type"))) {
                recs.add(rec);
            }
        }
        double legacy = 0;
        long now = State.now();
        for (Row rec : recs) {
            double days = (now - State.start(rec)) / 86400.0;
            legacy += load(rec) * Math.pow(0.85, Math.max(0, days));
        }
        double v = vo2max(recs);
        double stamina = Math.min(100, v * 1.2);
        return Row.of("legacy_load_stamina", String.valueOf(round(legacy)), "legacy_load_stamina_str",
                legacy < 1 ? "Low" : legacy < 3 ? "Moderate" : "High", "stamina_level", String.valueOf(round(stamina)),
                "stamina_level_str", stamina > 70 ? "Elite" : stamina > 50 ? "Advanced" : stamina > 30 ? "Sports fan" : "Beginner",
                "vo2max", String.valueOf(v), "vo2max_str", v > 50 ? "Excellent" : v > 40 ? "Good" : v > 0 ? "Fair" : "Unknown");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** h:mm:ss */
    static String clock(long sec) {
        return String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }
}
