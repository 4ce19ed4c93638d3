/*
 * Decodes a 17-byte header for a binary file into a command code, file name, size and checksum.
 * Input of any other length leaves all fields at their defaults: null data and name, and 0 for the
 * rest.
 */
package com.miviria.hikingmap.datas;

import com.miviria.hikingmap.utils.consts.Consts;

import java.util.Arrays;

public class MwBinInfo {

    private static final String TAG = "MwBinInfo";

    int cmd;
    byte[] rawData;
    String fileName;
    long fileSize;
    long checkSum;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return this.cmd;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return this.rawData;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setCheckSum(long checkSum) {
        this.checkSum = checkSum;
    }

    public long getCheckSum() {
        return this.checkSum;
    }


    /**
     * Byte 0 is the command, bytes 1 to 8 go to Consts.realFileName, and bytes 9 to 12 and 13 to
     * 16 become size and checksum through Consts.bytesToLongLSB. data must not be null.
     */
    public MwBinInfo(byte[] data){
        if(data.length == 17){

            // The array itself is stored, so later changes to it show through getRawData.
            setRawData(data);

            // Masking with 0xFF maps the signed byte into 0 to 255, so byte 0xF0 gives 240 rather
            // than -16.
            int cmd = 0x000000FF & data[0];
            setCmd(cmd);

            byte[] fileCode = Arrays.copyOfRange(data,  1,  9);
            byte[] sSize = Arrays.copyOfRange(data,     9,  13);
            byte[] sCheckSum = Arrays.copyOfRange(data, 13, 17);

            setFileName(Consts.realFileName(fileCode));
            setFileSize(Consts.bytesToLongLSB(sSize));
            setCheckSum(Consts.bytesToLongLSB(sCheckSum));
        }
    }
}
