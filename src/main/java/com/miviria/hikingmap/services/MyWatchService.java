/*
 * Reads tracks from a queue of Bluetooth watches one at a time, as a bound service that shows
 * progress in a notification and reports results through an Event callback. A client binds, gets
 * the instance through LocalBinder, then calls connect with the device list, the last upload time
 * and a callback. connect makes sure the adapter is on, then deviceRead takes the first device and
 * builds a MyWatchGattAttributes object, which starts reading. That object's state changes come
 * back through mywatch_evt: a move to NOT_CONNECTED or RE_CONNECTED advances to the next device.
 * An empty queue ends in stopService, which broadcasts completion, hands the uploaded file ids to
 * the callback and stops the service.
 */
package com.miviria.hikingmap.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.datas.GomoreInfo;
import com.miviria.hikingmap.datas.WatchSettingConfig;
import com.miviria.hikingmap.services.utils.MyWatchGattAttributes;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class MyWatchService extends Service 
{
	private static final String TAG = "MyWatchService";
	private  static final Boolean DEBUG = false;
	
	/**
	 * Set in onCreate and returned by getServiceObject; it is null until an instance has been
	 * created.
	 */
	private  static MyWatchService self = null;
	private static final int MYWATCH_NOTI_ID = 10003;
	BluetoothAdapter _ble_adapter;
	private NotificationManager _noti_mgr;
	private boolean _connecting = false;
	private int _percent = 0;
	/**
	 * Holds the device_unique_id passed to readFile, not its utc string, which only becomes
	 * notification text.
	 */
	private String _read_file_utc = "";
	private long   _last_upload_time = 0;
    /**
     * Same list object the caller passed to connect; deviceRead removes from its front, so the
     * caller's list is consumed as watches are read.
     */
    private ArrayList<BluetoothDevice> _devices;
    private MyWatchGattAttributes _mywatch_gatt_attrs;
    private MyTracksProviderUtils _provider_utils;
    private MwPref _pref;
    /**
     * Latest state from stateChange; getState exposes its ordinal, so callers depend on the enum's
     * declaration order.
     */
    MyWatchGattAttributes.State_E _c_state = MyWatchGattAttributes.State_E.NOT_CONNECTED;
    /**
     * Set by connect and may still be null, so every use is guarded.
     */
    Event _evt;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	Log.d(TAG,"+ onCreate +");   
    	self = this;
        _noti_mgr = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        _provider_utils = MyTracksProviderUtils.Factory.get(this);
        _pref = new MwPref(this);
    	BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
    	_ble_adapter = bluetoothManager.getAdapter();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopNotification();
        if (_mywatch_gatt_attrs != null)
        	_mywatch_gatt_attrs.destory();
        // GPSWatchFragment drops its service and stops polling on this.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MwPref.PREF_WATCH_SERVICE_DESTROY));
    }
    
   
    /**
     * Unlike stopService, sends no finish broadcast and no readFinsih; it only forwards the reason
     * and stops.
     */
    private void didDisconnect(int stopByDisconnect)
    {
    	if (_evt != null)
    		_evt.myWatchDisconnect(stopByDisconnect);    	
		stopSelf();
    }
    
    /**
     * Called by connect and again after each connection ends, so devices are read strictly one
     * after another; an empty or missing queue finishes the run.
     */
    void deviceRead()
    {
    	if(DEBUG)Log.d(TAG,"deviceRead, " + _devices);
    	
    	if (_devices == null || _devices.size()<=0) {
    		stopService();
    		return;
    	}    	
    	gpsWatchRead(_devices.remove(0));
    }

    private boolean gpsWatchRead(BluetoothDevice dev)
    {
    	if(DEBUG)Log.d(TAG,"gpsWatchRead: "+dev);
    	if (_ble_adapter == null)
    		return false;

		// The previous connection is closed and dropped first, so at most one GATT object is held
		// at a time.
		if (_mywatch_gatt_attrs != null) {
	    	_mywatch_gatt_attrs.disconnect(false);
	    	_mywatch_gatt_attrs = null;
		}
		
		if (dev != null) {
			initMyWatchGattAttributes(dev);	
			return true;
		}
		
		return false;
    }
    
    private void initMyWatchGattAttributes(BluetoothDevice dev)
    {
    	// Resets the notification to 0% before the new read begins.
    	showConnectNoti(getString(R.string.connect_mywatch), 0);
        _mywatch_gatt_attrs = new MyWatchGattAttributes(this, _pref, mywatch_evt, dev, _last_upload_time);     
        _mywatch_gatt_attrs.readTrack();
    }
        
    public void showConnectNoti(String msg, int percent) {
    	if (_noti_mgr == null)
    		return;

		NotificationCompat.Builder builder;
		Intent intent = new Intent(this, MyWatchCancelReceiver.class);
		PendingIntent pendingIntent;
		// From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is used there
		// and FLAG_UPDATE_CURRENT on older versions.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S){
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
		}
		else{
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.noti_mywatch_connect_64)
				.setContentTitle(getString(R.string.mywatch))
				.setContentText(msg)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel), pendingIntent);

		// 100 or more removes the bar, as for the success and failure messages; 42 shows a
		// determinate bar at 42 of 100.
		if (percent >= 100)
			builder.setProgress(0, 0, false);
		else
			builder.setProgress(100, percent, false);

		// The fixed id makes each call replace the previous notification.
		_noti_mgr.notify(MYWATCH_NOTI_ID, builder.build());
    }
    
    public void stopNotification() 
    {
    	// cancelAll removes every notification this app posted, not only MYWATCH_NOTI_ID.
    	if (_noti_mgr != null) 
    		_noti_mgr.cancelAll();
    }

    void stopService()
    {
    	Log.d(TAG,"stopService");
    	Intent c_i = new Intent();
    	c_i.setAction("mywatch_connect_finish");
		sendBroadcast(c_i);
    	stopNotification(); 
    	
    	// no watch was read when the device list was empty
    	ArrayList<Long> uploaded_id = _mywatch_gatt_attrs != null
    			? _mywatch_gatt_attrs.getFileIdAry() : new ArrayList<Long>();
    	
    	if (_evt != null)
    		_evt.readFinsih(uploaded_id);
    	
    	stopSelf();
    }
    

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder 
	{
		public MyWatchService getService()
		{
			return MyWatchService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		return super.onUnbind(intent);
	}
	
	public int getPercent()
	{
		return _percent;
	}
	
	public String getReadFileUTC() 
	{
		return _read_file_utc;
	}
	
	/**
	 * Returns the ordinal of _c_state rather than the enum value.
	 */
	public int getState()
	{
		return _c_state.ordinal();
	}
	
	/**
	 * Stores the time and callback before validating, so a rejected call still reaches the
	 * callback through stopService with an empty id list. Returns false for a null or empty list,
	 * a missing adapter, or Bluetooth that could not be turned on. Runs on the caller's thread and
	 * can block for over three seconds.
	 */
	public boolean connect(ArrayList<BluetoothDevice> dev, long last_upload_time, Event evt)
	{
    	_percent = 0;
    	_last_upload_time = last_upload_time;
    	_evt = evt;
    	
    	if (dev == null || dev.size() <= 0 || _ble_adapter == null)
    	{
    		stopService();
    		return false;
    	}
    	_devices = dev;
    	
    	if (!_ble_adapter.isEnabled()) {
    		// Blocks the calling thread, retrying enable() every 100 ms until the adapter reports
    		// enabled, then waits a further 3 s before the first read. A refused enable, or an
    		// adapter that falls back to off after turning on, ends the service.
    		boolean turning_on = false;
    		while (!_ble_adapter.isEnabled()) {
    			int state = _ble_adapter.getState();
    			if (state == BluetoothAdapter.STATE_TURNING_ON)
    				turning_on = true;
    			else if (state == BluetoothAdapter.STATE_OFF && (turning_on || !_ble_adapter.enable())) {
    				stopService();
    				return false;
    			}
    			SystemClock.sleep(100);
    		}
    		SystemClock.sleep(3000);
    	}
    	
		deviceRead();
		
		return true;
	}
	
	/**
	 * Returns null when no watch object exists.
	 */
	public ArrayList<MyWatchGattAttributes.FileInfo> getFileInfoInWatch() 
	{
		if (_mywatch_gatt_attrs != null) {
			return _mywatch_gatt_attrs.getFileInfos();
		}
		return null;
	}
	
	public void nextAction() {
		if (_mywatch_gatt_attrs != null) {
			_mywatch_gatt_attrs.prepareNextAction();
		}
	}
	
	public static MyWatchService getServiceObject() {
		return self;
	}
		
	/**
	 * Returns false when no watch object exists.
	 */
	public boolean writeCommand(byte[] cmd){
		boolean result = false;
		if(_mywatch_gatt_attrs != null){
			result  = _mywatch_gatt_attrs.sendCommand(cmd);
		}
		Log.e(TAG,"writeCommand result: " + result);
		return result;
	}
	
	/**
	 * Tears down the current connection without stopping the service or advancing the queue.
	 */
	public void disconnect() {
		if(_mywatch_gatt_attrs != null){
			_mywatch_gatt_attrs.destory();
		}
	}
	
	/**
	 * Returns 0 when no watch object exists.
	 */
	public int getUpgradePercent(){
		if(_mywatch_gatt_attrs != null){
			return _mywatch_gatt_attrs.getUpgradePercent();
		}
		return 0;
	}
	
	/**
	 * Receives the watch object's callbacks and drives the device queue.
	 */
	MyWatchGattAttributes.Event mywatch_evt = new MyWatchGattAttributes.Event() 
	{		
		@Override
		public void readFile(String utc, int percent, String device_unique_id) 
		{
			// Cached for clients polling getPercent and getReadFileUTC.
			_percent = percent;
			_read_file_utc = device_unique_id;
			showConnectNoti(utc, percent);	
		}
		
		@Override
		public void stateChange(MyWatchGattAttributes.State_E old_state, MyWatchGattAttributes.State_E new_state) 
		{
			int reason;
			if (DEBUG) 
				Log.e(TAG, "pre_state: " + old_state + ", new_state: " + new_state);
			// Stored before the switch, so getState already reports the new state when the service
			// stops.
			_c_state = new_state;
			
			switch (new_state) 
			{
			case RE_CONNECTED:
			case NOT_CONNECTED:
				_connecting = false;
				
				// The previous state picks the message. Leaving READ_FILE means the read finished.
				// Leaving RE_CONNECTED or CONNECTING means it failed. Any other state shows
				// nothing. Every branch moves on to the next device.
				switch(old_state)
				{
				case READ_FILE:
					showConnectNoti(getString(R.string.mwwatch_download_successfully), 100);
					deviceRead();
					break;
					
				case RE_CONNECTED:
				case CONNECTING:
					showConnectNoti(getString(R.string.mwwatch_download_failed), 100);
					deviceRead();
					break;
					
				default:
					deviceRead();
				}
				break;
				
			case UNKNOWN_ERROR:	
				// The reason is read from preferences and then reset, so a later error does not
				// report the same value again.
				reason = _pref.getOnClientConnectionState();
				_pref.resetOnClientConnectionState();
				didDisconnect(reason);
				break;

			default:
				// Any other state counts as a connection in progress.
				_connecting = true;
				break;
			}
		}
		
		@Override
		public void showMsg(String msg) 
		{
			if (_evt != null)
				_evt.showMsg(msg);
		}
		
		@Override
		public void newState(MyWatchGattAttributes.State_E state, Object obj) 
		{
			// The type of obj depends on the state: a WatchSettingConfig, a byte array, a
			// GomoreInfo or an Integer for resting heart rate. Other states are ignored.
			Log.e(TAG,"newState2 " + state + ", " + _evt);
			if (state == MyWatchGattAttributes.State_E.SETTING_CONFIG_READ)
			{
				if (_evt != null)
					_evt.settingConfigReadDone((WatchSettingConfig)obj);
			}
			else if (state == MyWatchGattAttributes.State_E.FIRMWARE_VERSION_READ)
			{
				if (_evt != null)
					_evt.firmwareVersionReadDone((byte[])obj);
			}
			else if (state == MyWatchGattAttributes.State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY)
			{
				if (_evt != null)
					_evt.readGomoreInfo((GomoreInfo)obj);
			}
			else if (state == MyWatchGattAttributes.State_E.READ_REST_HR)
			{
				// The cast unboxes obj, so it must be a non-null Integer here.
				if (_evt != null)
					_evt.readRestHr((int)obj);
			}
			
		}
		

	};
	
	/**
	 * Callbacks to the bound client. They are invoked from whatever thread the watch object
	 * reports on.
	 */
	public interface Event {
		public abstract void readRestHr(int bpm);
		public abstract void readFinsih(ArrayList<Long> uploaded_id);
		/**
		 * Receives the reason stored in preferences when the state becomes UNKNOWN_ERROR.
		 */
		public abstract void myWatchDisconnect(int reroute);
		public abstract void settingConfigReadDone(WatchSettingConfig config);
		public abstract void firmwareVersionReadDone(byte[] firmwareVersion);
		public abstract void readGomoreInfo(GomoreInfo gomore_info);
		public abstract void showMsg(String msg);
	}
	
}
