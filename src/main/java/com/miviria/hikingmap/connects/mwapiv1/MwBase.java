package com.miviria.hikingmap.connects.mwapiv1;

import android.util.Log;

import com.miviria.hikingmap.contents.MWApiCacheUtils;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the backend clients. Every request is a synchronous HTTP POST to the backend address
 * (see getServer) with the request's own path, so it must run off the UI thread; the callers are
 * AsyncTasks and worker threads.
 *
 * The backend answers with a body that is usually a JSON object. Its "error_type" tells the
 * outcome: 0 (or no error_type at all) is success, anything else a failure, with "error_string"
 * holding a message. The body is kept in RetVal.ret_str in every case, so callers can read
 * error_string after a failure.
 */
public class MwBase {
    protected static final String TAG = "MwBase";

    /**
     * The backend's address when nothing overrides it.
     */
    public static final String DEFAULT_SERVER = "https://www.service.example";

    /**
     * System property that overrides DEFAULT_SERVER, e.g. "http://127.0.0.1:8080". Tests and runs
     * set it to point the app at the backend replacement.
     */
    public static final String SERVER_PROPERTY = "hikingmap.server";

    /**
     * Path of the endpoint files that runCommand sends to.
     */
    public static final String API_PATH = "/api/mwapiv1/";

    /**
     * The app's key, sent as "auth" with every request.
     */
    private static final String AUTH_KEY = "hikingmap-android-v1";

    /**
     * error_type values of the backend that RetVal tells apart from a plain failure.
     */
    public static final int ERROR_SIGNATURE_EXPIRED = 2;
    public static final int ERROR_RECORD_ALREADY_EXIST = 3;

    /**
     * Cache ids of the user statistics, summary and medals, the values of
     * MwUser.GET_USER_STAT_INFO_ID, GET_USER_SUMMARY_ID and GET_USER_MEDAL_ID (kept here as numbers
     * so that this class does not need MwUser).
     */
    private static final int USER_STAT_API_ID = 262407;
    private static final int USER_SUMMARY_API_ID = 15728912;
    private static final int USER_MEDAL_API_ID = 262409;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public enum ErrorType {
        OK,
        FAIL,
        SIGNATURE_EXPIRED,
        RECORD_ALREADY_EXIST
    }

    /**
     * The outcome of one request. A new RetVal is a failure without text until a request fills
     * it.
     */
    public static class RetVal {
        public ErrorType err_type = ErrorType.FAIL;
        public String ret_str = null;

        public boolean isOK() {
            return err_type == ErrorType.OK;
        }

        public boolean isRecordAlreadyExist() {
            return err_type == ErrorType.RECORD_ALREADY_EXIST;
        }

        public boolean isSignatureExpired() {
            return err_type == ErrorType.SIGNATURE_EXPIRED;
        }
    }

    protected MwPref _mw_pref;
    protected MWApiCacheUtils _cache_utils;

    public MwBase(MwPref pref) {
        _mw_pref = pref;
        _cache_utils = new MWApiCacheUtils(pref.getContext());
    }

