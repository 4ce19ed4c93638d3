/*
 * Queries the record-event API for one record id and inspects each returned event. For every event
 * whose type is in a fixed set of codes, it posts a request to the main activity's UI handler to
 * show the record event fragment with that event. There is no callback, and onPostExecute is not
 * overridden, so the Boolean result is not consumed here. The caller supplies both the context,
 * which must be the main activity, and the preference object. A null preference makes the task
 * return false without any request.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEvent;
import com.miviria.hikingmap.datas.PopupEvent;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Holds exactly one id, because the API call takes a list of record ids.
     */
    private ArrayList<String> rids = new ArrayList<>();
    private MwPref mwPref;
    private Context context;

    public GetEventTask(Context context, String rid, MwPref mwPref) {
        this.context = context;
        this.rids.add(rid);
        this.mwPref = mwPref;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Becomes true once the response is OK, whether or not the JSON parses or any event is
        // shown.
        Boolean b = false;

        try {
            if (mwPref != null) {
                MwEvent mwEvent = new MwEvent(mwPref);

                MwBase.RetVal result = mwEvent.getRecordEvent(rids);

                if (result.isOK()) {
                    b = true;

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result.ret_str);
                        JSONArray events = null;
                        // type is reused across loop iterations, but it is reassigned before each
                        // use, so it only ever reflects the current event.
                        int rid = 0, type = 0;

                        // Events are read only when rid is present and non-zero and events is
                        // present. For example, a body with rid 0 and a non-empty events array
                        // shows nothing but still returns true.
                        if (!obj.isNull("rid")) {
                            rid = obj.getInt("rid");
                            if (!obj.isNull("events")) {
                                events = obj.getJSONArray("events");

                                if (rid != 0 && events != null) {
                                    for (int i = 0; i < events.length(); i++) {
                                        JSONObject m = events.getJSONObject(i);

                                        // Events without a type are skipped. For typed events,
                                        // PopupEvent.newInstance runs before the switch, so it is
                                        // built even for types that open nothing.
                                        if (!m.isNull("type")) {
                                            type = m.getInt("type");
                                            final PopupEvent popupEvent = PopupEvent.newInstance(m);

                                            // only these event types open the record event popup
                                            switch (type) {
                                                // The accepted codes are 6000 to 6009, 7000 to 7009,
                                                // 8000 to 8009, 9000 and 10000; any other value
                                                // falls to default and is ignored.
                                                case 6000:
                                                case 6001:
                                                case 6002:
                                                case 6003:
                                                case 6004:
                                                case 6005:
                                                case 6006:
                                                case 6007:
                                                case 6008:
                                                case 6009:
                                                case 7000:
                                                case 7001:
                                                case 7002:
                                                case 7003:
                                                case 7004:
                                                case 7005:
                                                case 7006:
                                                case 7007:
                                                case 7008:
                                                case 7009:
                                                case 8000:
                                                case 8001:
                                                case 8002:
                                                case 8003:
                                                case 8004:
                                                case 8005:
                                                case 8006:
                                                case 8007:
                                                case 8008:
                                                case 8009:
                                                case 9000:
                                                case 10000:
                                                    // The fragment change is posted to the activity's
                                                    // handler because this code runs on a background
                                                    // thread. Each matching event posts its own
                                                    // replacement, in array order. If the handler is
                                                    // null, the event is dropped without notice.
                                                    Handler handler = ((MWMainActivity) context).getUIHandler();
                                                    if (handler != null) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD_EVENT, false, true, popupEvent);
                                                            }
                                                        });
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error after the OK check is swallowed here, and the method still
                        // returns true.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }
}
