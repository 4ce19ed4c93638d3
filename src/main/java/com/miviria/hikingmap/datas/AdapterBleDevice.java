/*
 * Lists scanned Bluetooth devices as rows with an icon, name, address and signal-strength image,
 * and reports the device of a tapped row through AdapterListener. Devices arrive one at a time
 * through append, which posts to the main thread and keeps the list sorted by
 * MWDeviceRssiComparator. They can also arrive in batches through add, which runs on the caller's
 * thread and does not sort.
 */
package com.miviria.hikingmap.datas;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterBleDevice extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = AdapterBleDevice.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor; append and add change it in place.
     */
    private ArrayList<MWBleDevice> mList;

    private AdapterListener adapterListener = null;

    public interface AdapterListener{
        void onSelect(MWBleDevice device);
    }

    public void setupAdapterListener(AdapterListener adapterListener){
        this.adapterListener = adapterListener;
    }

    public AdapterBleDevice(Context mContext,
                            ArrayList<MWBleDevice> mList){
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_ble_device_new, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * The device is added, the list re-sorted with MWDeviceRssiComparator and the refresh done
     * in one task posted to the main looper, because RecyclerView is notified on the UI thread.
     * Null devices are ignored.
     */
    public void append(MWBleDevice device){

        if(device != null){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mList.add(device);
                    Collections.sort(mList, new MWDeviceRssiComparator());
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof DeviceViewHolder){

            DeviceViewHolder bleHolder = (DeviceViewHolder) holder;
            // The click handler below captures this device, so a tap reports the device bound to
            // the row at bind time.
            final MWBleDevice device = mList.get(position);
            int resId = device.getResId();
            // The icon is set only when the resource id is positive; otherwise it is cleared.
            if(resId > 0)
                bleHolder.imageViewIcon.setImageResource(resId);
            else
                bleHolder.imageViewIcon.setImageDrawable(null);

            BluetoothDevice btDevice = device.getDevice();
            int rssi = device.getRssi();
            // Name and address come from the platform BluetoothDevice wrapped by MWBleDevice.
            String address = btDevice.getAddress();

            bleHolder.textViewName.setText(btDevice.getName());
            bleHolder.textViewAddress.setText(address);
            // RSSI bands in dBm: -50 and above is strong, -80 to -51 is normal, and below -80 is
            // weak. For example, -65 shows the normal icon and -81 shows the weak one.
            if(rssi >= -50)
                bleHolder.imageRssi.setImageResource(R.drawable.ic_signal_strong_black);
            else if(rssi >= -80)
                bleHolder.imageRssi.setImageResource(R.drawable.ic_signal_normal_black);
            else
                bleHolder.imageRssi.setImageResource(R.drawable.ic_signal_weak_black);


            bleHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing until a listener has been set.
                    if(adapterListener != null){
                        adapterListener.onSelect(device);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder{

        protected ImageView imageViewIcon;
        protected LinearLayout layoutFrame;
        protected TextView textViewName;
        protected TextView textViewAddress;
        protected ImageView imageRssi;

        public DeviceViewHolder(View view) {
            super(view);
            imageViewIcon = (ImageView) view.findViewById(R.id.itemBleDevice_icon);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemBleDevice);
            textViewName = (TextView) view.findViewById(R.id.itemBleDevice_name);
            textViewAddress = (TextView) view.findViewById(R.id.itemBleDevice_address);
            imageRssi = (ImageView) view.findViewById(R.id.itemBleDevice_rssiImage);
        }
    }

    /**
     * Replaces the devices when isFirst is true and appends them otherwise. A null current list is
     * first replaced by an empty one. The list argument must not be null, because addAll is called
     * on it directly.
     */
    public void add(ArrayList<MWBleDevice> list, boolean isFirst){

        if(mList == null)
            mList = new ArrayList<>();

        if(isFirst)
            mList.clear();

        mList.addAll(list);
        notifyDataSetChanged();
    }
}