    /**
     * The backend's address: the SERVER_PROPERTY system property when set, otherwise
     * DEFAULT_SERVER. A trailing slash is dropped.
     */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * Moves a URL to the backend's address, keeping its path and query. For example
     * "https://www.mall-api.example/api/store_hiking/" becomes "<server>/api/store_hiking/".
     */
    static String toServer(String url) {
        String path = url;
        try {
            URI uri = new URI(url);
            if (uri.getRawPath() != null) {
                path = uri.getRawPath();
                if (uri.getRawQuery() != null) {
                    path += "?" + uri.getRawQuery();
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return getServer() + path;
    }

    public static String getAuth() {
        return AUTH_KEY;
    }

    /**
     * The request token of a signed-in user: the token of the signature the server gave at login
     * followed by the password the user signed in with.
     */
    public static String getToken(String signature, String password) {
        return getToken(signature + password);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String getToken(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(String.valueOf(str).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A new list holding auth, token and uid of the signed-in user; callers append their own
     * fields to it.
     */
    public List<NameValuePair> AuthPairs() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
        nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        return nameValuePairs;
    }

    /**
     * Drops the cached user statistics, summary and medals, which change when a goal, record or
     * track changes.
     */
    protected void cleanUserStatic() {
        _cache_utils.clearApi(USER_STAT_API_ID);
        _cache_utils.clearApi(USER_SUMMARY_API_ID);
        _cache_utils.clearApi(USER_MEDAL_API_ID);
    }

    /**
     * Posts the fields as a form to the endpoint file under API_PATH. A null list posts an empty
     * form.
     */
    public RetVal runCommand(String command, List<NameValuePair> nameValuePairs) {
        return postForm(getServer() + API_PATH + command, nameValuePairs);
    }

    /**
     * Posts the multipart form to the endpoint file under API_PATH.
     */
    public RetVal runCommand(String command, MultipartEntity entity) {
        String url = getServer() + API_PATH + command;
        Log.d(TAG, "runCommand multipart " + url);
        RetVal ret = new RetVal();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            entity.writeTo(body);
        } catch (IOException e) {
            e.printStackTrace();
            return ret;
        }
        return post(url, entity.getContentType().getValue(), body.toByteArray());
    }

    /**
     * Posts the fields as a form to command under the path of the given base address; the
     * request goes to the backend's address with that path.
     */
    public RetVal runCommandNew(String path, String command, List<NameValuePair> nameValuePairs) {
        return postForm(toServer(path + command), nameValuePairs);
    }

    /**
     * Downloads the image at url (moved to the backend's address) as the signed-in user's
     * picture, the file at MwPref.getUserImagePath(). Returns whether the file was written.
     */
    public boolean downloadImg(String url) {
        return download(url, _mw_pref.getUserImagePath());
    }

    /**
     * Same as downloadImg.
     */
    public boolean downloadImageNew(String url) {
        return download(url, _mw_pref.getUserImagePath());
    }

    private RetVal postForm(String url, List<NameValuePair> nameValuePairs) {
        Log.d(TAG, "runCommand " + url);
        String form = "";
        if (nameValuePairs != null) {
            form = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        }
        return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form.getBytes(Charset.forName("UTF-8")));
    }

    private RetVal post(String url, String contentType, byte[] body) {
        RetVal ret = new RetVal();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ret.ret_str = new String(readAll(in), Charset.forName("UTF-8"));
            }
            if (code == HttpURLConnection.HTTP_OK) {
                ret.err_type = errorTypeOf(ret.ret_str);
            } else {
                Log.e(TAG, "runCommand " + url + " http " + code);
                ret.err_type = ErrorType.FAIL;
            }
        } catch (IOException e) {
            Log.e(TAG, "runCommand " + url + " failed: " + e);
            ret.err_type = ErrorType.FAIL;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    /**
     * The outcome an answer body tells: its JSON error_type, where 0 or no error_type is OK. A
     * body that is not a JSON object is handed to the caller as it is and counts as OK.
     */
    static ErrorType errorTypeOf(String body) {
        if (body == null) {
            return ErrorType.OK;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(body);
        } catch (JSONException e) {
            return ErrorType.OK;
        }
        int error_type = obj.optInt("error_type", 0);
        if (error_type == 0) {
            return ErrorType.OK;
        } else if (error_type == ERROR_SIGNATURE_EXPIRED) {
            return ErrorType.SIGNATURE_EXPIRED;
        } else if (error_type == ERROR_RECORD_ALREADY_EXIST) {
            return ErrorType.RECORD_ALREADY_EXIST;
        }
        return ErrorType.FAIL;
    }

    private boolean download(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "downloadImg " + url + " http " + conn.getResponseCode());
                return false;
            }
            byte[] data = readAll(conn.getInputStream());
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "downloadImg " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bos.toByteArray();
    }
}
