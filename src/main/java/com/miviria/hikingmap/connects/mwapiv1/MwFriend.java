/*
 * Wraps the friend, user-block, search and friend-list endpoints, each method mapping its
 * arguments onto named request parameters. Every method repeats the same guard on the stored
 * signature, uid and password. It then appends its own parameters to the signing pairs that
 * AuthPairs returns and hands the list, with an endpoint script name, to the inherited runCommand.
 * The methods that take a query uid fill it with the signed-in uid when none is given, so a null
 * argument asks about the current user.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the friend endpoints: follow and unfollow, a friend's name and the friend rankings.
 * Requests need the signed-in credentials; without them they return FAIL and send nothing.
 */
public class MwFriend extends MwBase {
    /**
     * pref goes to MwBase; every guard below reads the credentials back through _mw_pref.
     */
    public MwFriend(MwPref pref) {
        super(pref);
    }

    /**
     * Endpoint script names passed to runCommand; followFriend, unfollowFriend and getFriendInfo
     * all send the same single fid pair and differ only in which script they call.
     */
    private static final String FOLLOW_FRIEND = "followFriend.php";
    private static final String GET_FRIEND_INFO = "getFriendInfo.php";
    private static final String GET_FRIEND_RANKING = "getFriendRanking.php";
    private static final String GET_FRIEND_RANKING_NEW = "getFriendRankingNew.php";
    private static final String UNFOLLOW_FRIEND = "unfollowFriend.php";

    public RetVal followFriend(String fid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            // AuthPairs returns a list that takes further pairs, so fid is appended after the
            // signing pairs.
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("fid", fid));
            return runCommand(FOLLOW_FRIEND, nameValuePairs);
        } else {
            // A fresh RetVal with only err_type set to FAIL; callers must check err_type before
            // reading anything else from it.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal unfollowFriend(String fid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("fid", fid));
            return runCommand(UNFOLLOW_FRIEND, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getFriendInfo(String fid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("fid", fid));
            return runCommand(GET_FRIEND_INFO, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Unlike getFriendRankingNew, this sends no date and no query uid, only the signing pairs.
     */
    public RetVal getFriendRanking() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommand(GET_FRIEND_RANKING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * query_uid defaults to the signed-in uid when qUid is null.
     */
    public RetVal getFriendRankingNew(String rankingDate, String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // rankingDate is sent as given; no format check is made here.
            nameValuePairs.add(new BasicNameValuePair("ranking_date", rankingDate));
            // With qUid null and the signed-in uid "42", query_uid goes out as "42", so the
            // parameter is present on every call.
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_FRIEND_RANKING_NEW, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Block, unblock and search endpoints, called the same way as the friend ones above.
     */
    private static final String ADD_USER_BLOCK = "addUserBlock.php";
    private static final String DELETE_USER_BLOCK = "deleteUserBlock.php";
    private static final String SEARCH_FRIEND_SIMPLE = "searchFriendSimple.php";

    /**
     * Blocks the user fid; isFriendBlock then answers "1" for fid.
     */
    public RetVal addUserBlock(String fid) {
        // Same credential guard as the friend methods; fid is sent unchanged.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("fid", fid));
            return runCommand(ADD_USER_BLOCK, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Lifts the block of the user fid.
     */
    public RetVal deleteUserBlock(String fid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("fid", fid));
            return runCommand(DELETE_USER_BLOCK, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * One page of the users whose name contains searchName, starting at position offset (0 for
     * the first page).
     */
    public RetVal searchFriendSimple(String searchName, int offset) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("search_name", searchName));
            // offset is turned into decimal text, so 0 for the first page goes out as "0".
            nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            return runCommand(SEARCH_FRIEND_SIMPLE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    private static final String GET_FRIEND_LIST = "getFriendList.php";

    /**
     * The users that query_uid follows; query_uid defaults to the signed-in uid when qUid is null.
     */
    public RetVal getFriendList(String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // The same fallback as in getFriendRankingNew, written as a conditional expression: a
            // null qUid sends the signed-in uid.
            nameValuePairs.add(new BasicNameValuePair("query_uid", qUid != null ? qUid : _mw_pref.getUid()));
            return runCommand(GET_FRIEND_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
