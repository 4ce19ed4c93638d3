/*
 * Base fragment that requires each subclass to supply a message id and a handler for Message
 * objects.
 */
package com.miviria.hikingmap.frgs.utils;

import android.os.Message;

import androidx.fragment.app.Fragment;

public abstract class MWFragment extends Fragment {

    abstract public int msgId();
    abstract public void msgDispatch(Message msg);

}
