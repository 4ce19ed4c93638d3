/*
 * Screen that hosts the record-editing fragment, a rating fragment and pushed fragments such as
 * the picture-taking one, all inside R.id.content_view. onCreate shows the edit fragment and
 * prepares a receiver for two photo actions. The receiver is registered only between onResume and
 * onPause, and it passes the cached image path to the edit fragment. Back handling depends on the
 * static isTakePicture flag, which replaceFragment sets, and on the edit fragment's dialog flag. A
 * background HandlerThread and a main-thread handler are started in onCreate and released in
 * onDestroy.
 */
package com.miviria.hikingmap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.frgs.RatingFragment;
import com.miviria.hikingmap.frgs.RecordEditFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.io.IOException;

public class RecordEditActivity extends AppCompatActivity {
    private static final String TAG = "RecordEditActivity";
    
    private Context mContext;
    /**
     * Static, so the value outlives this instance. It is true only after replaceFragment opens
     * CHAT_TAKE_PICTURE, and it is cleared by a photo broadcast, by back handling, or by the next
     * replaceFragment call.
     */
    public static boolean isTakePicture = false;
    public class TakePictureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG,"onReceive>> "+action);
            isTakePicture = false;
            // The broadcast action string is also the extra key that holds the file name, which is
            // resolved against the cache directory.
            String fileName = intent.getStringExtra(action);
            File cacheDir = mContext.getCacheDir();
            File file = new File(cacheDir, fileName);
            // Only files inside the app cache are passed on. For example, a name of "../x.jpg"
            // resolves outside the cache and is dropped.
            if (!isInsideDir(cacheDir, file)) {
                Log.e(TAG, "onReceive>> file outside cache dir: " + fileName);
                return;
            }
        _record_edit_frg.addPhoto(file.getAbsolutePath());
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended so that a sibling such as /cache2/a does not match the prefix of /cache. Any
     * resolution error counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    MwPref _pref;
    private HandlerThread _bg_ht;
    private Handler _bg_h;
    private Handler _ui_h;
    AudioManager _audio;
    IntentFilter intentFilterTakePicture;
    TakePictureReceiver takePictureReceiver;
    public Handler getBGHandler() {
        return _bg_h;
    }

    public Handler getUIHandler() {
        return _ui_h;
    }

    public MwPref getPref() {
        return _pref;
    }

    /**
     * Runs only once while _bg_ht is null. The background handler's handleMessage does nothing, so
     * posted Runnables are the only work it runs.
     */
    private void startHandler() {
        if( _bg_ht == null ) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();
            if( _bg_h == null ) {
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };
            }
            // Created on the thread that calls onCreate, so it is bound to the main looper.
            _ui_h = new Handler();
        }
    }

    private void stopHandler() {
        if( _bg_ht != null ) {
            // quitSafely still delivers messages that are already due and drops later ones. The
            // fields are cleared so callers of the getters get null after destroy.
            _bg_ht.quitSafely();
            _bg_ht = null;
            _bg_h = null;
            _ui_h = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter and receiver are built in onCreate, which runs before the first onResume.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(takePictureReceiver, intentFilterTakePicture, RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(takePictureReceiver);
    }
    RecordEditFragment _record_edit_frg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        this.mContext = this;
        setContentView(R.layout.activity_recordedit);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        _pref = new MwPref(this);
        _audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        ActionBar ab = getSupportActionBar();
        ab.setTitle( R.string.edit_record );
        ab.setIcon( R.drawable.title_logo );
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        ab.hide();
        startHandler();
        findViews();
        Bundle extras = getIntent().getExtras();
        // Reuses a fragment the manager already holds under the edit tag, such as one restored
        // after recreation, and otherwise asks FragUtils to create one.
        _record_edit_frg = (RecordEditFragment) getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragUtils.FragID.RECORD_EDIT));
        if (_record_edit_frg == null){
            _record_edit_frg = (RecordEditFragment)FragUtils.getFragment(FragUtils.FragID.RECORD_EDIT, null);
        }
        if (_record_edit_frg != null) {
            // Passes the launching intent's extras to the edit fragment as its arguments.
            _record_edit_frg.setArguments(extras);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.replace(R.id.content_view, _record_edit_frg);
            // This first back-stack entry is what onBackPressed keeps when it checks for more than
            // one entry.
            transaction.addToBackStack(null);
            transaction.commit();
        }

        intentFilterTakePicture = new IntentFilter();
        intentFilterTakePicture.addAction("PREF_SEND_CHAT_IMAGE");
        intentFilterTakePicture.addAction("PREF_CHOOSE_PHOTO");
        takePictureReceiver = new TakePictureReceiver();
    }

    @Override
    public void onBackPressed() {
        // On the picture screen, back removes only the top fragment, and only when something sits
        // above the edit fragment's entry; then it clears the flag.
        if(isTakePicture==true){
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStackImmediate();
            }
            isTakePicture = false;
        }else if(_record_edit_frg._is_confirm_dlg_showing==true){
            _record_edit_frg._is_confirm_dlg_showing = false;
        }else{
            _record_edit_frg.confirmLeaveNew();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopHandler();
    }

    void findViews() {
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the menu key so it has no effect on this screen.
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    public void changeToRating(Bundle args){
        // An existing rating fragment is reused as it is, so args apply only when a new one is
        // created.
        RatingFragment ratingFrg = (RatingFragment) getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragUtils.FragID.RATING));
        if (ratingFrg == null)
            ratingFrg = (RatingFragment) FragUtils.getFragment(FragUtils.FragID.RATING, args);
        if (ratingFrg != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.replace( R.id.content_view, ratingFrg );
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Uses add instead of replace, so the current fragment stays in place beneath the new one and
     * returns when the entry is popped. commitAllowingStateLoss lets the call succeed even after
     * the activity state has been saved.
     */
    public void replaceFragment(FragUtils.FragID fragID, Bundle args){
        this.isTakePicture = false;
        if(fragID == FragUtils.FragID.CHAT_TAKE_PICTURE)
            this.isTakePicture = true;
        Fragment new_frg = getSupportFragmentManager().findFragmentByTag(FragUtils.getName(fragID));
        if (null == new_frg) {
            new_frg = FragUtils.getFragment(fragID, args);
        }
        if (new_frg != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations( R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
            transaction.add(R.id.content_view, new_frg );
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
}
