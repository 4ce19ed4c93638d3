/*
 * Assembles a device id and key material from byte packets. Byte 1 of each packet says which item
 * it carries, and bytes from index 2 onward are the payload. Key packets build up across calls,
 * and parseSecretKey turns the collected bytes into the secretKey string.
 */
package com.miviria.hikingmap.datas;

import android.util.Log;

import com.miviria.hikingmap.utils.consts.Consts;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GomoreInfo {
	
	private static final String TAG = "GomoreInfo";

	private String deviceId;
	private String secretKey;

	private byte[] bytesKey;
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public String getSecretKey() {
		return secretKey;
	}
	
	/**
	 * The packet needs at least two bytes, and byte 0 is never read. Key values other than 0x01
	 * and 0x02 are ignored.
	 */
	public void appendInfo(byte[] getValue){
		
		byte infoKey = getValue[1];
		byte[] update = Arrays.copyOfRange(getValue, 2, getValue.length);
		
		if(infoKey == 0x01){
			
			try {
				// Each 0x01 packet replaces the device id instead of adding to it.
				String deviceId = (new String(update,"UTF-8"));
				Log.e(TAG,"deviceId: "+deviceId);
				setDeviceId(deviceId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(infoKey == 0x02){
			
			// key bytes may arrive in several chunks; append to what was received so far
			int bufferSize = update.length;
			
			if(bytesKey != null)
				bufferSize += bytesKey.length;
			
			Log.e(TAG,"bufferSize: "+bufferSize);
			
			// For example, 4 stored bytes plus a 3-byte chunk give a 7-byte buffer with the older
			// bytes first.
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			
			if(bytesKey != null)
				buffer.put(bytesKey);
			
			buffer.put(update);
			
			bytesKey = buffer.array();
			
		}
	}
	
	/**
	 * Does nothing until a key chunk has arrived. bytesKey is never cleared, so each call converts
	 * everything received so far.
	 */
	public void parseSecretKey(){
		if(bytesKey != null){
			String asciiStr = Consts.asciiBytesToString(bytesKey);
			setSecretKey(asciiStr);
		}
	}
}
