/*
 * Messaging calls made through the inherited runCommand, which here takes only an endpoint name
 * and no base path. addMessage builds a multipart body by hand: auth, token and uid come first,
 * then the message fields and an optional image. Unlike the other three methods, it has no
 * credential null check. getMessage, getMessageUnread and deleteMessage each start from
 * AuthPairs(), append their fields, and return FAIL without sending when the signature, uid or
 * password is null.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import android.util.Log;

import com.miviria.hikingmap.utils.consts.Consts;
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

public class MwMessage extends MwBase {
    public MwMessage(MwPref pref) {
        super(pref);
    }

    private static final String MESSAGE_ADD = "addMessage.php";
    private static final String MESSAGE_GET = "getMessage.php";
    private static final String GET_MESSAGE_UNREAD = "getMessageUnread.php";
    private static final String DELETE_MESSAGE = "deleteMessage.php";

    /**
     * Each text value becomes its own multipart part. The StringBody constructors can throw
     * UnsupportedEncodingException; when that happens, the method returns a FAIL result and sends
     * nothing.
     */
    public RetVal addMessage(long target_id, long receiver_type, int content_type, String content, File image) {
        Log.d(TAG, "addMessage target_id>> " + target_id + ", receiver_type>> " + receiver_type + ", content_type>> " + content_type +
                ", content>> " + content + ", image>> " + image);
        MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        StringBody s_body;

        try {
            // auth, token and uid are read from getAuth, getToken and MwPref directly rather than
            // through AuthPairs, because the multipart entity takes body parts, not name-value
            // pairs.
            s_body = new StringBody(getAuth());
            mEntity.addPart("auth", s_body);

            s_body = new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword()));
            mEntity.addPart("token", s_body);

            s_body = new StringBody(_mw_pref.getUid());
            mEntity.addPart("uid", s_body);

            s_body = new StringBody(String.valueOf(target_id));
            mEntity.addPart("target_id", s_body);

            s_body = new StringBody(String.valueOf(receiver_type));
            mEntity.addPart("receiver_type", s_body);

            s_body = new StringBody(String.valueOf(content_type));
            mEntity.addPart("content_type", s_body);

            // A null content leaves the content part out entirely, so a request can carry only the
            // other fields and an image.
            if (content != null) {
                // messages to this target get the device info appended
                if (target_id == Consts.MW_HELPER_UID) {
                    content += "\n\n" + _mw_pref.getDeviceInfo();
                }

                // Only the content part names UTF-8 explicitly, so non-ASCII text, including any
                // appended device info, is encoded as UTF-8; the other parts use the StringBody
                // default.
                s_body = new StringBody(content, "text/plain", Charset.forName("UTF-8"));
                mEntity.addPart("content", s_body);
            }

            // isFile rejects directories and paths that do not exist; such an image is left out
            // quietly, and the message is still sent.
            if (image != null && image.isFile()) {
                mEntity.addPart("image", new FileBody(image));
            }

            return runCommand(MESSAGE_ADD, mEntity);

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

    /**
     * start_date, end_date and limit are sent as decimal text with no range or order check here,
     * so the caller must keep them consistent.
     */
    public RetVal getMessage(long target_id, long receiver_type, long start_date, long end_date, long limit) {
        Log.d(TAG, "getMessage target_id>> " + target_id + ", receiver_type>> " + receiver_type + ", start_date>> " + start_date +
                ", end_date>> " + end_date + ", limit>> " + limit);
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
            nameValuePairs.add(new BasicNameValuePair("receiver_type", String.valueOf(receiver_type)));
            nameValuePairs.add(new BasicNameValuePair("start_date", String.valueOf(start_date)));
            nameValuePairs.add(new BasicNameValuePair("end_date", String.valueOf(end_date)));
            nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));

            return runCommand(MESSAGE_GET, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * full_list is sent only when true; false leaves the parameter out rather than sending
     * "false".
     */
    public RetVal getMessageUnread(boolean full_list) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (full_list) {
                nameValuePairs.add(new BasicNameValuePair("full_list", "true"));
            }

            return runCommand(GET_MESSAGE_UNREAD, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Sends only target_id with the auth pairs; the server decides which messages for that target
     * are removed.
     */
    public RetVal deleteMessage(long target_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));

            return runCommand(DELETE_MESSAGE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
