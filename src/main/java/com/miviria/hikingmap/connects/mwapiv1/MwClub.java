/*
 * Builds and sends the club requests of the signed-in user: reading, joining, leaving and managing
 * clubs, their members, invitations, rankings and challenges, and notification settings. Most
 * methods turn their arguments into form fields after the shared credential pairs, then pass that
 * list with an endpoint name to the inherited runCommand and return its RetVal unchanged.
 * createClub and updateClub instead go through sendClub, which builds a multipart body so a logo
 * file can be attached, and hand that body to the entity form of runCommand. The only state used
 * is the MwPref held by MwBase, which is read afresh on every call.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the club endpoints: club data, members, applications, invitations, rankings,
 * challenges and notification settings. Every request method first checks that signature, uid and
 * password are all non-null; if any is missing it returns a RetVal with err_type FAIL and sends
 * nothing, otherwise it starts from AuthPairs() and appends its own fields.
 */
public class MwClub extends MwBase {
    /**
     * Hands pref to MwBase; the methods below reach it as _mw_pref and read the credentials at
     * call time, so a sign-in or sign-out between two calls changes which path a call takes.
     */
    public MwClub(MwPref pref) {
        super(pref);
    }

    /**
     * Endpoint names given to runCommand as the command; each public method below uses exactly one
     * of them.
     */
    private static final String CLUB_INVITE = "clubInvite.php";
    private static final String CLUB_KICK_MEMBER = "clubKickMember.php";
    private static final String GET_CHALLENGE_INFO = "getChallengeInfo.php";
    private static final String GET_CLUB = "getClub.php";
    private static final String GET_CLUB_APPLICANT = "getClubApplicant.php";
    private static final String GET_CLUB_CHALLENGES = "getClubChallenges.php";
    private static final String GET_CLUB_INFO = "getClubInfo.php";
    private static final String GET_CLUB_MEMBERS = "getClubMembers.php";
    private static final String GET_CLUB_RANKING = "getClubRanking.php";
    private static final String GET_FINISH_CHALLENGERS = "getFinishChallengers.php";
    private static final String GET_NOTIFY_SETTING = "getNotifySetting.php";
    private static final String LEAVE_CLUB = "leaveClub.php";
    private static final String SEND_CLUB_APPLY = "sendClubApply.php";
    private static final String SET_NOTIFY_SETTING = "setNotifySetting.php";

