/*
 * Wraps the race endpoints: race lists, single races, plans, ratings, comments, the race filter
 * and bib numbers. Almost every method follows one pattern. It checks that the stored signature,
 * uid and password are all set, takes the signing pairs from AuthPairs, and appends its own
 * parameters, with numbers and flags turned into text. It then hands the list with an endpoint
 * name to the inherited runCommand. addRacePlan and removeRacePlan return only the ErrorType of
 * that result; the other methods return the whole RetVal. Methods that take a query uid treat a
 * null one differently: most send the signed-in uid, while getUserRacePlans leaves the parameter
 * out.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Client for the race endpoints: race lists and details, plans, ratings, conditions and bib
 * numbers. Requests need the signed-in credentials; without them they return FAIL and send
 * nothing.
 */
public class MwRace extends MwBase {
    /**
     * pref goes to MwBase; every guard in this class reads the credentials back through _mw_pref.
     */
    public MwRace(MwPref pref) {
        super(pref);
    }

    /**
     * Endpoint script names. getRacePlans and setRaceCondition pass theirs as literals instead,
     * and the comment and rating endpoints are declared further down.
     */
    private static final String ADD_RACE_PLAN = "addRacePlan.php";
    private static final String GET_ACTIVE_ONLINE_RACE = "getActiveOnlineRace.php";
    private static final String GET_BEST_RACES = "getBestRaces.php";
    private static final String GET_RACES = "getRaces.php";
    private static final String GET_RACE_BY_ID = "getRaceById.php";
    private static final String GET_RACE_CONDITION = "getRaceCondition.php";
    private static final String GET_RACE_COUNT = "getRaceCount.php";
    private static final String GET_RACE_FRAME_LOGO = "getRaceFrameLogo.php";
    private static final String GET_RACE_LIST = "getRaceList.php";
    private static final String GET_RACE_LIST_WITH_DAY = "getRaceListWithDay.php";
    private static final String GET_RACE_NEW = "getRaceNew.php";
    private static final String GET_RACE_RATINGS = "getRaceRatings.php";
    private static final String GET_RACE_STATUS = "getRaceStatus.php";
    private static final String GET_USER_RACE_LIST = "getUserRaceList.php";
    private static final String PRE_SET_BIB_NUMBER = "preSetBibNumber.php";
    private static final String REMOVE_RACE_PLAN = "removeRacePlan.php";
    private static final String SET_LIKE_RACE_PLAN = "setLikeRacePlan.php";
    private static final String SET_LIKE_RACE_RATING = "setLikeRaceRating.php";

