/*
 * Dialog that lists the phone's paired Bluetooth devices and hands the tapped one to a listener,
 * then closes. onCreate builds the view, fills the device list and wires the tap handler in that
 * order; the same list backs both the adapter and the tap lookup.
 */
package com.bralevan.pgapp.plugin.printLabel;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mr.aiwaiqin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙设备选择
 */
public class BluetoothUtils extends Dialog{

    private Context context;
    private OnMenuClickListener onMenuClickListener;
    /**
     * Static, so the default adapter is looked up once and shared by every dialog instance.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private List<BluetoothDevice> deviceList;
    private ListView deviceListview;

    /**
     * With this constructor no listener is set, so a tap only dismisses the dialog.
     */
    public BluetoothUtils(Context context){
        super(context);
        this.context = context;
    }

    public BluetoothUtils(Context context, int theme, OnMenuClickListener onMenuClickListener){
        super(context,theme);
        this.context = context;
        this.onMenuClickListener = onMenuClickListener;
    }

    public interface OnMenuClickListener{
        void onItemClick(BluetoothDevice device);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_dialog);
        setCanceledOnTouchOutside(true);
        // The list view must exist before initData attaches its adapter to it.
        initView();
        initData();
        initListener();
    }

    /**
     * 获取已配对的蓝牙设备
     */
    private int getPrintMachine() {
        // getDefaultAdapter gives null on hardware without Bluetooth; then the list stays empty
        // and the dialog shows no rows. The return value is 0 on every path.
        if(bluetoothAdapter == null){
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(bluetoothAdapter == null){
            return 0;
        }

        // Only already bonded devices are listed; no discovery scan is run.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        deviceList.clear();
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            deviceList.add(bluetoothDevice);
        }
        return 0;
    }



    private void initView(){
        deviceListview = (ListView)findViewById(R.id.device_list);
    }

    private void initData(){
        deviceList = new ArrayList<>();
        getPrintMachine();

        CommonAdapter commonAdapter = new CommonAdapter<BluetoothDevice>(context, deviceList, R.layout.bluetooth_item) {

            @Override
            public void convert(ViewHolder holder, BluetoothDevice bluetoothDevice) {
                holder.setImageRes(cn.mr.venus.R.id.icon, R.drawable.printer);
                holder.setText(cn.mr.venus.R.id.name, bluetoothDevice.getName());
                holder.setText(R.id.mac, bluetoothDevice.getAddress());
            }
        };

         deviceListview.setAdapter(commonAdapter);

    }

    private void initListener(){
        deviceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(onMenuClickListener!=null){
                    // position indexes deviceList directly, which works because the adapter was
                    // built over that same list.
                    onMenuClickListener.onItemClick(deviceList.get(position));
                }
                dismiss();
            }
        });
    }


}