    /**
     * clubId is not checked here; whatever string is given goes out as club_id.
     */
    public RetVal getClub(String clubId) {
        // The && chain stops at the first null, so a missing signature skips the uid and password
        // reads.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(GET_CLUB, nameValuePairs);
        } else {
            // Only err_type is set; every other field keeps the value RetVal's constructor gives
            // it, so a caller must test err_type before reading anything else.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Same fields as getClub; only the endpoint differs.
     */
    public RetVal getClubInfo(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(GET_CLUB_INFO, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getClubMembers(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(GET_CLUB_MEMBERS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Only club_id is added after the credentials; the server decides from the signed-in user
     * whether the list may be shown.
     */
    public RetVal getClubApplicant(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(GET_CLUB_APPLICANT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * The request to join is tied to the signed-in user through the credential pairs; no other uid
     * is sent.
     */
    public RetVal sendClubApply(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(SEND_CLUB_APPLY, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal leaveClub(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(LEAVE_CLUB, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * kick_uid names the member to remove and is sent as given, alongside the credentials of the
     * user doing the removing.
     */
    public RetVal clubKickMember(String clubId, String kickUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            nameValuePairs.add(new BasicNameValuePair("kick_uid", kickUid));
            return runCommand(CLUB_KICK_MEMBER, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * inviteIds is the friends' uid list in List.toString form, e.g. "[12, 34]", as
     * Group.getInviteFriends builds it.
     */
    public RetVal clubInvite(String clubId, String inviteIds) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            // The whole list goes out as a single field and is not split or checked here, so "[12,
            // 34]" reaches the server exactly as written.
            nameValuePairs.add(new BasicNameValuePair("invite_ids", inviteIds));
            return runCommand(CLUB_INVITE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * rankingType is Group.CLUB_RANKING_NORMAL or CLUB_RANKING_CONSECUTIVE; rankingDate is passed
     * through as given.
     */
    public RetVal getClubRanking(String clubId, int rankingType, String rankingDate) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            // The int goes out as decimal text: 1 becomes "1".
            nameValuePairs.add(new BasicNameValuePair("ranking_type", String.valueOf(rankingType)));
            nameValuePairs.add(new BasicNameValuePair("ranking_date", rankingDate));
            return runCommand(GET_CLUB_RANKING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Unlike the two methods that follow, this one keys on the club; those two take a challenge id
     * instead.
     */
    public RetVal getClubChallenges(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            return runCommand(GET_CLUB_CHALLENGES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getChallengeInfo(String challengeId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Only challenge_id is sent, so a challenge is reached without naming its club.
            nameValuePairs.add(new BasicNameValuePair("challenge_id", challengeId));
            return runCommand(GET_CHALLENGE_INFO, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getFinishChallengers(String challengeId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("challenge_id", challengeId));
            return runCommand(GET_FINISH_CHALLENGERS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * A null clubId asks for the user's own notification settings, and club_id is left out.
     */
    public RetVal getNotifySetting(String clubId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Only null is tested, so an empty clubId still sends an empty club_id field.
            if (clubId != null) {
                nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            }
            return runCommand(GET_NOTIFY_SETTING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * A null clubId sets one of the user's own notification settings, and club_id is left out. enable
     * is passed through as given ("0" or "1").
     */
    public RetVal setNotifySetting(String clubId, String notificationType, String enable) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (clubId != null) {
                nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            }
            // type and enable are always sent, whether or not club_id is.
            nameValuePairs.add(new BasicNameValuePair("type", notificationType));
            nameValuePairs.add(new BasicNameValuePair("enable", enable));
            return runCommand(SET_NOTIFY_SETTING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    private static final String GET_MY_CLUB = "getMyClub.php";
    private static final String REPLY_CLUB_INVITE = "replyClubInvite.php";

    /**
     * The clubs the user belongs to and the clubs that invited the user.
     */
    public RetVal getMyClub() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // No field is added: the signed-in user found through the credential pairs is the
            // whole query.
            return runCommand(GET_MY_CLUB, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Answers a club invitation: reply "1" accepts, "2" refuses. Without applyUid the signed-in
     * user answers the club's invitation; with it, a club manager answers that user's request to
     * join (apply_uid is sent only when non-null).
     */
    public RetVal replyClubInvite(String clubId, String reply, String applyUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            // reply is not checked here, so a value other than "1" or "2" still goes out.
            nameValuePairs.add(new BasicNameValuePair("reply", reply));
            // As with clubId elsewhere, an empty applyUid is still sent; only null leaves the
            // field out.
            if (applyUid != null) {
                nameValuePairs.add(new BasicNameValuePair("apply_uid", applyUid));
            }
            return runCommand(REPLY_CLUB_INVITE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    private static final String CREATE_CLUB = "createClub.php";
    private static final String UPDATE_CLUB = "updateClub.php";
    private static final String CREATE_CHALLENGE = "createChallenge.php";

    /**
     * Creates a club with its name (UTF-8) and permission (Group.CLUB_PUBLIC or CLUB_PRIVATE) as a
     * multipart form; the logo is sent as the file part when it is an existing file. The new club's
     * id comes back in the answer.
     */
    public RetVal createClub(String clubName, String permission, File logo) {
        // Passing null as clubId makes sendClub leave club_id out, which is what separates
        // creation from an update.
        return sendClub(CREATE_CLUB, null, clubName, permission, logo);
    }

    /**
     * Changes a club's name, permission and, when logo is an existing file, its logo.
     */
    public RetVal updateClub(String clubId, String clubName, String permission, File logo) {
        // Same body as createClub plus club_id, so name and permission must be sent again even
        // when only the logo changes.
        return sendClub(UPDATE_CLUB, clubId, clubName, permission, logo);
    }

    /**
     * Shared by createClub and updateClub; the body is multipart rather than the name-value list
     * the other methods use, because only a multipart body can carry the logo file.
     */
    private RetVal sendClub(String command, String clubId, String clubName, String permission, File logo) {
        // Same credential test as the other methods, written the other way round so it can return
        // early.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
        // Browser-compatible mode writes the parts the way a browser form post would.
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // The credential fields are added by hand in the order auth, token, uid, because
            // AuthPairs yields name-value pairs that cannot be put into a multipart entity; token
            // is computed from the signature and password.
            mpEntity.addPart("auth", new StringBody(getAuth()));
            mpEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            mpEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            if (clubId != null) {
                mpEntity.addPart("club_id", new StringBody(clubId));
            }
            // The club name alone is given an explicit UTF-8 charset so names outside ASCII arrive
            // intact; the other parts use StringBody's default.
            mpEntity.addPart("club_name", new StringBody(clubName, "text/plain", Charset.forName("UTF-8")));
            mpEntity.addPart("club_permission", new StringBody(permission));
            // isFile is false for a null, missing or directory path; the request is then still
            // sent, just without a file part, so the logo stays as it was.
            if (logo != null && logo.isFile()) {
                mpEntity.addPart("file", new FileBody(logo));
            }
            return runCommand(command, mpEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Creates a challenge in a club: its name, type (the index in R.array.challenge_types), goal
     * value and unit, and its start and end in epoch seconds.
     */
    public RetVal createChallenge(String clubId, String name, int type, double goalValue, String goalUnit, long startDate, long endDate) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("club_id", clubId));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            // type goes out as decimal text: index 2 becomes "2".
            nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));
            // String.valueOf(double) always prints a decimal point: 5 becomes "5.0" and 42.195
            // becomes "42.195", while 10000000 or more turns into notation such as "1.0E7".
            nameValuePairs.add(new BasicNameValuePair("goal_value", String.valueOf(goalValue)));
            nameValuePairs.add(new BasicNameValuePair("goal_unit", goalUnit));
            // Both times go out as given; nothing here checks that the start comes before the end.
            nameValuePairs.add(new BasicNameValuePair("start_date", String.valueOf(startDate)));
            nameValuePairs.add(new BasicNameValuePair("end_date", String.valueOf(endDate)));
            return runCommand(CREATE_CHALLENGE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
