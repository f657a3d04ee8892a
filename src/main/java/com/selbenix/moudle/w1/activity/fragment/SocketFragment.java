/*
 * Lists one device's outlets with their on/off state and a user-set name, and lets the user rename
 * or toggle each outlet. socketList, taken from MainActivity, holds one string per outlet, where
 * "1" means on. initView rebuilds telecontrollerBeanlist from it, using names stored in
 * SettingManager under the device MAC and a 1-based outlet number, and then binds SocketAdapter.
 * Both updateUI and a confirmed rename post UPDATE_UI to handler, which reruns initView. Toggling
 * a row sends "OutletN" with the new checked state through MainActivity.sendCMD, and the displayed
 * state only changes when a new list arrives.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.device.MainActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SocketFragment extends Fragment {
    private ListView socket_lv;
    /**
     * Every rebuild after onCreateView goes through this handler. Checking isAdded skips rebuilds
     * once the fragment is detached, because setListBean needs getResources, which requires an
     * attached fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a handler_key ordinal, as both senders in this class do.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    if (isAdded()) {
                        // socket_lv is still null if a message arrives before onCreateView has
                        // run.
                        if (socket_lv != null) {
                            initView();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private MainActivity mActivity;
    /**
     * One bean per socketList entry, in the same order, so adapter position i is outlet i+1.
     */
    private ArrayList<SocketBean> telecontrollerBeanlist;
    private SocketAdapter socketadapter;
    /**
     * Scratch value for getDuiYingKey; positions outside 0 to 7 leave it unchanged, so the
     * previous key, or null, is returned.
     */
    private String outlet;
    private ArrayList<String> socketList;
    private SettingManager sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_socket, container, false);
        socket_lv = (ListView) view.findViewById(R.id.socket_lv);
        mActivity = (MainActivity) getActivity();
        // socketList and sp must be set before initView, which reads both.
        socketList = mActivity.getList();
        sp = mActivity.getSP();
        initView();
        initData();
        return view;
    }

    private void initView() {
        // Clearing and reusing the list keeps a rebuild from appending a second copy of every row.
        if (telecontrollerBeanlist == null) {
            telecontrollerBeanlist = new ArrayList<>();
        } else {
            telecontrollerBeanlist.clear();
        }
        for (int i = 0; i < socketList.size(); i++) {
            String s = socketList.get(i);
            // SettingManager stores names by 1-based number, so list index 0 reads the name for
            // outlet 1.
            setListBean(s, sp.getW1SocketName(mActivity.getMac(), i + 1));
        }
        if (socketadapter == null) {
            socketadapter = new SocketAdapter();
        }
        // The adapter is attached to a newly inflated list view; later rebuilds only notify it,
        // which keeps the scroll position.
        if (socket_lv.getAdapter() != socketadapter) {
            socket_lv.setAdapter(socketadapter);
        } else {
            socketadapter.notifyDataSetChanged();
        }
    }

    protected void initData() {
        socket_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                final EditText inputServer = new EditText(mActivity);
                // The hint shows the 1-based outlet number, for example position 2 shows 3.
                inputServer.setHint(String.format(getResources().getString(R.string.socket_format), position + 1));
                inputServer.requestFocus();
                // After 200 ms the timer toggles the soft keyboard so it shows once the dialog is
                // up. It then cancels itself, so it runs only once and its thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) inputServer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                }, 200);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(getString(R.string.updatesocketname))
                        .setIcon(R.drawable.socket_on)
                        .setView(inputServer)
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                null);
                builder.setPositiveButton(getString(R.string.dialog_btn_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                String currentSocketName = inputServer.getText().toString();
                                // Empty input keeps the old name; the positive button still closes
                                // the dialog.
                                if (StringUtils.isEmpty(currentSocketName)) {
                                    return;
                                }
                                // The name is saved first so that the rebuild triggered below
                                // reads it from sp.
                                sp.setW1SocketName(mActivity.getMac(), position + 1, currentSocketName);
                                handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
                            }
                        });
                AlertDialog dialog = builder.create();
                // The dialog can only be closed with its buttons, not with back or an outside
                // touch.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    private void setListBean(String s, String socketName) {
        SocketBean socketBean = new SocketBean();
        // Only the exact string "1" counts as on; any other value shows as off.
        if (s.equals("1")) {
            socketBean.setOnoff(getResources().getString(R.string.on));
        } else {
            socketBean.setOnoff(getResources().getString(R.string.off));
        }
        socketBean.setSocketname(socketName);
        telecontrollerBeanlist.add(socketBean);
    }

    class SocketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (telecontrollerBeanlist != null) ? telecontrollerBeanlist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (telecontrollerBeanlist != null) ? telecontrollerBeanlist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            SocketBean moduleBean = telecontrollerBeanlist.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_socket,
                        null);
                viewHolder.item_repeat_name = (TextView) convertView
                        .findViewById(R.id.item_repeat_name);
                viewHolder.socket_icon = (ImageView) convertView.findViewById(R.id.socket_icon);
                viewHolder.item_timing_tbTimingFlag = (ToggleButton) convertView
                        .findViewById(R.id.item_timing_tbTimingFlag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.item_repeat_name.setText(moduleBean.getSocketname());

            viewHolder.item_timing_tbTimingFlag.setText(moduleBean.getOnoff());

            // On/off is recovered by comparing localized text, so this must use the same string
            // resource as setListBean.
            if (moduleBean.getOnoff().equals(getResources().getString(R.string.on))) {
                viewHolder.socket_icon.setImageResource(R.drawable.socket_on);
                viewHolder.item_timing_tbTimingFlag.setChecked(true);
            } else {
                viewHolder.socket_icon.setImageResource(R.drawable.socket_off);
                viewHolder.item_timing_tbTimingFlag.setChecked(false);
            }
            // The listener is reset on every bind so a recycled row sends the key for its current
            // position. A ToggleButton flips its checked state before onClick runs, so value is
            // the state the user just chose.
            viewHolder.item_timing_tbTimingFlag
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Boolean value = viewHolder.item_timing_tbTimingFlag.isChecked();
                            String duiYingKey = getDuiYingKey(position);
                            mActivity.sendCMD(duiYingKey, value);
                        }
                    });
            return convertView;
        }

        class ViewHolder {
            public TextView item_repeat_name;
            public ToggleButton item_timing_tbTimingFlag;
            public ImageView socket_icon;
        }
    }

    /**
     * The parameter is a list of outlet states, not a map. The reference replaces socketList as
     * is, and the rows are rebuilt later when handler processes UPDATE_UI.
     */
    public void updateUI(ArrayList<String> statuMap) {
        if (telecontrollerBeanlist == null) {
            telecontrollerBeanlist = new ArrayList<>();
        }
        this.socketList = statuMap;
        handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
    }

    /**
     * Maps a 0-based row position to the device key, for example 0 gives "Outlet1" and 7 gives
     * "Outlet8".
     */
    public String getDuiYingKey(int position) {
        switch (position) {
            case 0:
                outlet = "Outlet1";
                break;
            case 1:
                outlet = "Outlet2";
                break;
            case 2:
                outlet = "Outlet3";
                break;
            case 3:
                outlet = "Outlet4";
                break;
            case 4:
                outlet = "Outlet5";
                break;
            case 5:
                outlet = "Outlet6";
                break;
            case 6:
                outlet = "Outlet7";
                break;
            case 7:
                outlet = "Outlet8";
                break;
        }
        return outlet;
    }

    /**
     * Ordinals of these constants are used as Message.what values in handler.
     */
    private enum handler_key {
        UPDATE_UI
    }
}
