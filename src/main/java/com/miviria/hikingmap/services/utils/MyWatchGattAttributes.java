/*
 * Runs one Bluetooth LE session with a watch: it connects, finds the service and its three
 * characteristics, and enables notification or indication on each descriptor in turn. When that is
 * done it picks a task from the global Consts.nextAction: download workout files, upload a file in
 * 16-byte packets, or read the firmware version, settings, device id or resting heart rate. Every
 * command goes out on characteristic _bc02. Replies come back through onCharacteristicChanged and
 * update into SaveReceiveData, which often sends the next command itself, so each reply moves the
 * flow forward. _c_state, packetIndex/maxPart, upgradeRawData, _fis and _hash are shared between
 * the callbacks and two timers (the download watchdog and the command resend). Finished downloads
 * become Training rows in createTrainingRecord, and progress reaches the caller through Event and
 * broadcast intents.
 */
package com.miviria.hikingmap.services.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.GomoreInfo;
import com.miviria.hikingmap.datas.MwBinInfo;
import com.miviria.hikingmap.datas.WatchSettingConfig;
import com.miviria.hikingmap.datas.converts.MwBinReader;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MyWatchGattAttributes {
	private static final String TAG = "MyWatchGattAttributes";
	/**
	 * When false, the verbose Log.d calls are skipped; the Log.e and BLE_debug lines still log.
	 */
	private static final Boolean DEBUG = false;
	
	/**
	 * Action codes; the read, notify and indicate values are picked in the two update overloads
	 * and passed into SaveReceiveData.
	 */
	public static final int ACTION_GATT_RECONNECTING = 1001;
    public static final int ACTION_GATT_CONNECTED           = 1002;
    public static final int ACTION_GATT_DISCONNECTED        = 1003;
    public static final int ACTION_GATT_SERVICES_DISCOVERED = 1004;
    public static final int ACTION_READ_CHARACTERISTIC_DATA = 1005;
    public static final int ACTION_NOTIFY_DATA_AVAILABLE    = 1006;
    public static final int ACTION_INDICATE_DATA_AVAILABLE  = 1007;
    public static final int ACTION_SAVE_FILE_FAIL  = 1008;

    /**
     * Data bytes per upload packet. dataWrite adds a command byte and a 3-byte index, so a packet
     * is at most 20 bytes on the wire.
     */
    public static final int PAYLOAD_SIZE   = 16;
    /**
     * Command bytes are sent as byte 0 of a command, and SaveReceiveData matches replies on the
     * same byte 0.
     */
    public static final byte BLE_CMD_FILE_OPEN = 0x30;
    public static final byte BLE_CMD_FILE_WRITE_DATA = 0x31;
    public static final byte BLE_CMD_FILE_CLOSE = 0x32;
    public static final byte BLE_CMD_READ_FW_VERSION = 0x23;
    public static final byte BLE_CMD_READ_GOMORE_ID = 0x26;
    public static final byte BLE_CMD_READ_REST_HR = 0x27;
    private static final byte BLE_CMD_SETTING_CONFIG_READ = 0x20;
    private static final byte BLE_CMD_SETTING_CONFIG_WRITE = 0x21;
    private static final byte BLE_CMD_SETTING_CONFIG_UPDATE = 0x22;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
	
	private static final long CHECK_TIME = 8000;
	/**
	 * DELAY_TIME is slept before each block request while downloading; DELAY_WRITE is slept before
	 * every writeCommand except file-open.
	 */
	private static final long DELAY_TIME = 500;
	private static final int DELAY_WRITE = 50;
	private static final int DELAY_DATA_WRITE = 200;
	private static final byte READ_FILE = 0x00;
	private static final byte UNZIP_FILE = 0x19;
	private static final byte INIT_GOMORE_WORKOUT = 0x1b;
	private static final byte INIT_GOMORE_LICENSE = 0x1c;
	private static final byte DELETE_FILE = 0x18;
	private static final byte REBOOT = 0x17;
	private static final byte CHANGE_FILE_NAME = 0x16;
	private static final byte CLOSE_FILE = 0x14;
	private static final byte DATA_APPEND_WRITE = 0x15;
	/**
	 * Codes for the upload flow that writes a whole file as a new file (0x12), then data packets
	 * (0x13), appends (0x15) and closes (0x14), checking progress by listing the watch's files
	 * (0x11).
	 */
	private static final byte DATA_WRITE = 0x13;
	private static final byte WRITE_TO_A_NEW_FILE = 0x12;
	private static final byte READ_ALL_FILE_INFO = 0x11;
	/**
	 * Names given to files on the watch; genFileName pads them to 8 bytes for the commands that
	 * need a fixed-width name.
	 */
	private static final String UPGRADE_FW = "mw2_temp";
	private static final String UPGRADE_FW_DIFF = "diff";
	private static final String GOMORE_WORKOUT = "bm1";
	private static final String GOMORE_LICENSE = "bm2";
	
	/**
	 * All commands are written to the 0002 characteristic; the 0003 and 0004 handles are kept but
	 * only 0002 is written to.
	 */
	public static UUID UUID_BLE_SERVICE_MYWATCH = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static UUID UUID_BLE_CHAR_MYWATCH_0002 = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_BLE_CHAR_MYWATCH_0003 = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID UUID_BLE_CHAR_MYWATCH_0004 = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * 0x1300 is the same block size as FileInfo.BLOCK_LENGTH: 256 packets of 19 bytes.
     */
    public static int MW_WATCH_BLOCK_MAX   = 0x1300;                // 4864 bytes
	public static int MW_WATCH_PACKET_MAX  = PAYLOAD_SIZE + 3;

    Context _cxt;

    /**
     * Resource format filled with the file's position in the list, its UTC string and that file's
     * percent done.
     */
    String  _read_format;
    Handler _handler;

    MyTracksProviderUtils _provider_utils;

    
    /**
     * Descriptor value being written: notify when the characteristic supports it, indicate
     * otherwise.
     */
    byte[] _d_s_val;

    /**
     * Name, type and folder of the file being uploaded. Listing replies are matched against
     * targetFileName, and fileClose repeats what fileOpen sent.
     */
    private String targetFileName = UPGRADE_FW;
    private String targetFolder = "";
    private int targetFileType = 0;
    private GomoreInfo gomoreInfo = null;
    int _connect_state = STATE_DISCONNECTED;
    BluetoothGatt           _c_gatt;
    BluetoothGattCharacteristic _c_read_gc;

    BluetoothGattCharacteristic _bc02;
    BluetoothGattCharacteristic _bc03;
    BluetoothGattCharacteristic _bc04;

    List<BluetoothGattDescriptor>    _bds;
    List<BluetoothGattCharacteristic> _bcs;
    /**
     * Drives both parts of SaveReceiveData: the command-byte decoding runs only in the states
     * isNewState lists, and the download switch acts only on READ_FILE_INFO and READ_FILE.
     */
    State_E _c_state = State_E.NOT_CONNECTED;
    /**
     * Cursors for the one-at-a-time walk over every descriptor of every characteristic, started in
     * onServicesDiscovered and moved on in SetNextDescriptor.
     */
    int     _bc_idx = 0;
    int     _bd_idx = 0;
    /**
     * 6144 bytes: holds the file listing, 14-byte records so up to 438 whole records, and also
     * gets a copy of each download packet.
     */
    ByteBuffer _info_buf = ByteBuffer.allocate(0x1800);


    /**
     * Files chosen for download by parseFileInfo; _c_read_f_idx is the one being read and passes
     * the end of the list when all are done.
     */
    ArrayList<FileInfo> _fis=null;
    /**
     * Ids of Training rows inserted during this session, returned by getFileIdAry.
     */
    ArrayList<Long>		_ridary = new ArrayList<Long>();
    
    int  _c_read_f_idx = -1;
    int  _total_size_to_read = 0;
    int  _cur_read_size = 0;
    int _retry_file_read_num = 0;
    int	_retry_file_info_read_num = 0;
    int _retry_connect_num = 0;
    
    /**
     * _last_upload_time is in seconds (it is multiplied by 1000 before formatting); only listed
     * files whose hex UTC is later than it are downloaded.
     */
    long _last_read_time = 0;
    long _last_upload_time = 0;

    Timer _timer = null;
    /**
     * Ticks of the download watchdog since the last notification; onCharacteristicChanged resets
     * it, and more than 5 ticks triggers overTimeNoResponse.
     */
    int   _nTimerCnt = 0;

	/**
	 * Packets of the block being downloaded, keyed by their index byte (0–255), so a block is put
	 * together in index order whatever order the packets came in.
	 */
	Map<Integer, ByteBuffer> _hash = new HashMap<Integer, ByteBuffer>();

    Event       _evt;
    MwPref      _pref;
    
    BluetoothDevice connectDevice;
    
    private WatchSettingConfig settingConfig = null;
    
    /**
     * Bytes to upload; maxPart is its count of 16-byte packets and packetIndex is the next packet
     * to send.
     */
    byte[] upgradeRawData = null;
    
    int maxPart = 0;
	int packetIndex = 0;
	long tempTime = 0;
	/**
	 * Listing entry for a file already on the watch with the target name; used to resume or finish
	 * an upload instead of starting again.
	 */
	MwBinInfo tempBin = null;
	int retryCount = 0;
	int retryTimer = 0;
	/**
	 * Last command written (file close excepted); retryTimerTask resends it if no reply clears it.
	 */
	byte[] retryCommand = null;
	Timer timerRetry = null;
	
	boolean hasBleResponse = false;
	/**
	 * Set when the listing shows the target file. In the 0x13 flow it also lets the first packet
	 * after an append through without the every-300-packets close.
	 */
	boolean resumeUpgrade = false;
	/**
	 * Every record of the last listing, including files that were not downloaded.
	 */
	ArrayList<FileInfo> fileInfos = null;
	
	public ArrayList<FileInfo> getFileInfos() {
		return fileInfos;
	}

	boolean writeStatus = true; 

    public enum State_E {
    	NOT_CONNECTED,
    	CONNECTING,
    	CONNECTED,
    	RE_CONNECTED,
    	ENABLE_SERVICE,
    	READ_FILE_INFO,
    	READ_FILE,
    	UNKNOWN_ERROR,
    	PRE_CHECK_BIN,
    	WRITE_A_NEW_FILE,
    	UPGRADING,
    	WRITE_BIN_FINISH,
    	TRANSFER_DATA,
    	READ_BIN_FILE,
    	SETTING_CONFIG_READ,
    	SETTING_CONFIG_WRITE,
    	FIRMWARE_VERSION_READ,
    	READ_GOMORE_DEVICE_ID_AND_SECRET_KEY,
    	FIRMWARE_VERSION_READ_BEFORE_GOMORE,
    	READ_REST_HR,
    	DOWNLOAD_FILE_FINISH;
    }

    /**
     * One record of the watch's file listing, plus the progress and output stream of its download.
     */
    public static class FileInfo
    {
        public int idx;               // 2 bytes
        public int file_size;         // 4 bytes
        public String file_utc="";      // 8 bytes
        public long file_id=0;        // file_utc parsed as hex
        public int blk_num;           // number of blocks, including a partial last block
        public int last_blk_size;     // size of the last block
        public int last_packet_num = 0;   // number of packets in the last block
        /**
         * Blocks already written to the output file, which is also the block number asked for
         * next.
         */
        public int _c_blk_read;
        /**
         * 256 packets × 19 bytes = 4864, so a full block is exactly 256 packets.
         */
        static final int BLOCK_LENGTH  = 0x1300;
        static final int PACKET_LENGTH = 19;

        public File _output_file;
        public FileOutputStream _output_file_stream;
        public boolean _read_finished = false;

        public void calc()
        {
            // Example: file_size 10000 gives 10000 % 4864 = 272, so blk_num = 3 and last_blk_size
            // = 272. 272 / 19 = 14 remainder 6, so last_packet_num = 15. When the size is an exact
            // multiple of 4864, the last block is full and last_packet_num = 256.
            int mod_size = (file_size % BLOCK_LENGTH);
            
            //calculate the last block size      
            if(mod_size>0) {
                last_blk_size = mod_size;
                blk_num = (file_size/BLOCK_LENGTH) +1;
                if ( (last_blk_size % PACKET_LENGTH)>0) {
                	last_packet_num = (last_blk_size/PACKET_LENGTH) +1;
                } else
                	last_packet_num = (last_blk_size/PACKET_LENGTH);
            } else {
                last_blk_size = BLOCK_LENGTH;
                blk_num = (file_size/BLOCK_LENGTH);
                last_packet_num = BLOCK_LENGTH/PACKET_LENGTH;
            }
        }
    }

    /**
     * Reads a byte as 0–255, e.g. (byte)0xF0 gives 240 rather than -16.
     */
    static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }
    
    /**
     * States of the command-driven flows (uploads, settings, version, device id, resting HR,
     * finish). In them SaveReceiveData decodes replies by command byte; the download states
     * READ_FILE_INFO and READ_FILE are left out and handled by the switch instead.
     */
    private boolean isNewState() {
    	return (_c_state == State_E.PRE_CHECK_BIN || _c_state == State_E.WRITE_A_NEW_FILE 
    			|| _c_state == State_E.UPGRADING || _c_state == State_E.WRITE_BIN_FINISH
    			|| _c_state == State_E.TRANSFER_DATA || _c_state == State_E.READ_BIN_FILE
    			|| _c_state == State_E.SETTING_CONFIG_READ || _c_state == State_E.SETTING_CONFIG_WRITE
    			|| _c_state == State_E.FIRMWARE_VERSION_READ
    			|| _c_state == State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY
    			|| _c_state == State_E.FIRMWARE_VERSION_READ_BEFORE_GOMORE
    			|| _c_state == State_E.READ_REST_HR
    			|| _c_state == State_E.DOWNLOAD_FILE_FINISH);
    }

    /**
     * Runs on the GATT callback thread. It is synchronized with overTimeNoResponse, which runs on
     * the timer thread, so a late timeout cannot interleave with a reply.
     */
    private synchronized void SaveReceiveData(int action, BluetoothGattCharacteristic gattCharacteristic, byte[] data)
    {
    	int cmd = unsignedByteToInt(data[0]);
    	int len = data.length;
    	if (DEBUG)
    		Log.d(TAG, "SaveReceiveData cmd: " + cmd + ", length: " + len + ", _c_state: " + _c_state);
    	
    	// Any reply cancels the pending resend, because retryTimerTask only resends while
    	// retryCommand is non-null.
    	retryCommand = null;
    	if (isNewState()) {
    		// Settings come in several notifications: replies whose byte 2 is 0x02–0x12 are
    		// appended, and a two-byte reply [0x20, 0x00] ends the read and sends the collected
    		// config to the listener.
    		if (cmd == BLE_CMD_SETTING_CONFIG_READ) {
    			if (settingConfig == null)
    				settingConfig = new WatchSettingConfig();
    			byte p1 = data[1];
    			if (len == 2 && p1 == 0x00) {
    				Log.e(TAG, "ST_WATCH_READ_CONFIG finished.");
    				if (settingConfig != null)
    					Log.e(TAG, "setting configs>> " + new Gson().toJson(settingConfig));
    				_evt.newState(State_E.SETTING_CONFIG_READ, settingConfig);
    			} else if (len > 2){
    				byte p2 = data[2];
    				if (p2 > 0x01 && p2 <= 0x12)
    					settingConfig.append(data);
    			}
    		} else if (cmd == READ_ALL_FILE_INFO) {
    			// A 17-byte reply describes one file on the watch. The one whose lower-case name
    			// equals the upload target is kept for resuming.
    			if (len == 17) {
    				MwBinInfo bin = new MwBinInfo(data);
    				String fileName = bin.getFileName();
    				Log.e(TAG, "getFileName: " + fileName + ", targetFileName: "+targetFileName);
    				if (TextUtils.equals(fileName.toLowerCase(), targetFileName)) {
    					resumeUpgrade = true;
    					tempBin = bin;    	
    				}
    			}
    			// A 3-byte reply ends the listing (byte 1 is the file count) and decides how the
    			// upload goes on. A matching checksum means the file is complete, so the follow-up
    			// command for the task is sent. A file that matches the start of upgradeRawData is
    			// resumed. Anything else is deleted, or for nextAction 4 created new. With no
    			// earlier file, a new one is created.
    			if (len == 3) {
    				int ret = unsignedByteToInt(data[1]);
    				if (DEBUG)
    					Log.d(TAG, "SaveReceiveData numberOfBin: " + ret + ", resumeUpgrade: " + resumeUpgrade);
    				if (_c_gatt != null && _bc02 != null) {
	    				if (resumeUpgrade) {
							if (checkTempBinFinish()) {
								_c_state = State_E.WRITE_BIN_FINISH;
								if (Consts.nextAction == 3)
									unzipTempBin(targetFileName, _c_gatt, _bc02);
								else if (Consts.nextAction == 4)
									gomoreInitWorkout(_c_gatt, _bc02);
								else if (Consts.nextAction == 5)
									gomoreInitLicense(_c_gatt, _bc02);
							} else {
		        				if (tempBin != null && upgradeRawData != null) {
		        					if (Consts.isPartOfDataEqual(upgradeRawData, tempBin)) {
			        					// Resumes after the packets already stored, e.g. 3200
			        					// bytes gives packetIndex 200. If the size is 3208, the
			        					// 8-byte tail is not a whole packet, so while packets
			        					// remain it starts over at 0 and writes a new file.
			        					packetIndex = (int)(tempBin.getFileSize() / 16);
			        					if (packetIndex < maxPart && tempBin.getFileSize() % 16 > 0) 
			        						packetIndex = 0;
			        					if (DEBUG)
				        					Log.d(TAG, "getFileSize: "+tempBin.getFileSize()+", packetIndex: "+packetIndex);
			        					checkTargetFile(packetIndex == 0);
		        					} else {
		        						
		        						if (Consts.nextAction == 4)
		    								createGomoreWorkout();
		        						else
		        							deleteBinFile(UPGRADE_FW, _c_gatt, _bc02);
		        						// After the delete, its DELETE_FILE reply lists the files
		        						// again. With tempBin gone that pass creates a new file.
		        						tempBin = null;
		        					}
			        			} else {
			        				checkTargetFile(true);
			        			}
	    					
							}
	    				} else {
	    					_c_state = State_E.WRITE_A_NEW_FILE;
	    					checkTargetFile(true);
	    				}
    				}
    			} 
	    	} else if (cmd == CLOSE_FILE) {
	    		// In the 0x13 flow the file is closed after each 300 packets and at the end.
	    		// Listing again then either confirms the checksum (WRITE_BIN_FINISH) or resumes
	    		// with an append from the size the watch reports.
	    		SystemClock.sleep(100);
	    		if (packetIndex >= maxPart)
	    			_c_state = State_E.WRITE_BIN_FINISH;
	    		readAllFileInfo(_c_gatt, _bc02);
	    	} else if (cmd == BLE_CMD_FILE_CLOSE) {
	    		// Reply to the file close that ends the 0x30/0x31 flow; the session is closed one
	    		// second later either way.
	    		if (packetIndex >= maxPart || len == 2)
	    			_c_state = State_E.DOWNLOAD_FILE_FINISH;
	    		
    			_handler.postDelayed(_run_finish_connect, 1000);
	    	} else if (cmd == DATA_WRITE) {
	    		// A notification echoing DATA_WRITE is taken as an error. Closing the file leads,
	    		// through the CLOSE_FILE reply, to a new listing and a resume from what the watch
	    		// has stored.
	    		if (DEBUG)
	    			Log.e(TAG, "DATA_WRITE package index error!!");
    			closeFile(_c_gatt, _bc02);
    		} else if (cmd == BLE_CMD_FILE_WRITE_DATA) {
	    		// A 7-byte reply gives the packet index the watch wants next. packetIndex is
	    		// rewound to it and the resend happens while indexErrorCount is below 10 (reset in
	    		// fileOpen). Any other reply acknowledges a 32-packet window, and the next packet
	    		// is sent.
	    		if (len == 7) {
	    			int errorIndex = Consts.byte2Int(data, 1, 3);
	    			int idxPkt = Consts.byte2Int(data, 4, 3);
	    			Log.e(TAG, "DATA_WRITE package index error! errorIndex: "+errorIndex+", idxPkt: "+idxPkt);
	    			indexErrorCount++;
	    			packetIndex = idxPkt;
	    			if (indexErrorCount < 10)
	        			dataWriteTest("L: 969", true);
	    		} else {
        			dataWriteTest("L: 973", true);
        		}
    		} else if (cmd == BLE_CMD_FILE_OPEN) {
    			// The 10-byte open reply carries a result in byte 9; only 0x01 starts the packet
    			// stream. Replies of other lengths start it as well.
    			if (len == 10) {
    				SystemClock.sleep(100);
    				byte res = data[9];
	    			Log.e(TAG, "FILE_OPEN res: "+res);
	    			if (res == 0x01)
	    				dataWriteTest("L: 1095", true);
	    			else
	    				Log.e(TAG, "FILE_OPEN failed!");
    			} else {
    				SystemClock.sleep(100);
    				dataWriteTest("L: 1102", true);
    			}
	    	} else if (cmd == UNZIP_FILE) {
	    		// After unpacking a firmware upload (nextAction 3) the temporary file is deleted;
	    		// nextAction 7 makes the DELETE_FILE reply reboot the watch.
	    		if (Consts.nextAction == 3) {
    				Consts.nextAction = 7;
    				debugBleStatus(getBleStatus());
    				deleteTempBin(_c_gatt, _bc02);
    			} else if (Consts.nextAction == 14) {
    				Consts.nextAction = 7;
    				debugBleStatus(getBleStatus());
    			}
    		} else if (cmd == DELETE_FILE) {
    			Log.e(TAG, "delete file>> "+Consts.nextAction);
    			// nextAction 7 ends with a reboot and disconnect and nextAction 4 just
    			// disconnects. Any other task lists the files again, as after deleting a file that
    			// did not match.
    			if (Consts.nextAction == 7) {
    				reboot(_c_gatt, _bc02);	//update fw need restart
    				_handler.postDelayed(_run_finish_connect, 1000);
    				if (_evt != null)
    					_evt.showMsg(_cxt.getString(R.string.device_upgrading));
    			} else if (Consts.nextAction == 4) {
    				_handler.postDelayed(_run_finish_connect, 1000);
    			} else
    				readAllFileInfo(_c_gatt, _bc02);
			} else if (cmd == BLE_CMD_READ_FW_VERSION) {
				// Bytes 1–6 are read as the version string, e.g. "3.0.22". It is compared as text,
				// and "3.0.22" is greater than "3.0.21", so the new auto-lap format is set.
				if (data.length >= 8) {
					byte[] version = Arrays.copyOfRange(data, 1, 7);
					String fileName = new String(version);
					Consts.watchFwVersion = fileName;
					debugBleStatus("FW version: " + Consts.byteArrayToHexString(data)+ "\n");
					debugBleStatus("fileName: " + fileName + "\n");
					// A version check made before uploading records (10) switches to the record
					// upload (9) and starts it through prepareNextAction.
					if (Consts.nextAction == 10) {
						Consts.nextAction = 9;
						prepareNextAction();
					} else if (Consts.nextAction == 2) {
						if (fileName.compareTo("3.0.21") > 0)
							Consts.autoLapNewFormat = true;
						settingConfigRead(_c_gatt, _bc02);
					} else {
						byte[] fwVersion = Arrays.copyOfRange(data, 1, 8);
						_evt.newState(State_E.FIRMWARE_VERSION_READ, fwVersion);
					}
				}
			} else if (cmd == BLE_CMD_READ_GOMORE_ID) {
				// Device id and key come in several notifications that are appended until a
				// two-byte reply ends them. That reply parses the data, reports it and stores the
				// id under the watch's address.
				if (gomoreInfo == null) {
					debugBleStatus("new GomoreInfo\n");
					gomoreInfo = new GomoreInfo();
				}
					
				if (data.length == 2) {
					gomoreInfo.parseSecretKey();
					_evt.newState(State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY, gomoreInfo);
					String deviceId = gomoreInfo.getDeviceId();
					debugBleStatus("deviceId: " + deviceId + "\n");
					Log.e(TAG, "temp mac: " + connectDevice.getAddress() + ", deviceId: " + deviceId);
					_pref.setGomoreDeviceId(connectDevice.getAddress(), deviceId);
				} else {
					gomoreInfo.appendInfo(data);
				}
				// Each reply of this command posts another disconnect five seconds later.
				Consts.nextAction = 9;
				_handler.postDelayed(_run_finish_connect, 5000);
			} else if (cmd == INIT_GOMORE_WORKOUT) {
				deleteBinFile(GOMORE_WORKOUT, _c_gatt, _bc02);
			} else if (cmd == BLE_CMD_READ_REST_HR) {
				byte hr = data[1];
				_evt.newState(State_E.READ_REST_HR, (int)hr);
			} else if (cmd == BLE_CMD_SETTING_CONFIG_WRITE) {
				// The raw reply is passed on as a broadcast without being parsed here.
				refreshWatchSetting(data);
			}
    	}
    	
    	switch (_c_state)
        {
        // Listing chunks are gathered until one arrives on an indicating characteristic, which
        // marks the end and triggers parsing. A chunk too big for the space left in _info_buf is
        // dropped.
        case READ_FILE_INFO:
            if (data.length > _info_buf.remaining())
                break;
            _info_buf.put(data);
            if ( (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0 ) {
            	parseFileInfo(gattCharacteristic);
            }
            break;

        case READ_FILE:
            // Ignores packets when no download is in progress, such as after all files were read.
            if (_fis==null || _c_read_f_idx < 0 || _c_read_f_idx >= _fis.size())
                return;
            FileInfo fi = _fis.get(_c_read_f_idx);
            if (fi==null)
                return;

            try {
				int num = _hash.size();
				int file_size = unsignedByteToInt(data[0]);
				int last_packet_num;
				if (fi._c_blk_read < fi.blk_num-1) {
					last_packet_num = 256;
				} else {
					last_packet_num = fi.last_packet_num;
				}
				// A block is complete when a packet arrives on an indicating characteristic, or
				// when enough packets are stored and this packet's index is the last one expected.
				// Blocks before the last expect 256 packets; the last expects fi.last_packet_num.
				if( (gattCharacteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0 ||
					(num >= last_packet_num && file_size == (last_packet_num-1)) ) {
					_info_buf.position();
					int size = FileInfo.BLOCK_LENGTH;
					int total = 256;
					if (fi._c_blk_read >= fi.blk_num - 1) {
						size = fi.last_blk_size;
					}
					num = _hash.size();
					int flag = 0;
					if (fi._c_blk_read >= fi.blk_num - 1) {
						flag = 1;
						total = fi.last_packet_num;
					} else
						flag = 0;
					// Only acts when every expected packet is stored; otherwise nothing is written
					// and the watchdog retries the block.
					if (num >= total) {
 						stopTimer();
						_cur_read_size += size;
						// progress in percent of the blocks already read
						if (_evt != null)
							_evt.readFile(String.format(_read_format, _c_read_f_idx + 1, fi.file_utc, fi._c_blk_read*FileInfo.BLOCK_LENGTH*100/fi.file_size),
								(_total_size_to_read>0?_cur_read_size*100/_total_size_to_read:0), fi.file_utc);
						
						// Packets are copied in index order as full 19-byte arrays, but only their
						// used bytes are counted. Trace: the last block of a 10000-byte file is 14
						// × 19 + 6 = 272 bytes, so the 13 padding bytes of packet 14 are past the
						// written length.
						ByteBuffer byteBuffer = ByteBuffer.allocate(0x1300);
						int position = 0;
						int blkSize = _hash.size();
						for (int i=0;i<blkSize;i++) {
							ByteBuffer bb = _hash.get(i);
							if (bb == null)
								continue;
							if (i < total){
								position += bb.position();
								byteBuffer.put(bb.array());
								bb.clear();
							} else {
								break;
							}
						}
						
						fi._output_file_stream.write(byteBuffer.array(), 0, position);
						byteBuffer.clear();
						_hash.clear();
						_retry_file_read_num=0;
						// dump file
			            fi._c_blk_read++;		
			            fi._output_file_stream.flush();
	            
						// After the last block the stream is closed and the next file is chosen;
						// createTrainingRecord later uses _read_finished.
						if (flag == 1) {
							// The End of the file
							fi._output_file.getAbsolutePath();
							fi._output_file_stream.close();
							fi._read_finished = true;
							_c_read_f_idx++;
							Log.d("BLE_debug", "file path : " + fi._output_file.getPath());
						}
			            
						_info_buf.clear();
						
						try {
							Thread.sleep(DELAY_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Asks for the next block or file. When all are read,
						// writeCharacteristic2ReadFile schedules the disconnect instead.
						writeCharacteristic2ReadFile(_c_gatt, gattCharacteristic);
					} 
				} else {
					// Byte 0 of a data packet is its index within the block; the rest, up to 19
					// bytes, is file data.
					int payloadLength = data.length - 1;
					if (payloadLength > FileInfo.PACKET_LENGTH || payloadLength > _info_buf.remaining())
						break;
					_info_buf.put(data, 1, payloadLength);
					ByteBuffer byteBuffer = ByteBuffer.allocate(19);
					byteBuffer.put(data, 1, payloadLength);
					int index = unsignedByteToInt(data[0]);
					_hash.put(index, byteBuffer);
				}
			} catch (IOException e) {
				Log.e(TAG, "write downloaded file failed: " + e);
				e.printStackTrace();
				// A failed file write ends the whole session; blocks already flushed stay on disk.
				disconnect(false);
			}
            break;
            
        default:
            break;
        }
    }
    
    int indexErrorCount = 0;
	long writeTime = 0;
	long writeDataSize = 0;

    private BluetoothGattCallback _gatt_callback = new BluetoothGattCallback() {
		private int mState = 0;

		private void reset() {
			mState = 0;
		}

		private void advance() {
			mState++;
		}

    	
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        	if (DEBUG)
        		Log.d(TAG, "Connection State Change: " + status + " -> " + newState + "(" + connectionState(newState) + ")");
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            	// Ignores a second connected report, so discovery is not started twice.
            	if (_c_state == State_E.CONNECTED)
                    return;
                changeState(State_E.CONNECTED);

                // Attempts to discover services after successful connection.
                Log.i("BLE_debug", "Connected to GATT server.");
                Log.d("BLE_debug","call _c_gatt.discoverServices()");
                _c_gatt = gatt;
                _c_gatt.discoverServices();
            } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
            	gatt.close();
                Log.i("BLE_debug", "Disconnected from GATT server.");
                changeState(State_E.RE_CONNECTED);
            } else {
            	_pref.setOnClientConnectionState(status);
                changeState(State_E.UNKNOWN_ERROR);
         		gatt.close();
         		if(_c_gatt != null) {
         			_c_gatt.close();
         		}
         		_c_gatt = null;
            }
        }

        // Enables notification/indication on the first characteristic's first descriptor;
        // the remaining descriptors follow in onDescriptorWrite.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        	if (DEBUG)
        		Log.d(TAG, "onServicesDiscovered status: " + status);

            // Discovery is used only straight after a connect; in any other state the callback is
            // ignored.
            if (_c_state != State_E.CONNECTED)
                return;

            SystemClock.sleep(500);

            changeState(State_E.ENABLE_SERVICE);
            BluetoothGattService gs = gatt.getService(UUID_BLE_SERVICE_MYWATCH);
            if (gs == null)
                return;

            _bcs = gs.getCharacteristics();
            if (_bcs == null || _bcs.size() <= 0)
                return;

            for (int i = 0; i < _bcs.size(); i++) {
                BluetoothGattCharacteristic bc = _bcs.get(i);

                if(UUID_BLE_CHAR_MYWATCH_0002.equals(bc.getUuid())) {
                    _bc02 = bc;
                } else if(UUID_BLE_CHAR_MYWATCH_0003.equals(bc.getUuid())) {
                    _bc03 = bc;
                } else if(UUID_BLE_CHAR_MYWATCH_0004.equals(bc.getUuid())) {
                    _bc04 = bc;
                }
            }
            // Android GATT allows one outstanding operation at a time, so only the first
            // descriptor is written here. The others are chained from onDescriptorWrite, starting
            // with the first characteristic in service order.
            _bc_idx = 0;
            BluetoothGattCharacteristic gc = _bcs.get(_bc_idx);
            _bds = gc.getDescriptors();
            _bd_idx = 0;
            if ( (gc.getProperties()&BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 )
                _d_s_val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            else
                _d_s_val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            BluetoothGattDescriptor bd = _bds.get(_bd_idx);
            _bd_idx++;
            bd.setValue(_d_s_val);

	        _c_gatt.setCharacteristicNotification(gc, true);
            _c_gatt.writeDescriptor(bd);
            Log.d(TAG,"writeDescriptor()");
        }

        // Moves the descriptor cursor on. Characteristics with an empty descriptor list are
        // skipped by recursion, and notification is switched on when the walk reaches a new
        // characteristic. When nothing is left, prepareNextAction starts the task in
        // Consts.nextAction.
        void SetNextDescriptor() {
        	boolean is2ndTime = false;
            BluetoothGattDescriptor bd = null;
            BluetoothGattCharacteristic gc = null;
            if (_bd_idx < _bds.size())
                bd = _bds.get(_bd_idx++);
            else
            {
                _bc_idx ++;
                _bd_idx = 0;
                if (_bc_idx < _bcs.size()) {
                    gc = _bcs.get(_bc_idx);
                    if ( (gc.getProperties()&BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 )
                        _d_s_val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    else
                        _d_s_val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;

                    _bds = gc.getDescriptors();
                    if (_bds!=null && !_bds.isEmpty())
                        bd = _bds.get(_bd_idx++);
                    else if (_bds!=null) {
                        SetNextDescriptor();
                        return;
                    }
                    is2ndTime = true;
                }
            }

            if (bd!=null)
            {
                bd.setValue(_d_s_val);
                if (is2ndTime==true)
                    _c_gatt.setCharacteristicNotification(gc, true);
                _c_gatt.writeDescriptor(bd);
                return;
            }
            prepareNextAction();
        }

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (DEBUG)
				Log.d(TAG, "Characterisic read: " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                update(ACTION_READ_CHARACTERISTIC_DATA, characteristic);
            }
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue();
			if (DEBUG) {
				Log.i(TAG, "onCharacteristicWrite uuid: " + characteristic.getUuid() + ", status: " + status + ", value: " + byteArrayToHexString(value));
			}
			
			if (Consts.nextAction > 0) {
				int cmd = unsignedByteToInt(value[0]);
				if (cmd == WRITE_TO_A_NEW_FILE) {
					dataWriteTest("L: 620", false);
				} else if (cmd == DATA_WRITE) {
					_c_state = State_E.UPGRADING;
					dataWriteTest("L: 624", false);
				} else if (cmd == DATA_APPEND_WRITE) {
					_c_state = State_E.UPGRADING;
					dataWriteTest("L: 628", false);
				} else if (cmd == BLE_CMD_FILE_OPEN) {
					startRetryTimer();
				} else if (cmd == BLE_CMD_FILE_WRITE_DATA && (packetIndex == maxPart || (packetIndex % 32) != 0)) {
					dataWriteTest("L: 637", true);
				}
			} 
				
		}

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        	// Any notification counts as a sign of life for the download watchdog.
        	_nTimerCnt = 0;
        	Log.d("BLE_debug", "response: "+byteArrayToHexString(characteristic.getValue()));
        	update(characteristic);
        }
        
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,	BluetoothGattDescriptor descriptor, int status) {
			if (DEBUG)
				Log.d(TAG, "onDescriptorWrite: " + descriptor.toString() + "\nstatus: " + status);
			super.onDescriptorWrite(gatt, descriptor, status);
		    SetNextDescriptor();
		}

        // Text for a profile state in the debug log; unknown values are printed as numbers.
        private String connectionState(int status) {
            switch (status) {
                case BluetoothProfile.STATE_CONNECTED:
                    return "Connected";
                case BluetoothProfile.STATE_DISCONNECTED:
                    return "Disconnected";
                case BluetoothProfile.STATE_CONNECTING:
                    return "Connecting";
                case BluetoothProfile.STATE_DISCONNECTING:
                    return "Disconnecting";
                default:
                    return String.valueOf(status);
            }
        }
    };

    /**
     * Ends the session from the Handler; posted with delays so the watch's last reply can arrive
     * first.
     */
    Runnable _run_finish_connect = new Runnable() {
        @Override
        public void run() {
            disconnect(false);
        }
    };
    
    /**
     * Listener for state changes, results (settings, version, device id, resting HR), download
     * progress and messages for the user.
     */
    static public interface Event {
    	void newState(State_E state, Object obj);
        void readFile(String s, int p, String fileUtc);
        void stateChange( State_E before, State_E after);
        void showMsg(String msg);
    }

    /**
     * new Handler() ties the delayed disconnects to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    public MyWatchGattAttributes(Context cxt, MwPref pref, Event evt, BluetoothDevice bd, long last_upload_time) {
        _cxt = cxt;
        _pref = pref;
        connectDevice = bd;
        _last_upload_time = last_upload_time;
        _evt = evt;
        _provider_utils = MyTracksProviderUtils.Factory.get(_cxt);
        _handler = new Handler();
        _read_format = _cxt.getResources().getString(R.string.mwwatch_readtrack_format);
        
    }
    
    public ArrayList<FileInfo> getUploadFileList() {
        return _fis;
    }

	public ArrayList<Long> getFileIdAry() {
		return _ridary;
	}

    /**
     * Starts a session; what runs after setup depends on Consts.nextAction at the time the
     * descriptors are done.
     */
    public boolean readTrack() {
    	Log.d(TAG, "readTrack()");
    	_retry_connect_num = 0;
        return connect(false);
    }


    /**
     * createTrainingRecord runs on every call, even when the state does not change. It empties
     * _fis, so parseFileInfo sets _fis only after moving to READ_FILE.
     */
    void changeState(State_E new_state) {
    	createTrainingRecord();
        State_E old_state = _c_state;
        if( old_state != new_state ) {
        	_retry_file_read_num = 0;
        	_retry_file_info_read_num = 0;
            _c_state = new_state;
        } else return;

        if( _evt != null )
            _evt.stateChange(old_state, new_state);
        debugBleStatus(getStatusString(new_state));
    }

    /**
     * Clears download bookkeeping and marks the state NOT_CONNECTED without calling the listener.
     */
    void reset() {
        _fis = null;
        _ridary.clear();
        _c_read_f_idx = -1;
        _retry_file_read_num = 0;
        _retry_file_info_read_num = 0;
        _last_read_time = 0;
        _c_state = State_E.NOT_CONNECTED;
    }

    /**
     * Returns true once connectGatt is issued, not once connected; the result arrives in
     * onConnectionStateChange. A retry skips the listener's state callback.
     */
    boolean connect(boolean is_retry) {
    	Log.d(TAG, "connect is_retry: "+is_retry);
        reset();

        if(connectDevice == null) return false;
        
        if(!is_retry) {
            changeState(State_E.CONNECTING);
        } else _c_state = State_E.CONNECTING;

        // An existing bond is removed before each connection.
        checkBondState(connectDevice);
         
        SystemClock.sleep(500);
        _c_gatt = connectDevice.connectGatt(_cxt, Consts.autoConnect, _gatt_callback, BluetoothDevice.TRANSPORT_LE);
        _retry_connect_num++;
        return true;
    }
    
    private void checkBondState(BluetoothDevice bluetoothDevice) {
    	if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_NONE) {
    		unpairDevice(bluetoothDevice);
        }
    }
    
    // Removes an existing bond through the hidden removeBond() method.
    private void unpairDevice(BluetoothDevice device) {
        try {
        	// Any failure, such as the method being missing, is printed and ignored.
        	Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) { 
            e.printStackTrace(); 
        }
    }

    /**
     * Stops both timers and turns finished downloads into records before anything else, so it
     * works even when the state is already NOT_CONNECTED. is_retry_after skips the listener
     * callback.
     */
    public void disconnect(boolean is_retry_after) {
    	stopTimer();
    	stopRetryTimer();
    	createTrainingRecord();
        if(_c_state == State_E.NOT_CONNECTED) 	
        	return;
        
        if (_c_gatt!=null)
        {
            try
            {
                _c_gatt.close();
            }
            catch (Exception ex)
            {
                Log.d(TAG, "close ignoring: " + ex);
            }
            _c_gatt = null;
        }

        if(!is_retry_after)
            changeState(State_E.NOT_CONNECTED);
        else
            _c_state = State_E.NOT_CONNECTED;
    }

    
    /**
     * Closes the GATT without changing state or creating records.
     */
    public void destory() {
    	Log.e(TAG, "destory _c_gatt: "+_c_gatt);
    	stopTimer();
    	stopRetryTimer();
    	if(_c_gatt!=null) {
           _c_gatt.close();
        	_c_gatt = null;
        }
   }
    
	/**
	 * A Training row is inserted for each finished download only when readSummay returns false.
	 * main_sport 1/2/4 maps to workout type 7/8/12 (6 otherwise) and sport_mode 1/2 to condition
	 * 6/7 (1 otherwise). Clearing _fis at the end means a second call in the same session inserts
	 * nothing again.
	 */
	void createTrainingRecord() {
		Training tr;
		String path;
		if (_fis != null && _fis.size() > 0) {
			int wType = 6;
			int cType = 1;
			byte mainSport = 0;
			byte sportMode = 0;
			for (int i=0;i<_fis.size();i++) {
				FileInfo fi = _fis.get(i);
				if (fi._read_finished) {
					path = _pref.getBinSubFolder() + java.io.File.separator + fi.file_utc + ".mwb";
					MwBinReader convt = new MwBinReader();
					convt.setContext(_cxt);
					if(!convt.readSummay(path)) {
						tr = new Training(1);
						tr.setTrType(1);
						tr.setTrStatus(0);
						tr.setTrExtraId(fi.file_id);
						tr.setTrExtraPath(path);
						MwBinReader.MwSavingSummary ss = convt.getSummary();
						mainSport = ss.main_sport;
						switch (mainSport) {
						case 1:
							wType = 7;
							break;
						case 2:
							wType = 8;
							break;
						case 4:
							wType = 12;
							break;
						default:
							wType = 6;
							break;
						}
						sportMode = ss.sport_mode;
						switch (sportMode) {
						case 1:
							cType = 6;
							break;
						case 2:
							cType = 7;
							break;
						default:
							cType = 1;
							break;
						}
						// start_time is in seconds; distance is stored in tenths, e.g. 12345
						// becomes 1234.5.
						tr.setDateTime(ss.start_time*1000L);
						Log.e(TAG, "mainSport: "+mainSport+", sport_mode: "+sportMode+", setWorkoutType: "+wType+", setCondType: "+cType);
						if (ss.main_sport == 0)
							Consts.initGomoreRunProfile = true;
						if (ss.main_sport == 1)
							Consts.initGomoreCycleProfile = true;
						tr.setWorkoutType(wType);
						tr.setCondType(cType);
						tr.setDistance((double)ss.total_dist/10);
						tr.setTimeDiff(Consts.getCurrentTimeDiff());
						tr.setInterval(ss.total_time);
						tr.setViewLevel(_pref.getUserPrivacy());
						_provider_utils.insertTraining(tr);
						long tridq = _provider_utils.getLastTrainingId();
	        			_ridary.add(tridq);
					}
				}
			}
		}
	   closeOutputStreams();
	   _fis = null;
	}
	
	/**
	 * One-byte command 0x01 asks for the file listing, which comes back as notifications handled
	 * in READ_FILE_INFO.
	 */
	void writeCharacteristic2ReadFileNumSize(BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
		Log.d(TAG, "writeCharacteristic2ReadFileNumSize\nCommand: 01");
    	byte cmd[] = new byte[1];
    	cmd[0] = 0x01;
    	
        gc.setValue(cmd);
        gatt.writeCharacteristic(gc);
    }

    /**
     * Builds the 6-byte block request: 0x03, file index and block number as two bytes each low
     * byte first, then the packet count of the last block. For file 300, last block 2 of a
     * 10000-byte file: 03 2C 01 02 00 0F. Also opens the output file on the first block and
     * restarts the watchdog.
     */
    void writeCharacteristic2ReadFile
            (BluetoothGatt gatt, BluetoothGattCharacteristic gc) {
    	Log.d("BLE_debug", "call writeCharacteristic2ReadFile()");
    	
    	byte cmd[] = new byte[6];
    	        
        // Command
        cmd[0] = 0x03;
    	        
        // Index
        cmd[1] = 0x00;
        cmd[2] = 0x00;
        
        // Block number
        cmd[3] = 0x00;
        cmd[4] = 0x00;

        // Last packet number
        cmd[5] = 0x00;
        
        int blk = 0x00;
        int last_blk_pkt = 0x00;

        if (DEBUG)
        	Log.d(TAG, "_fis: "+_fis.size()+", _c_read_f_idx: "+ _c_read_f_idx);
        // Past the last file: the session ends two seconds later.
        if ((_fis==null) || (_c_read_f_idx >=_fis.size())) {
        	if (DEBUG)
        		Log.d(TAG, "read bin file finished");
        	
        	String msg = "Read bin file finished.\n";
        	debugBleStatus(msg);
    		_handler.postDelayed(_run_finish_connect, 2000);
            return;
        }
        
        FileInfo fi = _fis.get(_c_read_f_idx);
        blk = fi._c_blk_read;

        // Output goes to the bin folder as "<file_utc>.mwb", created once per file; if it can't be
        // created the session ends.
        if(fi._c_blk_read==0) {
            try {
            	if( fi._output_file_stream == null) {
					String filename = fi.file_utc + ".mwb";
					fi._output_file = new File(_pref.getBinSubFolder(), filename);
					Log.i(TAG, "file path : " + fi._output_file.getPath());
					fi._output_file_stream = new FileOutputStream(fi._output_file);
            	}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				disconnect(false);
				return;
			}

        } else if (fi._c_blk_read==fi.blk_num-1) {
        	last_blk_pkt = fi.last_packet_num;
        }
        
        int index = fi.idx;
        if (index > 0) {
        	cmd[1] = (byte) (index%256);
        	cmd[2] = (byte) (index/256);
        }
        if (blk > 0) {
        	cmd[3] = (byte) (blk%256);
        	cmd[4] = (byte) (blk/256);
        }
        if (last_blk_pkt > 0)
        	cmd[5] = (byte) last_blk_pkt;

    	try {
    		Thread.sleep(DELAY_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	Time time = new Time();
        time.setToNow();
        _last_read_time = time.toMillis(true);
        
        String tmp = byteArrayToHexString(cmd);
        String headStr = "ReadFile: ";
        debugBleStatus(headStr + tmp + "\n");
        Log.d("BLE_debug","command: " + tmp);
        gc.setValue(cmd);
        gatt.writeCharacteristic(gc);              

        startTimer();
    }


    /**
     * A characteristic that can indicate is reported as indication even if it can also notify; the
     * action code is only passed along.
     */
    private void update(BluetoothGattCharacteristic ch)
    {
        byte msg[] = ch.getValue();
        if(msg==null || msg.length==0)
            return;
        else {
        	int action = 0;
            if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            	action = ACTION_INDICATE_DATA_AVAILABLE;
            } else if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
           		action = ACTION_NOTIFY_DATA_AVAILABLE;
            }
            SaveReceiveData(action, ch, msg);
        }
     }

    /**
     * Only characteristic reads reach SaveReceiveData through this overload.
     */
    private void update(int str_id, BluetoothGattCharacteristic ch)
    {
        byte msg[] = ch.getValue();
        if(msg==null || msg.length==0)
            return;
        else
        {
            if(ACTION_READ_CHARACTERISTIC_DATA == str_id)
                SaveReceiveData(str_id, ch, msg);
        }
    }
   
    /**
     * Each 14-byte record is a 2-byte index, a 4-byte size (low byte first) and 8 ASCII hex digits
     * of UTC seconds. Size bytes 10 27 00 00 give 16 + 39·256 = 10000. Bytes left over after whole
     * records are ignored, e.g. 30 bytes give 2 records.
     */
    void parseFileInfo(BluetoothGattCharacteristic fi_char) {
    	FileInfo fi;
        int len = _info_buf.position();
        // each file info record is 14 bytes
        int mod = len/14;
        int n=0;
        _total_size_to_read = 0;
        _cur_read_size = 0;
        
        int tmp = 0;
        int m = 1;
        int keepn;
        ArrayList<FileInfo> fis = new ArrayList<FileInfo>();
        if (DEBUG)
        	Log.i(TAG, "Total record number: " + mod);
        
        fileInfos = new ArrayList<FileInfo>();
        for(int i=0; i<mod; i++ ){
            fi = new FileInfo();
    
            byte index[] = new byte[2];
            for(keepn=0;keepn<2;keepn++) {
            	fi.idx += unsignedByteToInt(_info_buf.get(n));
            	index[keepn] = _info_buf.get(n);
            	n++;
            }
            fi.idx = Consts.byte2Int(index, 0, 2);
            if (DEBUG)
            	Log.d(TAG, "fi.idx: " + fi.idx);


            m = 1;
            for(keepn=0;keepn<4;keepn++) {
                tmp = unsignedByteToInt(_info_buf.get(n));
                fi.file_size += tmp*m;
                m = m*256;
                n++;
            }
            if (DEBUG)
            	Log.d(TAG, "fi.file_size: "+fi.file_size);
            for(keepn=0;keepn<8;keepn++)
            	fi.file_utc  += (char)(_info_buf.get(n++) & 0xFF);
                
            fileInfos.add(fi);
            
            long utc1 = Long.parseLong(fi.file_utc, 16);
            // A file is downloaded only when it is newer than the last upload, has at least one
            // block and has no Training row with that id yet.
            if (utc1 > _last_upload_time) {
            	
            	BigInteger bn = new BigInteger(fi.file_utc, 16);
            	fi.file_id = bn.longValue();

            	fi.calc();

            	String date1 = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(utc1 * 1000)).toString();
            	String date2 = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(_last_upload_time * 1000)).toString();
            	if (DEBUG) {
            		Log.d(TAG, "fi.file_utc: "+date1+"\nLast upload time: "+date2);
            		Log.d(TAG, "file block number: "+fi.blk_num+" (file_size/BLOCK_LENGTH)+add_extra");
            	}
            	
            	if((fi.blk_num > 0) &&
            			(_provider_utils.getTrainingByExtraId(1, fi.file_id)==null)) {  
            		if (DEBUG)
            			Log.d(TAG, "getTrainingByExtraId from server return null, file_id: "+fi.file_id);
            		fis.add(fi);//need upload fi 
            		_total_size_to_read += fi.file_size;
            	}
            }
        }
        if (DEBUG)
        	Log.d(TAG, "Prepare changeState(State_E.READ_FILE), need upload file: "+fis.size());
        _info_buf.clear();
        // With files to fetch, the first block of the first file is requested. Otherwise the
        // upload step ends and the device-id step decides whether to go on or disconnect.
        if(fis.size()>0)
        {
            changeState(State_E.READ_FILE);
            _fis = fis;
            _c_read_f_idx = 0;
            
            try {
            	Thread.sleep(DELAY_TIME);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
            
            writeCharacteristic2ReadFile(_c_gatt,_bc02);
            _c_read_gc = fi_char;
        }
        else
        {
        	debugBleStatus("Upload record finish\n");
        	prepareRecordGomoreDeviceId();
        }
    }

    /**
     * Asks the watch for its device id only when the version string is at least "3.0.07" (compared
     * as text) and no id is stored for this address; otherwise the session ends.
     */
    private void prepareRecordGomoreDeviceId() {
		boolean canUpdateGomoreId = false;
		if (Consts.watchFwVersion != "" && Consts.watchFwVersion.compareTo("3.0.07") >= 0) {
			canUpdateGomoreId = true;
		}
		if (connectDevice != null) {
			String deviceId = _pref.getGomoreDeviceId(connectDevice.getAddress());
			Log.e(TAG, "getGomoreDeviceId: "+deviceId);
			if (!TextUtils.isEmpty(deviceId))
				canUpdateGomoreId = false;
		}
		if (canUpdateGomoreId) {
	    	Consts.nextAction = 8;
	    	prepareNextAction();
    	} else {
    		disconnect(false);
    	}
	}
    
    /**
     * Two lower-case hex digits per byte, e.g. {0x03, 0xAB} gives "03ab".
     */
    String byteArrayToHexString(byte bytes[])   
    {   
        int uch = 0x00;   
        int i = 0;  
            StringBuffer out = new StringBuffer();   
          
            for (i=0; i<bytes.length; i++)    
            {   
            uch = bytes[i] & 0xFF;   
                if (uch < 0x10)    
                    out.append("0");   
            out.append(Integer.toHexString(uch));   
        }   
        return out.toString();      
    } 
    
    /**
     * One daemon timer ticking every second after a one-second delay; later calls only reset the
     * tick count.
     */
    private void startTimer() {
    	_nTimerCnt = 0;
    	if(_timer==null) {
            _timer = new Timer(true);
            _timer.schedule(new updateTimeTask(), 1000, 1000);
        }
    }
    
    private void stopTimer() {
    	if(_timer!=null) {
    		_timer.cancel();
    		_timer = null;
    	}
    }
        
    /**
     * Listing retries stop after 6 (the 7th timeout disconnects) and block retries after 9. A
     * finished block resets the block count. The listing retry does not reset _nTimerCnt, so until
     * a notification arrives each later tick retries again, once a second.
     */
    private synchronized void overTimeNoResponse() {
    	debugBleStatus("overTimeNoResponse state: "+_c_state+"\n");
    	switch (_c_state) {
    	case READ_FILE_INFO:
    		if (_retry_file_info_read_num > 5) {
    			disconnect(false);
    		} else {
    			_retry_file_info_read_num++;
                _info_buf.clear();                
                writeCharacteristic2ReadFileNumSize(_c_gatt, _bc02);
    		}
    		break;
    	case READ_FILE:
    		if (_fis==null || _fis.size()<=0 || _c_read_f_idx >= _fis.size())
    			disconnect(false);
            else if (_retry_file_read_num > 8) {
            	disconnect(false);
            } else {
            	_retry_file_read_num++;
            	_info_buf.clear();
            	writeCharacteristic2ReadFile(_c_gatt, _bc02);
            }
    		break;
    	default:
    		break;
    	}
	}
    
    // Generate timer.
    public class updateTimeTask extends TimerTask {
        public void run() {
            if(++_nTimerCnt > 5)
                overTimeNoResponse();

            return;
        }
    }
    
    /**
     * Sends a raw command from outside. A settings write switches the state so its reply reaches
     * refreshWatchSetting. Returns false when the connection or characteristic isn't ready.
     */
    public boolean sendCommand(byte[] cmd) {
    	if (_c_gatt == null || _bc02 == null)
    		return false;
    	
    	int dd = unsignedByteToInt(cmd[0]);
    	if (dd == BLE_CMD_SETTING_CONFIG_WRITE) {
    		_c_state = State_E.SETTING_CONFIG_WRITE;
    	}
    	return writeCommand(cmd, _c_gatt, _bc02);
	}
    
    /**
     * Loads the whole file from the app folder. The 0x30 flow strips the extension (e.g.
     * "route1.gpx" becomes "route1") and opens it in TRACKS as a route for nextAction 15, or in
     * MWOS as firmware otherwise. The older flow lists the watch's files first. On IOException
     * nothing is sent and the session stays open.
     */
    private void prepareFWRawData(String fileName, boolean newFlow) {
    	String tempUpdate = null;
    	Log.e(TAG, "prepareFWRawData: "+fileName+", newFlow: "+newFlow);
    	try {
    		tempUpdate = _pref.getM1Folder() + File.separator + fileName;
    		Log.e(TAG, "    >> "+tempUpdate);
			File file = new File(tempUpdate);
			upgradeRawData = UtilsMgr.getFile(new FileInputStream(file));
			calculateMaxPart();
			if (newFlow) {
    			String targetFile = file.getName();
    			int index = targetFile.lastIndexOf(".");
    			if (index > 0)
    				targetFile = targetFile.substring(0, index);
    			int fileType = Consts.UPLOAD_FILE_TYPE_FW;
    			String folder = "MWOS";
    			if (Consts.nextAction == 15) {
    				folder = "TRACKS";
    				fileType = Consts.UPLOAD_FILE_TYPE_ROUTE;
    			}
    			fileOpen(fileType, targetFile, folder, _c_gatt, _bc02);
        	} else {
        		readAllFileInfo(_c_gatt, _bc02);
    			startRetryTimer();
        	}
    	} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * Falls back to the previous upgradeRawData when no workout data is set globally; the listing
     * then decides between create, resume and finish.
     */
    private void setupGomoreWorkout() {
		targetFileName = GOMORE_WORKOUT;	//bm1
		if (Consts.initWorkoutData != null) 
			upgradeRawData = Consts.initWorkoutData;
		Log.e(TAG, "setupGomoreWorkout: "+Consts.byteArrayToHexString(upgradeRawData));
		calculateMaxPart();
		readAllFileInfo(_c_gatt, _bc02);
	}
    
    private void setupGomoreLicense() {
		targetFileName = GOMORE_LICENSE;	//bm2
		if (Consts.gomoreLicense != null)
			upgradeRawData = Consts.gomoreLicense;
		Log.e(TAG, "setupGomoreLicense: "+Consts.byteArrayToHexString(upgradeRawData));
		calculateMaxPart();
		readAllFileInfo(_c_gatt, _bc02);
	}
    
    /**
     * Starts the record download: asks for the listing and arms the watchdog that retries it.
     */
    public void readFileInfo() {
    	changeState(State_E.READ_FILE_INFO);
    	writeCharacteristic2ReadFileNumSize(_c_gatt, _bc02);
    	Time time = new Time();
        time.setToNow();
        _last_read_time = time.toMillis(true);
        _c_read_gc = _bc02;
    	startTimer();
    }
    
    /**
     * Matches the GATT device name against three fixed names.
     */
    private boolean isMwWatch2() {
    	return (TextUtils.equals(connectDevice.getName(), "MW2 Watch") ||
    		TextUtils.equals(connectDevice.getName(), "MW3 Watch") ||
    		TextUtils.equals(connectDevice.getName(), "CREST-CR5"));
    }
    
    /**
     * Dispatches on Consts.nextAction once setup is done, or when a reply chains on. For watches
     * matched by isMwWatch2, a record upload (1) first becomes a version check (10), whose reply
     * switches to 9 and calls back here. Does nothing without a connection.
     */
    public void prepareNextAction() {
    	Log.e(TAG, "prepareNextAction: "+Consts.nextAction+", _c_gatt: "+_c_gatt+", _bc02: "+_bc02);
    	debugBleStatus(getBleStatus());
    	if (_c_gatt == null || _bc02 == null) {
    		Log.e(TAG, "Error!!! _c_gatt: "+_c_gatt+", _bc02: "+_bc02);
    		return;
    	}
    	
    	if ((isMwWatch2()) && Consts.nextAction == 1) {
    		Consts.nextAction = 10;
    		debugBleStatus(getBleStatus());
    	}
    	
    	if (Consts.nextAction == 3) {
    		prepareFWRawData("tempfile.zip", false);
    	} else if (Consts.nextAction == 14) {
    		prepareFWRawData("tempfile.zip", true);
    	} else if (Consts.nextAction == 4) {
    		setupGomoreWorkout();
    	} else if (Consts.nextAction == 5) {
    		setupGomoreLicense();
    	} else if (Consts.nextAction == 1 || Consts.nextAction == 9) {
    		readFileInfo();
    	} else if (Consts.nextAction == 6 || Consts.nextAction == 10 || Consts.nextAction == 2) {
    		firmwareVersionRead(_c_gatt, _bc02);
    	} else if (Consts.nextAction == 8) {
    		readGomoreDeviceId(_c_gatt, _bc02);
    	} else if (Consts.nextAction == 11) {
    		readRestHr(_c_gatt, _bc02);
    	} else if (Consts.nextAction == 13) {
    		testXml(_c_gatt, _bc02);
		} else if (Consts.nextAction == 15) {
			if (Consts.targetFileName != "") {
				Log.e(TAG, "prepareFWRawData>> "+Consts.targetFileName);
				prepareFWRawData(Consts.targetFileName, true);
			}
 		}
	}

	private boolean writeCommand(byte[] cmd, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.e(TAG, "writeCommand "+byteArrayToHexString(cmd));
		if (gatt == null) {
			Log.e(TAG, "Gatt error! check gatt");
			return false;
		}
		if (characteristic == null) {
			Log.e(TAG, "Gatt error! check characteristic");
			return false;
		}
		// writeStatus is assigned only at the end of this method. Once a write call has failed,
		// the next call returns false here and clears the flag.
		if (!writeStatus) {
			Log.e(TAG, "Characteristic writeStatus: "+writeStatus);
			writeStatus = true;
			return false;
		}
		// CLOSE_FILE is not stored for resending.
		int bb = unsignedByteToInt(cmd[0]);
		retryTimer = 0;
		hasBleResponse = false;
		if (bb != CLOSE_FILE)
			retryCommand = cmd;

		if (bb == BLE_CMD_FILE_OPEN || bb == BLE_CMD_FILE_OPEN || bb == BLE_CMD_FILE_OPEN) {
			
		} else {
			// Packets of the 0x13 flow are written without response so they aren't slowed by write
			// acknowledgements. File-open skips the sleep and keeps the write type set last.
			SystemClock.sleep(DELAY_WRITE);
			if (bb == DATA_WRITE || bb == DATA_APPEND_WRITE) // cmd 13 or cmd15
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			else
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		}
			
		
		
		boolean setValue = characteristic.setValue(cmd);
		boolean result = gatt.writeCharacteristic(characteristic);
		if (!setValue || !result) {
			// A failed write during an upload marks UNKNOWN_ERROR and tries to close the file, so
			// the next listing can resume from what the watch stored.
			if (_c_state == State_E.UPGRADING && bb != CLOSE_FILE) {
				_c_state = State_E.UNKNOWN_ERROR;
				closeFile(_c_gatt, _bc02);
			}
		}
		
     	writeStatus = result; 
    	return result;
	}
	
	/**
	 * True only when the stored file's checksum is non-zero and equals the checksum of
	 * upgradeRawData.
	 */
	private boolean checkTempBinFinish() {
		long checksumTemp = 0;
		long checksumRaw = 0;
		boolean result = false;
		if (tempBin != null && upgradeRawData != null) {
			checksumTemp = tempBin.getCheckSum();
			checksumRaw = Consts.calculateCheckSum(upgradeRawData);
			if (checksumTemp > 0 && checksumTemp == checksumRaw) {
				result = true;
			}
		}
		Log.d(TAG, "checkTempBinFinish result: "+result+", checksumTemp: "+checksumTemp+", checksumRaw: "+checksumRaw);
		return result;
	}
	
	/**
	 * isNew creates the target file for the task; otherwise the stored file is appended to.
	 * nextAction 13 uses the firmware name.
	 */
	private void checkTargetFile(boolean isNew) {
		if (upgradeRawData == null) {
			Log.e(TAG, "upgradeRawData null");
			return;
		}
		if (isNew) {
			if (Consts.nextAction == 3) {
				createFWBin();
			} else if (Consts.nextAction == 4) {
				createGomoreWorkout();
			} else if (Consts.nextAction == 5) {
				createGomoreLicense();
			} else if (Consts.nextAction == 13) {
				createFWBin();
			}
		} else {
			if (Consts.nextAction == 3) {
				appendFWBin();
			} else if (Consts.nextAction == 4) {
				appendGomoreChechsum();
			} else if (Consts.nextAction == 5) {
				appendGomoreLicense();
			} else if (Consts.nextAction == 13) {
				appendFWBin();
			}
		}
	}
	
	private void createFWBin() {
		Log.d(TAG, "createFWBin");
		createNewFile(UPGRADE_FW, _c_gatt, _bc02);
	}
	
	private void createGomoreWorkout() {
    	Log.e(TAG, "createGomoreWorkout");
		createNewFile(GOMORE_WORKOUT, _c_gatt, _bc02);
	}
    
    private void createGomoreLicense() {
    	Log.e(TAG, "createGomoreLicense");
		createNewFile(GOMORE_LICENSE, _c_gatt, _bc02);
	}

    private void appendFWBin() {
    	Log.d(TAG, "appendFWBin");
    	appendData(UPGRADE_FW, _c_gatt, _bc02);
    }
    
    private void appendGomoreChechsum() {
    	Log.d(TAG, "appendGomoreChechsum");
    	appendData(GOMORE_WORKOUT, _c_gatt, _bc02);
    }
    
    private void appendGomoreLicense() {
    	Log.d(TAG, "appendGomoreLicense");
    	appendData(GOMORE_LICENSE, _c_gatt, _bc02);
	}

	/**
	 * Rounds up: 1000 bytes are 62 full packets plus 8 bytes, so maxPart = 63.
	 */
	private void calculateMaxPart() {
		if (upgradeRawData != null) {
			maxPart = upgradeRawData.length/PAYLOAD_SIZE;
			if (upgradeRawData.length % PAYLOAD_SIZE > 0) {
				maxPart++;
			}
		}
	}
    
    /**
     * Only the last packet can be short: for 1000 bytes, part 62 starts at 992 and holds 8 bytes.
     */
    private byte[] getPartOfFirmwareByte(int idxPart) {
    	byte[] tmp = new byte[16];
		if (upgradeRawData != null) {
			int index = idxPart * PAYLOAD_SIZE;
			int size = PAYLOAD_SIZE;
			if (idxPart == maxPart-1 && upgradeRawData.length % PAYLOAD_SIZE > 0)
				size = upgradeRawData.length % PAYLOAD_SIZE;
			tmp = Arrays.copyOfRange(upgradeRawData, index, index+size);
		}
		return tmp;
	}
    
    private void startRetryTimer() {
    	retryTimer = 0;
    	retryCount = 0;
    	if(timerRetry==null) {
    		timerRetry = new Timer(true);
    		timerRetry.schedule(new retryTimerTask(), 1000, 1000);
        }
    }
    
    private void stopRetryTimer() {
    	if(timerRetry!=null) {
    		timerRetry.cancel();
    		timerRetry = null;
    	}
    }
    
    /**
     * After more than 3 ticks with a command still pending, resends it. writeCommand sets the
     * counter back to 0. Three resends are made; on the fourth timeout the timer stops itself.
     */
    public class retryTimerTask extends TimerTask {
		@Override
    	public void run() {
			retryTimer++;
			if (retryCommand != null && retryTimer > 3) {
				Log.e(TAG, "retryTimerTask retryTimer: "+retryTimer+", hasBleResponse: "+hasBleResponse+", retryCount: "+retryCount+", retryCommand: "+byteArrayToHexString(retryCommand));
				retryTimer = 0;
				if (!hasBleResponse) {
					if (retryCount < 3 && retryCommand != null) {
						Log.e(TAG, "retryCommand command!");
						writeCommand(retryCommand, _c_gatt, _bc02);
					} else {
						timerRetry.cancel();
						timerRetry = null;
					}
					retryCount++;
				}
			}
			
		}
	}
    
    /**
     * Low byte first: 300 with limit 3 gives 2C 01 00.
     */
    private byte[] getPacketIndex(int packetIndex, int limit) {
		byte[] index = new byte[limit];
		for (int i=0;i<limit;i++) {
			index[i] = (byte) packetIndex;
			packetIndex = packetIndex>>8;
		}
		return index;
	}
	
	/**
	 * Sends packet packetIndex and then advances it. When all are sent, the 0x30 flow sends
	 * fileClose and the 0x13 flow closes the file. In the 0x13 flow every 300th packet closes the
	 * file instead, unless it is the first packet after a resume.
	 */
	private void dataWriteTest(String from, boolean isNew) {
		if (upgradeRawData != null) {
			Log.e(TAG, "dataWriteTest "+packetIndex+"/"+maxPart+", from: "+from+", newFlow: "+isNew);
			if (packetIndex < maxPart) {
				if (packetIndex == 0)
					writeTime = System.currentTimeMillis();
				byte[] tmp = getPartOfFirmwareByte(packetIndex);
				if (packetIndex % 32 == 31)
					retryCommand = tmp;
				writeDataSize += tmp.length;
				if (isNew)
					dataWrite(tmp, _c_gatt, _bc02, isNew);
				else {
					if (!resumeUpgrade && packetIndex > 0 && packetIndex % 300 == 0) {
						closeFile(_c_gatt, _bc02);
					} else {
						resumeUpgrade = false;
						dataWrite(tmp, _c_gatt, _bc02, isNew);
					}
				}
				packetIndex++;
			} else {
				if (writeTime > 0)
					Log.e(TAG, "dataWriteTest done. Size: "+Consts.getFileSize(writeDataSize)+", processTime: "+Consts.processTime(writeTime));
				if (isNew) {
					fileClose(targetFileType, targetFileName, targetFolder, _c_gatt, _bc02);
				} else {
					closeFile(_c_gatt, _bc02);
				}
			}
		}
	}
	
	/**
	 * PRE_CHECK_BIN makes the listing replies go through the upload decision in SaveReceiveData.
	 */
	private void readAllFileInfo(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.PRE_CHECK_BIN;
		byte[] cmd = new byte[1];
		cmd[0] = READ_ALL_FILE_INFO; 
		writeCommand(cmd, gatt, characteristic);
	}
	
	/**
	 * Command is 0x12 plus the 8-byte padded name, 9 bytes in all.
	 */
	private void createNewFile(String targetFile, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[] cmd = new byte[1];
	    	cmd[0] = WRITE_TO_A_NEW_FILE; 
			buffer.write(cmd);
			buffer.write(genFileName(targetFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * Command layout: 0x30, type, 8-byte folder, 8-byte name (18 bytes). The target is kept so
	 * fileClose can send the same fields.
	 */
	private void fileOpen(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		targetFileName = fileName;
		targetFileType = fileType;
		targetFolder = folder;
		indexErrorCount = 0;
		_c_state = State_E.WRITE_A_NEW_FILE;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{BLE_CMD_FILE_OPEN});
			buffer.write(new byte[]{(byte)fileType});
			Log.e(TAG, "fileOpen fileType: "+fileType+", fileName: "+fileName+", folder: "+folder);
			buffer.write(genFileName(folder));
			buffer.write(genFileName(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * Packet layout: command, 3-byte index from packetIndex, then up to 16 data bytes.
	 */
	private void dataWrite(byte[] src, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean dataWrite) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			if (dataWrite)
				buffer.write(new byte[]{BLE_CMD_FILE_WRITE_DATA});
			else
				buffer.write(new byte[]{DATA_WRITE});
			buffer.write(getPacketIndex(packetIndex, 3));
			buffer.write(src);
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}

	private void closeFile(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] cmd = new byte[1];
    	cmd[0] = CLOSE_FILE; 
		writeCommand(cmd, gatt, characteristic);
	}
	
	/**
	 * Same layout as fileOpen with 0x32. The target fields are cleared right after the write.
	 */
	private void fileClose(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{BLE_CMD_FILE_CLOSE});
			buffer.write(new byte[]{(byte)fileType});
			Log.e(TAG, "fileClose fileType: "+fileType+", fileName: "+fileName+", folder: "+folder);
			buffer.write(genFileName(folder));
			buffer.write(genFileName(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
		resetFileInfo();
	}
	
	private void closeOutputStreams() {
		if (_fis == null)
			return;
		for (FileInfo fi : _fis) {
			Consts.closeQuietly(fi._output_file_stream);
		}
	}
	
	private void resetFileInfo() {
		targetFileName = "";
		targetFolder = "";
		targetFileType = 0;
	}
	
	/**
	 * The name goes out unpadded, e.g. the 8-byte "mw2_temp" makes a 9-byte command.
	 */
	private void appendData(String targetFile, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.UPGRADING;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{DATA_APPEND_WRITE});
			buffer.write(targetFile.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * Both names are joined with no separator or padding.
	 */
	private void changeFileName(String srcFileName, String targetFileName, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{CHANGE_FILE_NAME});
			buffer.write(srcFileName.getBytes("UTF-8"));
			buffer.write(targetFileName.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	private void reboot(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.e(TAG, "prepare reboot...");
		byte[] cmd = new byte[]{REBOOT};
		writeCommand(cmd, gatt, characteristic);
	}
	
	private void gomoreInitWorkout(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.e(TAG, "gomoreInitWorkout");
		byte[] cmd = new byte[]{INIT_GOMORE_WORKOUT};
		writeCommand(cmd, gatt, characteristic);
	}
	
	private void gomoreInitLicense(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.e(TAG, "gomoreInitLicense");
		byte[] cmd = new byte[]{INIT_GOMORE_LICENSE};
		writeCommand(cmd, gatt, characteristic);
	}
	
	private void deleteTempBin(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		deleteBinFile(UPGRADE_FW, gatt, characteristic);
	}
	
	private void deleteBinFile(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{DELETE_FILE});
			buffer.write(genFileName(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * Pads the name to 8 bytes with zeros, e.g. "bm1" becomes 3 name bytes and 5 zero bytes.
	 */
	private byte[] genFileName(String fileName) {
		Log.e(TAG, "genFileName: "+fileName);
		ByteBuffer buffer = ByteBuffer.allocate(8);
		try {
			byte[] nameByte = fileName.getBytes("UTF-8");
			buffer.put(nameByte);
			if (nameByte.length < 8) {
				int empty = 8 - nameByte.length;
				for (int i=0;i<empty;i++) {
					buffer.put((byte) 0x00);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buffer.array();
	}
    /**
     * Asks the watch to unpack the uploaded file; its UNZIP_FILE reply deletes the temporary file.
     */
    private void unzipTempBin(String tempFile, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.UPGRADING;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{UNZIP_FILE});
			buffer.write(tempFile.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * One-byte request; the state makes isNewState true, so the replies are decoded by command
	 * byte.
	 */
	private void settingConfigRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.SETTING_CONFIG_READ;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{BLE_CMD_SETTING_CONFIG_READ});
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * Its reply either reports the version or goes on to settings or record upload, depending on
	 * nextAction.
	 */
	private void firmwareVersionRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.FIRMWARE_VERSION_READ;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{BLE_CMD_READ_FW_VERSION});
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	private void readGomoreDeviceId(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{BLE_CMD_READ_GOMORE_ID});
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	private void readRestHr(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		_c_state = State_E.READ_REST_HR;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{BLE_CMD_READ_REST_HR});
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}
	
	/**
	 * Sends the single byte 0x66 on _bc02.
	 */
	private void testXml(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(new byte[]{0x66});
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(buffer.toByteArray(), gatt, characteristic);
	}

	/**
	 * Upload progress in whole percent, e.g. packet 200 of 400 gives 50.
	 */
	public int getUpgradePercent() {
		if (packetIndex > 0 && maxPart > 0)
			return packetIndex*100/maxPart;
		return 0;
	}
	
	/**
	 * Text labels for the nextAction values, sent out through debugBleStatus.
	 */
	private String getBleStatus() {
		String status = "";
		switch (Consts.nextAction) {
		case 1:
			status = "upload record";
			break;
		case 2:
			status = "modify setting";
			break;
		case 3:
			status = "firmware upgrade";
			break;
		case 4:
			status = "gomore init workout";
			break;
		case 5:
			status = "gomore init license";
			break;
		case 6:
			status = "read firmware version";
			break;
		case 8:
			status = "read gomore device id, secret key";
			break;
		case 9:
			status = "upload record new ";
			break;
		case 10:
			status = "check firmware version";
			break;
		case 11:
			status = "read rest hr";
			break;
		case 7:
			status = "firmware upgrade finish";
			break;
		case 14:
			status = "firmware upgrade new";
			break;
		default:
			break;
		}
		return status+"\n";
	}
	
	/**
	 * States without a case give an empty string, which changeState still broadcasts.
	 */
	private String getStatusString(State_E state) {
		String status = "";
        switch (state) {
			case READ_FILE_INFO:
				status = _cxt.getString(R.string.mwwatch_read_file_info);
				break;
			case READ_FILE:
				status = _cxt.getString(R.string.mwwatch_read_file);
				break;
			case ENABLE_SERVICE:
				status = _cxt.getString(R.string.mwwatch_enable_service);
				break;
			case CONNECTED:
				status = _cxt.getString(R.string.mwwatch_connected);
				break;
				
				case NOT_CONNECTED:
				status = _cxt.getString(R.string.mwwatch_not_connect);
				break;
				
			case CONNECTING:
				status = _cxt.getString(R.string.mwwatch_not_connect);
				break;
				
			default:
				return "";
        }
        return (status + "\n");
	}
	
	/**
	 * Broadcasts debug text under action and extra key "DEBUG_BLE_STATUS" for whatever receiver
	 * listens.
	 */
	private void debugBleStatus(String status) {
		Intent intent = new Intent();
    	intent.setAction("DEBUG_BLE_STATUS");
    	intent.putExtra("DEBUG_BLE_STATUS", status);
    	_cxt.sendBroadcast(intent);
	}
	
    /**
     * Passes the raw settings-write reply to receivers of "PREF_WATCH_SETTING_REFRESH".
     */
    private void refreshWatchSetting(byte[] data) {
    	Intent intent = new Intent();
    	intent.setAction("PREF_WATCH_SETTING_REFRESH");
    	intent.putExtra("PREF_WATCH_SETTING_REFRESH",data);
    	_cxt.sendBroadcast(intent);
	}
}