    public RetVal getRaces(String countryId, long timeMillis, String filterIndex, String filterApply) {
        // The same guard as in every method here: all three credentials must be non-null,
        // otherwise FAIL is returned without a request.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("country_id", countryId));
            // timeMillis is sent as its decimal text under "time", so 1500 goes out as "1500";
            // countryId and the two filter strings pass through as given.
            nameValuePairs.add(new BasicNameValuePair("time", String.valueOf(timeMillis)));
            nameValuePairs.add(new BasicNameValuePair("filter_index", filterIndex));
            nameValuePairs.add(new BasicNameValuePair("filter_apply", filterApply));
            return runCommand(GET_RACES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The months are "yyyy-MM" text, e.g. "2024-05".
     */
    public RetVal getRaceList(String countryId, String startMonth, String endMonth) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("country_id", countryId));
            // The months are sent unchanged under start_date and end_date; no parsing or range
            // check is done here.
            nameValuePairs.add(new BasicNameValuePair("start_date", startMonth));
            nameValuePairs.add(new BasicNameValuePair("end_date", endMonth));
            return runCommand(GET_RACE_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The races of the days from startDay to endDay, passed through as given.
     */
    public RetVal getRaceListWithDay(String countryId, String startDay, String endDay) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("country_id", countryId));
            // Same shape as getRaceList, but the day strings go under start_day and end_day.
            nameValuePairs.add(new BasicNameValuePair("start_day", startDay));
            nameValuePairs.add(new BasicNameValuePair("end_day", endDay));
            return runCommand(GET_RACE_LIST_WITH_DAY, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getRaceNew() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Sends the signing pairs only, with no race or user parameter.
            return runCommand(GET_RACE_NEW, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getRaceById(String raceId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // getRaceById and getRaceStatus send the same race_id pair and differ only in their
            // endpoint.
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            return runCommand(GET_RACE_BY_ID, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getRaceStatus(String raceId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            return runCommand(GET_RACE_STATUS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getRaceFrameLogo(long raceId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // This method takes the race id as a long and turns it into text here, while the other
            // race methods take it already as a String.
            nameValuePairs.add(new BasicNameValuePair("race_id", String.valueOf(raceId)));
            return runCommand(GET_RACE_FRAME_LOGO, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getRaceCount() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            // getRaceCount, getRaceCondition and getActiveOnlineRace each send only the signing
            // pairs.
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_RACE_COUNT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getRaceCondition() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_RACE_CONDITION, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getActiveOnlineRace() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_ACTIVE_ONLINE_RACE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The same request as MwUser.getBestRaces: query_uid defaults to the signed-in uid when qUid is
     * null.
     */
    public RetVal getBestRaces(String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // The same fallback as getUserRaceList below: a null qUid sends the signed-in uid, for
            // example "42".
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_BEST_RACES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * query_uid defaults to the signed-in uid when qUid is null.
     */
    public RetVal getUserRaceList(String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_USER_RACE_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Returns only the outcome: OK when the plan was added.
     */
    public ErrorType addRacePlan(String raceId, String raceItemId, String comment) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            nameValuePairs.add(new BasicNameValuePair("race_item_id", raceItemId));
            nameValuePairs.add(new BasicNameValuePair("comment", comment));
            // Only err_type of the RetVal is kept, so a caller of this method cannot read the
            // response body.
            return runCommand(ADD_RACE_PLAN, nameValuePairs).err_type;
        } else {
            // The missing-credential case maps straight to FAIL without building a RetVal.
            return ErrorType.FAIL;
        }
    }

    /**
     * Returns only the outcome: OK when the plan was removed.
     */
    public ErrorType removeRacePlan(String raceId, String raceItemId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            nameValuePairs.add(new BasicNameValuePair("race_item_id", raceItemId));
            // Reduced to err_type in the same way as addRacePlan.
            return runCommand(REMOVE_RACE_PLAN, nameValuePairs).err_type;
        } else {
            return ErrorType.FAIL;
        }
    }

    public RetVal setLikeRacePlan(String planId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // planId is passed unchanged as plan_id.
            nameValuePairs.add(new BasicNameValuePair("plan_id", planId));
            return runCommand(SET_LIKE_RACE_PLAN, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * count ratings of the race from position start on.
     */
    public RetVal getRaceRatings(String raceId, int start, int count) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            // start and count are sent as decimal text; start 20 and count 10 go out as "20" and
            // "10".
            nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
            nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(count)));
            return runCommand(GET_RACE_RATINGS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal setLikeRaceRating(String ratingId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("rating_id", ratingId));
            return runCommand(SET_LIKE_RACE_RATING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal preSetBibNumber(String raceId, String itemId, String bibNumber) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            nameValuePairs.add(new BasicNameValuePair("race_item_id", itemId));
            // itemId goes under race_item_id, the key that addRacePlan uses for raceItemId.
            // bibNumber stays text, so leading zeros such as in "007" are kept.
            nameValuePairs.add(new BasicNameValuePair("bib_number", bibNumber));
            return runCommand(PRE_SET_BIB_NUMBER, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The plans users made for the race (RacePlan.getInstances).
     */
    public RetVal getRacePlans(String raceId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            // The endpoint name is written inline rather than as a constant.
            return runCommand("getRacePlans.php", nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Stores the user's race filter, which picks the races of interest in getRaceNew. A null area
     * id sends "" (every area); the group ids go out as a JSON array of strings; the flags as 1/0.
     */
    public RetVal setRaceCondition(String areaId, ArrayList<String> groupIds, boolean itemRun, boolean itemBike,
                                   boolean itemTriathlon, boolean showSignUp) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // A null areaId is sent as the empty string, so area_id is always present in the
            // request.
            nameValuePairs.add(new BasicNameValuePair("area_id", areaId != null ? areaId : ""));
            // For example, groupIds ["3", "7"] yields the text ["3","7"], and a null or empty list
            // yields "[]".
            JSONArray groups = new JSONArray();
            if (groupIds != null) {
                for (String id : groupIds) {
                    // JSONArray.put appends each id as a JSON string, keeping the list order.
                    groups.put(id);
                }
            }
            nameValuePairs.add(new BasicNameValuePair("group_ids", groups.toString()));
            // Each flag becomes "1" for true and "0" for false; itemRun true and itemBike false
            // send item_run=1 and item_bike=0.
            nameValuePairs.add(new BasicNameValuePair("item_run", itemRun ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("item_bike", itemBike ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("item_triathlon", itemTriathlon ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("show_signup", showSignUp ? "1" : "0"));
            return runCommand("setRaceCondition.php", nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }


    private static final String ADD_RACE_PLAN_COMMENT = "addRacePlanComment.php";
    private static final String ADD_RACE_RATING_COMMENT = "addRaceRatingComment.php";
    private static final String ADD_RACE_RATING = "addRaceRating.php";
    private static final String GET_USER_RACE_PLANS = "getUserRacePlans.php";

    /**
     * Comments on a race plan; the answer carries the new comment under "comment".
     */
    public RetVal addRacePlanComment(String planId, String comment) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("plan_id", planId));
            // planId and comment are sent unchanged; the new comment comes back inside the
            // returned RetVal.
            nameValuePairs.add(new BasicNameValuePair("comment", comment));
            return runCommand(ADD_RACE_PLAN_COMMENT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Comments on a race rating; the answer carries the new comment under "comment".
     */
    public RetVal addRaceRatingComment(String ratingId, String comment) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("rating_id", ratingId));
            // The same request shape as addRacePlanComment, keyed by rating_id instead of plan_id.
            nameValuePairs.add(new BasicNameValuePair("comment", comment));
            return runCommand(ADD_RACE_RATING_COMMENT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Rates the race with a score of 1 to 5 and a comment; rating it again replaces the user's
     * earlier rating.
     */
    public RetVal addRaceRating(String raceId, int score, String comment) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
            // score goes out as decimal text, so 4 becomes "4"; the value is not checked here.
            nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(score)));
            nameValuePairs.add(new BasicNameValuePair("comment", comment));
            return runCommand(ADD_RACE_RATING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The races the user plans to run; query_uid is sent only when qUid is non-null, otherwise
     * the signed-in user's plans are answered.
     */
    public RetVal getUserRacePlans(String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Unlike getUserRaceList and getBestRaces, a null qUid adds no query_uid pair here,
            // rather than filling in the signed-in uid.
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            }
            return runCommand(GET_USER_RACE_PLANS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
