package com.miviria.hikingmap.frgs.utils;

import android.os.AsyncTask;

import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwRecord;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Posts data, with the signed-in credentials, to a record endpoint named by the caller (e.g.
 * "preloadTrainingRecords.php" with data [["42"]]) and returns the answer text, which callers read
 * through get(). The result is null when nothing was answered or no one is signed in.
 */
public class getDetailRecordTask extends AsyncTask<Void, Void, String> {
    MwPref _pref;
    String _command;
    String _data;

    public getDetailRecordTask(MwPref pref, String command, String data) {
        _pref = pref;
        _command = command;
        _data = data;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (_pref == null || _pref.getSignature() == null || _pref.getUid() == null || _pref.getPassword() == null) {
                return null;
            }
            MwRecord mwRecord = new MwRecord(_pref);
            List<NameValuePair> nameValuePairs = mwRecord.AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("data", _data));
            MwBase.RetVal retVal = mwRecord.runCommand(_command, nameValuePairs);
            return retVal.ret_str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
