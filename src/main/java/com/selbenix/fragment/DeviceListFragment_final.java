/*
 * Device list screen that ties the SDK's device list to the control screens. A tap on a bound
 * device asks the host MainActivity to log it in; a tap on an unbound one remembers it and asks
 * the host to bind it. When didFindDevice later delivers a refreshed list, it updates the shared
 * devices list and logs the remembered device in once it shows as bound. didLoginDevice then looks
 * up the product name in ROUTES and opens the matching control screen with the device as an extra.
 * The host activity must be a MainActivity, because every action casts getActivity() to it.
 */
package com.selbenix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.selbenix.MyApplication;
import com.selbenix.activity.MainActivity;
import com.selbenix.onboarding.DevicePosActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表：显示绑定的设备，点击订阅后打开该产品的控制界面，长按解绑。
 */
public class DeviceListFragment_final extends Fragment {

    /** 产品名 -> 控制界面，每个产品一行 */
    static final Map<String, Class<?>> ROUTES = new HashMap<>();

    static {
        // Keys must equal getProductName exactly, since HashMap lookup is case-sensitive; several
        // names share one screen, such as W17 with W182 and WP6 with WP7.
        ROUTES.put("W1", com.selbenix.moudle.w1.activity.control.MainControlActivity_W1.class);
        ROUTES.put("W10", com.selbenix.moudle.w1.activity.device.MainActivity.class);
        ROUTES.put("S72", com.selbenix.moudle.s72.ListDelayActivity.class);
        ROUTES.put("K5", com.selbenix.moudle.k5.device.MainControlActivity_K5.class);
        ROUTES.put("K7", com.selbenix.moudle.k7.activity.MainControlActivity_K7.class);
        ROUTES.put("W19", com.selbenix.moudle.w19.MainControlActivity_W19.class);
        ROUTES.put("W17", com.selbenix.moudle.w17.activity.MainControlActivity_W17.class);
        ROUTES.put("W182", com.selbenix.moudle.w17.activity.MainControlActivity_W17.class);
        ROUTES.put("W20", com.selbenix.moudle.w20.device.MainControlActivity_W20.class);
        ROUTES.put("W21", com.selbenix.moudle.w21.MainControlActivity_W21.class);
        ROUTES.put("WCD18", com.selbenix.moudle.wcd18.DeviceControlActivity_CD18.class);
        ROUTES.put("WM522", com.selbenix.moudle.wm522.activity.MainControlActivity_wm522.class);
        ROUTES.put("WM7", com.selbenix.moudle.wm7.activity.MainControlActivity_wm7.class);
        ROUTES.put("WP6", com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6.class);
        ROUTES.put("WP7", com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6.class);
        ROUTES.put("N9", com.selbenix.moudle.n9.activity.MainControlActivity_n9.class);
        ROUTES.put("GD13", com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13.class);
        ROUTES.put("GD16", com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16.class);
    }

    /**
     * Filled from the SDK's device list on the first view creation and refilled in place by
     * didFindDevice; the adapter reads it directly by position.
     */
    private final List<GizWifiDevice> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    /** 正在绑定的设备，绑定成功后订阅 */
    private GizWifiDevice bindingDevice;

    /** 该产品的控制界面，没有则为 null */
    static Class<?> entryOf(String productName) {
        // Returns null for any product not listed; for example, "W18" finds nothing, while "W182"
        // finds the W17 screen.
        return ROUTES.get(productName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        ListView lv_device = (ListView) view.findViewById(R.id.lv_device);
        // Seeds from the SDK only when the list is empty, so a list delivered by didFindDevice
        // before the view existed is kept and not overwritten.
        if (devices.isEmpty()) {
            devices.addAll(GizWifiSDK.sharedInstance().getDeviceList());
        }
        adapter = new DeviceAdapter();
        lv_device.setAdapter(adapter);
        // Shown instead of the list while the adapter reports zero devices.
        lv_device.setEmptyView(view.findViewById(R.id.tv_empty));
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                GizWifiDevice device = devices.get(position);
                // 配网后找到的设备还未绑定，先绑定
                if (device.isBind()) {
                    ((MainActivity) getActivity()).loginDevice(device);
                } else {
                    // Remembered so that didFindDevice can log this device in once a refreshed
                    // list reports it as bound.
                    bindingDevice = device;
                    ((MainActivity) getActivity()).bindDevice(device);
                }
            }
        });
        lv_device.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Final so that the dialog listener, which runs later, acts on the long-pressed
                // device and not on a position that may have shifted.
                final GizWifiDevice device = devices.get(position);
                // The unbind and the list refresh both run inside the dialog's listener, not at
                // the moment of the long press.
                Dialog dialog = DialogUtils.getNormalDialog(getActivity(), null, getString(R.string.core_confirm_unbind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).unBindDevice(device);
                        ((MainActivity) getActivity()).getList();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getList();
            }
        });
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DevicePosActivity.class));
            }
        });
        return view;
    }

    /** 设备列表返回（可能早于界面创建） */
    public void didFindDevice(List<GizWifiDevice> deviceList) {
        // Cleared and refilled in place rather than swapped for a new list, because the adapter
        // holds no copy and reads this same list.
        devices.clear();
        devices.addAll(deviceList);
        // Null before onCreateView has run; the data is still kept and shown once the view is
        // built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The check is made on the remembered instance. The field is cleared after the login
        // request, so a later refresh does not log the device in a second time.
        if (bindingDevice != null && bindingDevice.isBind()) {
            ((MainActivity) getActivity()).loginDevice(bindingDevice);
            bindingDevice = null;
        }
    }

    /** 订阅成功，打开该产品的控制界面 */
    public void didLoginDevice(GizWifiDevice device) {
        Class<?> entry = entryOf(device.getProductName());
        // An unknown product ends here with a toast, and its name is used as the format argument
        // of the string resource.
        if (entry == null) {
            ToastUtils.showShort(getActivity(), getString(R.string.core_no_device_screen, device.getProductName()));
            return;
        }
        Intent intent = new Intent(getActivity(), entry);
        // The opened screen receives the device under the extra key "GizWifiDevice".
        intent.putExtra("GizWifiDevice", device);
        startActivity(intent);
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id points to a different device after a refresh
            // reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both text fields are set on every call to overwrite what the
            // row showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_device, parent, false);
            }
            GizWifiDevice device = devices.get(position);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            // A device with no remark shows its product name; for example, product "W17" with a
            // blank remark is listed as "W17".
            tv_name.setText(StringUtils.isEmpty(device.getRemark()) ? MyApplication.getDefaultProductName(device) : device.getRemark());
            // Bind state is checked first, so an unbound device never shows as online or offline.
            if (!device.isBind()) {
                tv_status.setText(R.string.core_device_unbound);
            } else {
                tv_status.setText(device.isOnline() ? R.string.device_online : R.string.device_no_online);
            }
            return convertView;
        }
    }
}
