/*
 * Part of the stand-in for the app's backend (see Server): follows and blocks, friend lists and
 * rankings, notifications, messages (to a user or to a club) and clubs (created and set up by the
 * app) with their members, applicants, invitations, rankings, challenges and notification settings.
 */
package com.miviria.hikingmap.backend;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialApi {
    private SocialApi() {
    }

    /** Club levels (Group): applied, invited, member, supervisor. */
    static final int APPLIED = 1, INVITED = 2, MEMBER = 3, SUPERVISOR = 10;
    /**
     * Push types a user can switch: globally (comment, follow, club invite, like, comment like,
     * message) and per club (post, comment, like, message, announce: GroupNotificationFragment's).
     */
    private static final int[] USER_TYPES = {2, 3, 4, 6, 15, 200};
    private static final int[] CLUB_TYPES = {22, 2, 6, 200, 5};
    /** Per challenge type (R.array.challenge_types): whether it races to a goal (the others rank the members). */
    private static final boolean[] CHALLENGE_GOALS = {true, true, true, true, false, false, false, false};
    /** Users a search page holds. */
    private static final int PAGE = 20;

    static void register(Server s) {
        // ---- follows and blocks ----
        s.api("followFriend.php", r -> {
            long fid = other(r, "fid");
            if (!r.st.follows(r.uid, fid)) {
                r.st.add("follows", Row.of("uid", r.uid, "fid", fid, "time", State.now()));
                r.st.notify(fid, r.uid, 3, r.st.name(r.uid) + " follows you", Row.of("id", String.valueOf(r.uid)));
            }
            return null;
        });
        s.api("unfollowFriend.php", r -> {
            r.st.remove("follows", "uid", r.uid, "fid", other(r, "fid"));
            return null;
        });
        s.api("isFollowedFriend.php", r -> Row.of("isFollowed", r.st.follows(r.uid, r.who("fid")) ? "1" : "0"));
        s.api("isFriendBlock.php", r -> Row.of("isBlock", r.st.blocks(r.uid, r.who("fid")) ? "1" : "0"));
        s.api("addUserBlock.php", r -> {
            long fid = other(r, "fid");
            if (!r.st.blocks(r.uid, fid)) {
                r.st.add("blocks", Row.of("uid", r.uid, "fid", fid, "time", State.now()));
            }
            r.st.remove("follows", "uid", r.uid, "fid", fid);
            return null;
        });
        s.api("deleteUserBlock.php", r -> {
            if (r.st.remove("blocks", "uid", r.uid, "fid", other(r, "fid")) == 0) {
                throw new Server.Fail("This user is not blocked");
            }
            return null;
        });
        s.api("searchFriendSimple.php", r -> {
            String key = r.need("search_name").toLowerCase(java.util.Locale.ROOT);
            List<Row> found = new ArrayList<>();
            for (Row u : r.st.t("users")) {
                if (u.lng("id") != r.uid && !r.st.blocks(u.lng("id"), r.uid)
                        && u.text("name").toLowerCase(java.util.Locale.ROOT).contains(key)) {
                    found.add(u);
                }
            }
            int from = Math.max(0, r.num("offset"));
            List<Object> out = new ArrayList<>();
            for (Row u : found.subList(Math.min(from, found.size()), Math.min(found.size(), from + PAGE))) {
                long fid = u.lng("id");
                Row country = r.st.byId("countries", u.lng("country_id"));
                out.add(Row.of("uid", u.str("id"), "name", u.text("name"), "isFollowed", r.st.follows(r.uid, fid) ? 1 : 0,
                        "icon", u.text("img_url"), "motto", u.text("motto"), "country_name", country == null ? "" : country.text("name"),
                        "follower_cnt", r.st.where("follows", "fid", fid).size()));
            }
            return Row.of("friends", out);
        });
        s.api("getFriendInfo.php", r -> {
            long fid = other(r, "fid");
            Row u = r.st.needUser(fid);
            return Row.of("uid", u.str("id"), "name", u.text("name"), "icon", u.text("img_url"),
                    "isFollowed", r.st.follows(r.uid, fid) ? "1" : "0",
                    "follower_cnt", r.st.where("follows", "fid", fid).size());
        });
        // The users query_uid follows, each with whether the signed-in user follows them.
        s.api("getFriendList.php", r -> {
            long q = r.who();
            r.st.needUser(q);
            long month = State.epoch(LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1));
            List<Object> out = new ArrayList<>();
            for (long fid : r.st.following(q)) {
                Row u = r.st.user(fid);
                if (u == null) {
                    continue;
                }
                Row country = r.st.byId("countries", u.lng("country_id"));
                Row city = r.st.byId("cities", u.lng("city_id"));
                List<Row> recs = r.st.recordsOf(fid), monthRecs = r.st.recordsOf(fid, month, Long.MAX_VALUE);
                out.add(Row.of("fid", u.str("id"), "name", u.text("name"), "icon", u.text("img_url"),
                        "isFollowed", r.st.follows(r.uid, fid) ? "1" : "0", "motto", u.text("motto"),
                        "country_name", country == null ? "" : country.text("name"), "city_name", city == null ? "" : city.text("name"),
                        "run_total", State.dist(recs, "run"), "bike_total", State.dist(recs, "bike"),
                        "run_month", State.dist(monthRecs, "run"), "bike_month", State.dist(monthRecs, "bike"),
                        "follower_cnt", String.valueOf(r.st.where("follows", "fid", fid).size())));
            }
            return Row.of("friends", out);
        });
        s.api("getFriendRanking.php", r -> {
            long from = State.epoch(LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
            List<Row> rows = new ArrayList<>();
            for (long u : circle(r.st, r.uid)) {
                Row b = r.st.brief(u);
                rows.add(Row.of("owner", Row.of("uid", u, "name", b.get("name"), "icon", b.get("icon")),
                        "week_distance", State.dist(r.st.recordsOf(u, from, Long.MAX_VALUE), null)));
            }
            rows.sort(Comparator.comparingDouble((Row x) -> -x.dbl("week_distance")));
            return Row.of("friend", rows);
        });
        s.api("getFriendRankingNew.php", r -> Row.of("club_rankings",
                ranking(r.st, circle(r.st, r.who()), r.text("ranking_date"), false)));

        // ---- notifications ----
        s.api("getNotifyUnreadCount.php", r -> Row.of("unread_cnt", r.st.where("notifications", "uid", r.who(), "isViewed", 0).size()));
        s.api("queryNotifyListByDate.php", r -> {
            long before = r.lng("start_time") > 0 ? AccountApi.seconds(r.lng("start_time")) : Long.MAX_VALUE;
            int limit = r.has("limit") ? Math.max(1, r.num("limit")) : 20;
            List<Row> list = new ArrayList<>();
            for (Row n : r.st.where("notifications", "uid", r.who())) {
                if (n.lng("postTime") < before) {
                    list.add(n);
                }
            }
            list.sort(Comparator.comparingLong((Row n) -> n.lng("postTime")).reversed());
            List<Object> out = new ArrayList<>();
            for (Row n : list.subList(0, Math.min(limit, list.size()))) {
                out.add(Row.of("id", n.str("id"), "uid", n.str("uid"), "type", n.num("type"), "type_str", n.text("type_str"),
                        "isViewed", n.num("isViewed"), "postTime", n.lng("postTime"), "obj", n.get("obj")));
            }
            return Row.of("notifys", out);
        });
        // Announcements of the seed's "must_read" table (uid 0: everyone), each answered once a user.
        s.api("getMustReadNotify.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row m : r.st.t("must_read")) {
                if ((m.lng("uid") == 0 || m.lng("uid") == r.uid) && r.st.first("must_read_seen", "uid", r.uid, "notify_id", m.lng("id")) == null) {
                    r.st.add("must_read_seen", Row.of("uid", r.uid, "notify_id", m.lng("id"), "time", State.now()));
                    out.add(Row.of("id", m.str("id"), "uid", String.valueOf(r.uid), "type", m.num("type"),
                            "type_str", m.text("display_msg"), "isViewed", 0, "postTime", m.lng("time"),
                            "extra", m.pick("event_type", "display_msg", "cmd_app")));
                }
            }
            return Row.of("notifys", out);
        });
        s.api("setNotifyViewed.php", r -> {
            Row n = r.st.need("notifications", r.needId("notify_id"), "notification");
            if (n.lng("uid") != r.uid) {
                throw new Server.Fail("Not your notification");
            }
            n.put("isViewed", 1);
            return null;
        });

        // ---- messages ----
        s.api("addMessage.php", r -> {
            long target = r.needId("target_id");
            long type = r.lng("receiver_type");
            int contentType = r.num("content_type");
            channelCheck(r, target, type);
            String image = null;
            Server.Part file = r.files.get("image");
            if (file != null && file.data.length > 0) {
                image = r.st.saveFile(file);
            }
            if (!r.has("content") && image == null) {
                throw new Server.Fail("content is required");
            }
            Row m = r.st.add("messages", Row.of("from_uid", r.uid, "target_id", target, "receiver_type", type,
                    "content_type", contentType, "content", r.text("content"), "image", image, "time", State.now(),
                    "read_by", new ArrayList<>(List.of(r.uid))));
            for (long to : recipients(r.st, r.uid, target, type)) {
                r.st.notify(to, r.uid, 200, r.has("content") ? r.text("content") : "[Photo]", Row.of("id", m.str("id")));
            }
            return Row.of("messages", List.of(message(r.st, m, r.uid)));
        });
        s.api("getMessage.php", r -> {
            long target = r.needId("target_id");
            long type = r.lng("receiver_type");
            channelCheck(r, target, type);
            long from = AccountApi.seconds(r.lng("start_date"));
            long to = r.lng("end_date") > 0 ? AccountApi.seconds(r.lng("end_date")) : Long.MAX_VALUE;
            List<Row> list = new ArrayList<>();
            for (Row m : channel(r.st, r.uid, target, type)) {
                if (m.lng("time") >= from && m.lng("time") <= to) {
                    list.add(m);
                }
            }
            int limit = r.lng("limit") > 0 ? r.num("limit") : list.size();
            list = list.subList(Math.max(0, list.size() - limit), list.size());
            List<Object> out = new ArrayList<>();
            for (Row m : list) {
                out.add(message(r.st, m, r.uid));
                if (!m.list("read_by").contains(r.uid)) {
                    m.list("read_by").add(r.uid);
                }
            }
            return Row.of("messages", out);
        });
        s.api("getMessageUnread.php", r -> {
            Map<String, Row> channels = new LinkedHashMap<>();
            List<Row> all = new ArrayList<>(r.st.t("messages"));
            all.sort(Comparator.comparingLong((Row m) -> m.lng("time")));
            for (Row m : all) {
                long type = m.lng("receiver_type");
                long target;
                if (type == 1) {
                    Row member = r.st.first("club_members", "club_id", m.lng("target_id"), "uid", r.uid);
                    if (member == null || member.num("level") < MEMBER) {
                        continue;
                    }
                    target = m.lng("target_id");
                } else if (m.lng("from_uid") == r.uid || m.lng("target_id") == r.uid) {
                    target = m.lng("from_uid") == r.uid ? m.lng("target_id") : m.lng("from_uid");
                } else {
                    continue;
                }
                if (m.lng("time") <= deletedAt(r.st, r.uid, target)) {
                    continue;
                }
                Row c = channels.computeIfAbsent(type + ":" + target, k -> channelRow(r.st, r.uid, target, type));
                if (!m.list("read_by").contains(r.uid)) {
                    c.put("unread", c.lng("unread") + 1);
                }
                c.put("last_msg", message(r.st, m, r.uid));
            }
            List<Object> out = new ArrayList<>();
            for (Row c : channels.values()) {
                if (r.has("full_list") || c.lng("unread") > 0) {
                    out.add(c);
                }
            }
            return Row.of("unread_list", out);
        });
        s.api("deleteMessage.php", r -> {
            long target = r.needId("target_id");
            r.st.remove("deleted_channels", "uid", r.uid, "target_id", target);
            r.st.add("deleted_channels", Row.of("uid", r.uid, "target_id", target, "time", State.now()));
            return null;
        });

        // ---- clubs ----
        // A new club with its name, permission and logo; the creator is its supervisor.
        s.api("createClub.php", r -> {
            String name = r.need("club_name");
            String permission = permission(r);
            Server.Part file = r.files.get("file");
            Row c = r.st.add("clubs", Row.of("name", name, "logo", file != null && file.data.length > 0 ? r.st.saveFile(file) : "",
                    "description", "", "permission", permission, "pw", "", "owner", r.uid, "time", State.now()));
            r.st.add("club_members", Row.of("club_id", c.lng("id"), "uid", r.uid, "level", SUPERVISOR, "time", State.now()));
            return Row.of("club_id", c.str("id"));
        });
        s.api("updateClub.php", r -> {
            Row c = needClub(r);
            supervisor(r, c);
            String name = r.need("club_name");
            String permission = permission(r);
            Server.Part file = r.files.get("file");
            c.put("name", name);
            c.put("permission", permission);
            if (file != null && file.data.length > 0) {
                c.put("logo", r.st.saveFile(file));
            }
            return null;
        });
        s.api("getClub.php", r -> Row.of("club_info", club(r.st, needClub(r), r.uid)));
        s.api("getMyClub.php", r -> {
            List<Object> mine = new ArrayList<>(), invited = new ArrayList<>();
            for (Row m : r.st.where("club_members", "uid", r.uid)) {
                Row c = r.st.byId("clubs", m.lng("club_id"));
                if (c != null && !"-10".equals(c.str("permission")) && (m.num("level") >= MEMBER || m.num("level") == INVITED)) {
                    (m.num("level") >= MEMBER ? mine : invited).add(club(r.st, c, r.uid));
                }
            }
            return Row.of("club_info", Row.of("my_club", mine, "invite_club", invited));
        });
        s.api("replyClubInvite.php", r -> {
            Row c = needClub(r);
            String reply = r.need("reply");
            if (!reply.equals("1") && !reply.equals("2")) {
                throw new Server.Fail("reply must be 1 or 2");
            }
            long who = r.uid;
            int waiting = INVITED;
            if (r.has("apply_uid")) {
                supervisor(r, c);
                who = r.lng("apply_uid");
                waiting = APPLIED;
            }
            Row m = r.st.first("club_members", "club_id", c.lng("id"), "uid", who, "level", waiting);
            if (m == null) {
                throw new Server.Fail(waiting == INVITED ? "There is no invitation to this club" : "There is no such request to join");
            }
            if (reply.equals("1")) {
                m.put("level", MEMBER);
                if (waiting == APPLIED) {
                    r.st.notify(who, r.uid, 4, "You joined " + c.text("name"), Row.of("id", c.str("id")));
                }
            } else {
                r.st.t("club_members").remove(m);
            }
            return null;
        });
        s.api("getClubInfo.php", r -> {
            Row c = needClub(r);
            return Row.of("club_id", c.str("id"), "club_name", c.text("name"), "club_member_num", String.valueOf(members(r.st, c.lng("id")).size()),
                    "club_logo", c.text("logo"), "club_description", c.text("description"),
                    "club_permission", c.text("permission"), "club_pw", c.text("pw"));
        });
        s.api("getClubMembers.php", r -> {
            Row c = needClub(r);
            List<Object> out = new ArrayList<>();
            for (Row m : r.st.where("club_members", "club_id", c.lng("id"))) {
                if (m.num("level") >= MEMBER) {
                    out.add(person(r.st, m));
                }
            }
            return Row.of("members", out);
        });
        s.api("getClubApplicant.php", r -> {
            Row c = needClub(r);
            supervisor(r, c);
            List<Object> out = new ArrayList<>();
            for (Row m : r.st.where("club_members", "club_id", c.lng("id"), "level", APPLIED)) {
                out.add(person(r.st, m).with("level_in_club", String.valueOf(APPLIED)));
            }
            return Row.of("applicants", out);
        });
        s.api("sendClubApply.php", r -> {
            Row c = needClub(r);
            Row m = r.st.first("club_members", "club_id", c.lng("id"), "uid", r.uid);
            if (m != null && m.num("level") >= MEMBER) {
                throw new Server.Fail("You are already a member");
            }
            boolean open = "10".equals(c.str("permission")) || (m != null && m.num("level") == INVITED);
            if (m == null) {
                m = r.st.add("club_members", Row.of("club_id", c.lng("id"), "uid", r.uid, "time", State.now()));
            }
            m.put("level", open ? MEMBER : APPLIED);
            return Row.of("level_in_club", m.num("level"));
        });
        s.api("leaveClub.php", r -> {
            Row c = needClub(r);
            if (r.st.remove("club_members", "club_id", c.lng("id"), "uid", r.uid) == 0) {
                throw new Server.Fail("You are not in this club");
            }
            return null;
        });
        s.api("clubKickMember.php", r -> {
            Row c = needClub(r);
            supervisor(r, c);
            long kick = r.needId("kick_uid");
            if (kick == r.uid) {
                throw new Server.Fail("You cannot remove yourself");
            }
            if (r.st.remove("club_members", "club_id", c.lng("id"), "uid", kick) == 0) {
                throw new Server.Fail("No such member");
            }
            return null;
        });
        s.api("clubInvite.php", r -> {
            Row c = needClub(r);
            Row me = r.st.first("club_members", "club_id", c.lng("id"), "uid", r.uid);
            if (me == null || me.num("level") < MEMBER) {
                throw new Server.Fail("Only members can invite");
            }
            Matcher ids = Pattern.compile("\\d+").matcher(r.need("invite_ids"));
            int n = 0;
            while (ids.find()) {
                long uid = Long.parseLong(ids.group());
                if (r.st.user(uid) == null) {
                    continue;
                }
                Row m = r.st.first("club_members", "club_id", c.lng("id"), "uid", uid);
                if (m == null) {
                    r.st.add("club_members", Row.of("club_id", c.lng("id"), "uid", uid, "level", INVITED,
                            "invited_by", r.uid, "time", State.now()));
                } else if (m.num("level") == APPLIED) {
                    m.put("level", MEMBER);
                } else {
                    continue;
                }
                r.st.notify(uid, r.uid, 4, r.st.name(r.uid) + " invites you to " + c.text("name"), Row.of("id", c.str("id")));
                n++;
            }
            if (n == 0) {
                throw new Server.Fail("Nobody new to invite");
            }
            return null;
        });
        s.api("getClubRanking.php", r -> Row.of("club_rankings",
                ranking(r.st, members(r.st, needClub(r).lng("id")), r.text("ranking_date"), r.num("ranking_type") == 1)));
        // A challenge in the club, made by one of its members; type as R.array.challenge_types.
        s.api("createChallenge.php", r -> {
            Row c = needClub(r);
            Row me = r.st.first("club_members", "club_id", c.lng("id"), "uid", r.uid);
            if (me == null || me.num("level") < MEMBER) {
                throw new Server.Fail("Only members can start a challenge");
            }
            String name = r.need("name");
            int type = (int) r.needId("type");
            if (type < 0 || type >= CHALLENGE_GOALS.length) {
                throw new Server.Fail("Unknown challenge type " + type);
            }
            double goal = r.dbl("goal_value");
            if (CHALLENGE_GOALS[type] && goal <= 0) {
                throw new Server.Fail("goal_value must be above 0");
            }
            long start = r.needId("start_date"), end = r.needId("end_date");
            if (end <= start) {
                throw new Server.Fail("The challenge must end after it starts");
            }
            long id = r.st.newId();
            r.st.add("challenges", Row.of("id", id, "club_id", c.lng("id"), "name", name, "type", type,
                    "goal_value", CHALLENGE_GOALS[type] ? goal : 0, "goal_unit", r.text("goal_unit"),
                    "start_date", start, "end_date", end, "award", r.st.url("/img/award-" + id + ".png"),
                    "description", "", "owner", r.uid, "time", State.now()));
            return Row.of("challenge_id", String.valueOf(id));
        });
        s.api("getClubChallenges.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Row ch : r.st.where("challenges", "club_id", needClub(r).lng("id"))) {
                out.add(challenge(r.st, ch, r.uid));
            }
            return Row.of("challenges", out);
        });
        s.api("getChallengeInfo.php", r -> Row.of("challenge",
                challenge(r.st, r.st.need("challenges", r.needId("challenge_id"), "challenge"), r.uid)));
        s.api("getFinishChallengers.php", r -> {
            Row ch = r.st.need("challenges", r.needId("challenge_id"), "challenge");
            // Every member, most done first: those who reached the goal, then the others.
            List<Row> done = new ArrayList<>();
            for (long uid : members(r.st, ch.lng("club_id"))) {
                Row b = r.st.brief(uid);
                done.add(Row.of("uid", uid, "name", b.get("name"), "icon", b.get("icon"), "value", progress(r.st, ch, uid)));
            }
            done.sort(Comparator.comparingDouble((Row x) -> -x.dbl("value")));
            for (int k = 0; k < done.size(); k++) {
                done.get(k).put("rank", k + 1);
            }
            return Row.of("challengers", done);
        });
        s.api("getNotifySetting.php", r -> {
            long club = r.has("club_id") ? needClub(r).lng("id") : 0;
            List<Object> out = new ArrayList<>();
            for (int type : club == 0 ? USER_TYPES : CLUB_TYPES) {
                Row set = r.st.first("notify_settings", "uid", r.uid, "club_id", club, "type", type);
                out.add(Row.of("type", type, "enable", set == null ? "1" : set.text("enable")));
            }
            return Row.of("settings", out);
        });
        s.api("setNotifySetting.php", r -> {
            long club = r.has("club_id") ? needClub(r).lng("id") : 0;
            long type = r.needId("type");
            String enable = "0".equals(r.need("enable")) || "false".equals(r.f("enable")) ? "0" : "1";
            r.st.remove("notify_settings", "uid", r.uid, "club_id", club, "type", type);
            r.st.add("notify_settings", Row.of("uid", r.uid, "club_id", club, "type", type, "enable", enable));
            return null;
        });
    }

    /** Another existing user named by the field (not the signed-in one). */
    private static long other(Server.Req r, String field) {
        long id = r.needId(field);
        r.st.needUser(id);
        if (id == r.uid) {
            throw new Server.Fail("That is you");
        }
        return id;
    }

    /** The user and the users they follow. */
    private static List<Long> circle(State st, long uid) {
        List<Long> out = new ArrayList<>();
        out.add(uid);
        out.addAll(st.following(uid));
        return out;
    }

    /**
     * Ranking of the users over a period: ranking_date yyyyMMdd ranks that week, yyyyMM that
     * month, yyyy that year, anything else all time. By distance, or by longest run of days.
     */
    static List<Object> ranking(State st, List<Long> uids, String date, boolean consecutive) {
        long from = 0, to = Long.MAX_VALUE, prevFrom = 0, prevTo = 0;
        String d = date == null ? "" : date.trim();
        // The app asks with MwPref's codes: 1 this month, 2 last month, 3 this week, 4 last week.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        switch (d) {
            case "1":
                d = today.format(DateTimeFormatter.ofPattern("yyyyMM"));
                break;
            case "2":
                d = today.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
                break;
            case "3":
                d = monday.format(DateTimeFormatter.BASIC_ISO_DATE);
                break;
            case "4":
                d = monday.minusWeeks(1).format(DateTimeFormatter.BASIC_ISO_DATE);
                break;
            default:
                break;
        }
        try {
            if (d.matches("\\d{8}")) {
                LocalDate day = LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(6)));
                from = State.epoch(day);
                to = State.epoch(day.plusDays(7));
                prevFrom = State.epoch(day.minusDays(7));
                prevTo = from;
            } else if (d.matches("\\d{6}")) {
                LocalDate day = LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4)), 1);
                from = State.epoch(day);
                to = State.epoch(day.plusMonths(1));
                prevFrom = State.epoch(day.minusMonths(1));
                prevTo = from;
            } else if (d.matches("\\d{4}")) {
                LocalDate day = LocalDate.of(Integer.parseInt(d), 1, 1);
                from = State.epoch(day);
                to = State.epoch(day.plusYears(1));
                prevFrom = State.epoch(day.minusYears(1));
                prevTo = from;
            }
        } catch (RuntimeException e) {
            from = 0;
        }
        List<Row> rows = new ArrayList<>();
        List<Row> prev = new ArrayList<>();
        for (long uid : uids) {
            List<Row> recs = st.recordsOf(uid, from, to);
            Row b = st.brief(uid);
            Object[] streak = State.streak(recs);
            Row best = recs.isEmpty() ? null : recs.stream().max(Comparator.comparingDouble(x -> x.dbl("distance"))).get();
            rows.add(Row.of("uid", uid, "user_name", b.get("name"), "user_icon", b.get("icon"),
                    "dist", State.dist(recs, null), "duration_days", streak[0], "total_time", StatsApi.clock(State.time(recs)),
                    "record_id", best == null ? 0 : best.lng("id")));
            List<Row> before = st.recordsOf(uid, prevFrom, prevTo);
            prev.add(Row.of("uid", uid, "v", consecutive ? (double) (int) State.streak(before)[0] : State.dist(before, null)));
        }
        Comparator<Row> order = Comparator.comparingDouble((Row x) -> -(consecutive ? x.dbl("duration_days") : x.dbl("dist")));
        rows.sort(order);
        prev.sort(Comparator.comparingDouble((Row x) -> -x.dbl("v")));
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < rows.size(); k++) {
            Row row = rows.get(k);
            row.put("ranking", k + 1);
            int before = 0;
            for (int j = 0; j < prev.size(); j++) {
                if (prev.get(j).lng("uid") == row.lng("uid")) {
                    before = j + 1;
                }
            }
            row.put("previous_ranking", prevTo == 0 ? k + 1 : before);
            out.add(row);
        }
        return out;
    }

    // ---- messages ----

    private static void channelCheck(Server.Req r, long target, long type) {
        if (type == 1) {
            Row m = r.st.first("club_members", "club_id", target, "uid", r.uid);
            if (r.st.byId("clubs", target) == null || m == null || m.num("level") < MEMBER) {
                throw new Server.Fail("You are not a member of this club");
            }
        } else {
            r.st.needUser(target);
            if (r.st.blocks(target, r.uid)) {
                throw new Server.Fail("This user does not take your messages");
            }
        }
    }

    /** The messages of a channel seen by the user, oldest first, without those deleted by them. */
    private static List<Row> channel(State st, long uid, long target, long type) {
        long deleted = deletedAt(st, uid, target);
        List<Row> out = new ArrayList<>();
        for (Row m : st.where("messages", "receiver_type", type)) {
            boolean in = type == 1 ? m.lng("target_id") == target
                    : (m.lng("from_uid") == uid && m.lng("target_id") == target) || (m.lng("from_uid") == target && m.lng("target_id") == uid);
            if (in && m.lng("time") > deleted) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong((Row m) -> m.lng("time")).thenComparingLong(m -> m.lng("id")));
        return out;
    }

    private static long deletedAt(State st, long uid, long target) {
        Row d = st.first("deleted_channels", "uid", uid, "target_id", target);
        return d == null ? -1 : d.lng("time");
    }

    private static List<Long> recipients(State st, long from, long target, long type) {
        if (type != 1) {
            return List.of(target);
        }
        List<Long> out = members(st, target);
        out.remove(from);
        return out;
    }

    private static Row message(State st, Row m, long viewer) {
        Row b = st.brief(m.lng("from_uid"));
        boolean read = m.list("read_by").size() > 1;
        return Row.of("user_id", m.lng("from_uid"), "name", b.get("name"), "img_url", b.get("icon"),
                "content", m.text("content"), "content_type", m.num("content_type"), "image", m.get("image"),
                "thumbnail", m.get("image"), "create_time", m.lng("time"), "status", read ? 1 : 0);
    }

    private static Row channelRow(State st, long uid, long target, long type) {
        if (type == 1) {
            Row c = st.byId("clubs", target);
            return Row.of("target_id", target, "receiver_type", type, "name", c.text("name"), "logo", c.text("logo"),
                    "unread", 0, "count", members(st, target).size());
        }
        Row b = st.brief(target);
        return Row.of("target_id", target, "receiver_type", type, "name", b.get("name"), "logo", b.get("icon"),
                "unread", 0, "count", 2);
    }

    // ---- clubs ----

    private static Row needClub(Server.Req r) {
        Row c = r.st.need("clubs", r.needId("club_id"), "club");
        if ("-10".equals(c.str("permission"))) {
            throw new Server.Fail("This club was closed");
        }
        return c;
    }

    /** The club_permission field: "10" public or "0" closed. */
    private static String permission(Server.Req r) {
        String p = r.need("club_permission");
        if (!p.equals("10") && !p.equals("0")) {
            throw new Server.Fail("club_permission must be 10 or 0");
        }
        return p;
    }

    private static void supervisor(Server.Req r, Row club) {
        Row me = r.st.first("club_members", "club_id", club.lng("id"), "uid", r.uid);
        if (me == null || me.num("level") != SUPERVISOR) {
            throw new Server.Fail("Only the club's supervisor can do this");
        }
    }

    /** The club's members (including supervisors). */
    static List<Long> members(State st, long clubId) {
        List<Long> out = new ArrayList<>();
        for (Row m : st.where("club_members", "club_id", clubId)) {
            if (m.num("level") >= MEMBER) {
                out.add(m.lng("uid"));
            }
        }
        return out;
    }

    private static Row person(State st, Row member) {
        Row b = st.brief(member.lng("uid"));
        return Row.of("user_id", b.get("uid"), "name", b.get("name"), "icon", b.get("icon"), "level_in_club", member.num("level"));
    }

    /**
     * A club as Group.newInstance reads it, for the viewer. club_pw is null for a club without a
     * password: GroupInfoView asks for a password whenever it is present.
     */
    static Row club(State st, Row c, long viewer) {
        long id = c.lng("id");
        Row me = st.first("club_members", "club_id", id, "uid", viewer);
        double dist = 0;
        for (long uid : members(st, id)) {
            dist += State.dist(st.recordsOf(uid), null);
        }
        return Row.of("club_id", c.str("id"), "club_name", c.text("name"), "club_member_num", members(st, id).size(),
                "club_comment_num", st.where("club_posts", "club_id", id).size(), "club_permission", c.text("permission"),
                "level_in_club", me == null ? 0 : me.num("level"), "club_logo", c.text("logo"),
                "club_total_distance", (long) dist, "club_pw", c.text("pw").isEmpty() ? null : c.text("pw"), "club_description", c.text("description"),
                "child_number", st.where("clubs", "parent_id", id).size());
    }

    /**
     * A challenge as ChallengeInfo reads it, with the viewer's progress; a distance reached
     * together (type 0) shows the club's total.
     */
    private static Row challenge(State st, Row ch, long viewer) {
        long now = State.now();
        int status = now < ch.lng("start_date") ? 0 : now > ch.lng("end_date") ? 2 : 1;
        double current = 0;
        if (ch.num("type") == 0) {
            for (long uid : members(st, ch.lng("club_id"))) {
                current += progress(st, ch, uid);
            }
            current = StatsApi.round(current);
        } else {
            current = progress(st, ch, viewer);
        }
        return Row.of("challenge_id", ch.str("id"), "name", ch.text("name"), "status", status, "type", ch.num("type"),
                "goal_value", ch.dbl("goal_value"), "goal_unit", ch.text("goal_unit"), "start_date", ch.lng("start_date"),
                "end_date", ch.lng("end_date"), "current_value", current, "award", ch.text("award"),
                "description", ch.text("description"), "is_participate", members(st, ch.lng("club_id")).contains(viewer) ? 1 : 0);
    }

    /**
     * A user's progress in a challenge between its dates, by type (R.array.challenge_types): 0 km
     * in any sport, 1 and 4 km run, 2 and 5 days with a record, 3 and 6 workouts, 7 kg lost (the
     * last weight before the start, or the first within, less the last within).
     */
    static double progress(State st, Row ch, long uid) {
        long from = ch.lng("start_date"), to = ch.lng("end_date");
        List<Row> recs = st.recordsOf(uid, from, to + 1);
        switch (ch.num("type")) {
            case 1:
            case 4:
                return State.dist(recs, "run");
            case 2:
            case 5:
                return State.days(recs).size();
            case 3:
            case 6:
                return recs.size();
            case 7:
                List<Row> weights = st.where("weights", "uid", uid);
                weights.sort(Comparator.comparingLong((Row w) -> w.lng("time")));
                Row before = null, last = null;
                for (Row w : weights) {
                    if (w.lng("time") <= from || (before == null && w.lng("time") <= to)) {
                        before = w;
                    }
                    if (w.lng("time") <= to) {
                        last = w;
                    }
                }
                return before == null || last == null ? 0 : StatsApi.round(Math.max(0, before.dbl("weight") - last.dbl("weight")));
            default:
                return State.dist(recs, null);
        }
    }
}
