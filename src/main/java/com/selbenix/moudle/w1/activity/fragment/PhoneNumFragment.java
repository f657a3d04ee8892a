/*
 * Shows a device's stored alarm phone numbers and lets the user add, edit or clear them. The
 * hex-encoded slot strings from MainActivity.getList() are parsed into PhoneNumBean items for the
 * list. Slots whose length byte is "00" become free keys in noUseKey, and the add button opens
 * SetPhoneNumActivity with the first of them. Edits and deletes are encoded and sent back through
 * MainActivity.sendCMD under each slot's "AlarmNum" key. updateUI swaps in a new raw list and
 * reparses it on the handler's thread.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.moudle.w1.activity.device.MainActivity;
import com.selbenix.moudle.w1.activity.device.SetPhoneNumActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.MyInputFilter;
import com.utils.StringUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneNumFragment extends Fragment {

    private ListView phonenum_lv;
    private Button phonenum_bt;
    private MainActivity mActivity;
    /**
     * Raw slot strings, one per slot in order: slot i has the key "AlarmNum" + (i + 1).
     */
    private ArrayList<String> phoneNumlist;
    /**
     * Only the parsed non-empty slots, so a row's position is not its slot number; each bean keeps
     * its own JSON key for sending.
     */
    public ArrayList<PhoneNumBean> phoneNumBeanlist = new ArrayList<PhoneNumBean>();

    private PhoneNumAdapter phonenumadapter;

    /**
     * Keys of empty slots, refilled by every initView; the add button takes keys from the front.
     */
    List<String> noUseKey = new ArrayList<>();//废弃未使用的报警号码的key

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_phonenum, container, false);
        phonenum_lv = (ListView) view.findViewById(R.id.phonenum_lv);
        phonenum_bt = (Button) view.findViewById(R.id.phonenum_bt);

        mActivity = (MainActivity) getActivity();

        // Must be set before initView, which reads it.
        phoneNumlist = mActivity.getList();

        // The adapter is attached before initView, because initView calls notifyDataSetChanged on
        // it.
        phonenumadapter = new PhoneNumAdapter();
        phonenum_lv.setAdapter(phonenumadapter);
        initView();
        initData();
        return view;
    }

    // 下面的是重用的关键
    class ViewHolder {
        private TextView tv_position;
        private TextView tv_num;
    }

    class PhoneNumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (phoneNumBeanlist != null)
                return phoneNumBeanlist.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (phoneNumBeanlist != null)
                return phoneNumBeanlist.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            PhoneNumBean item = phoneNumBeanlist.get(position);
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_phonenum, null);
                holder = new ViewHolder();
                holder.tv_position = (TextView) convertView.findViewById(R.id.item_phonenum_num_tv);
                holder.tv_num = (TextView) convertView.findViewById(R.id.item_phonenum_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row title is the 1-based list position, not the slot number, so the titles stay
            // gapless when an earlier slot is empty.
            holder.tv_position.setText(String.format(getResources().getString(R.string.phone_num_title), "" + (position + 1)));
            holder.tv_num.setText(item.getPhone());
            return convertView;
        }

    }

    private void initView() {
        // Both lists are rebuilt from scratch, so repeated status updates never add duplicate rows
        // or duplicate free keys.
        phoneNumBeanlist.clear();
        noUseKey.clear();
        for (int i = 0; i < phoneNumlist.size(); i++) {
            try {
                String phone = phoneNumlist.get(i);
                //获取有效长度
                String[] split = phone.split(" ");
                // A zero length marks an unused slot; its key is kept so the add button can fill
                // it.
                if (split[0].equals("00")) {
                    //废弃为使用的key
                    String key = "AlarmNum" + (i + 1);
                    noUseKey.add(key);
                } else {
                    String pho = "";
                    for (int j = 0; j < split.length; j++) {
                        pho += split[j];
                    }
                    // The length is parsed before the 'A' to '*' swap, so a length pair such as
                    // "0A" still reads as 10.
                    int length = Integer.valueOf(split[0], 16);
                    int h = 2;
                    pho = pho.replace('A', '*');
                    // Skips the two length characters and keeps exactly length digits; for
                    // example, "03 12 3A 00" joins to "03123A00", the length is 3, the swap gives
                    // "03123*00", and the result is "123".
                    String s = pho.substring(h, (h + length));
                    PhoneNumBean phoneNumBean = new PhoneNumBean();
                    phoneNumBean.setPhone(s);
                    phoneNumBean.setJsonKey("AlarmNum" + (i + 1));
                    phoneNumBeanlist.add(phoneNumBean);
                }
            } catch (Exception e) {
                // A malformed slot (bad hex, or a length longer than the data) is skipped, so it
                // is neither listed nor offered as a free key.
                e.printStackTrace();
            }
        }

        phonenumadapter.notifyDataSetChanged();

        // With three or more numbers shown, adding is hidden.
        if (phoneNumBeanlist.size() >= 3) {
            phonenum_bt.setVisibility(View.GONE);
        } else {
            phonenum_bt.setVisibility(View.VISIBLE);
        }
    }

    protected void initData() {
        // 设置按钮
        phonenum_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no free slot known until the next status reply
                if (noUseKey.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(mActivity, SetPhoneNumActivity.class);
                //把废弃的key传进去
                String key = noUseKey.remove(0);
                intent.putExtra("jsonKey", key);
                intent.putExtra("GizWifiDevice", mActivity.getCurrentDevice());
                startActivity(intent);
            }
        });

        // 修改号码
        phonenum_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final EditText inputServer = new EditText(mActivity);
                // The dialog starts with the current number; position indexes phoneNumBeanlist,
                // which matches the rows.
                String s = phoneNumBeanlist.get(position).getPhone();
                inputServer.setText(s);
                inputServer.setInputType(InputType.TYPE_CLASS_PHONE);
                //数字和*过滤
                InputFilter[] filters = {new MyInputFilter("0123456789*"),
                        new InputFilter.LengthFilter(31)};

                inputServer.setFilters(filters);
                inputServer.requestFocus();
                // The keyboard is toggled 200 ms later on the timer's thread, after the dialog has
                // had time to show; cancelling afterwards ends that thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) inputServer.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                }, 200);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(getString(R.string.shuru_phone))
                        .setView(inputServer)
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Forces the dialog's private mShowing flag to true so
                                            // that dismiss really closes it, undoing an earlier
                                            // false from the empty-input branch.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);

                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                builder.setPositiveButton(getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String s = inputServer.getText().toString();
                        if (StringUtils.isEmpty(s)) {
                            Toast.makeText(mActivity, getResources().getString(R.string.phone_error_kong), Toast.LENGTH_SHORT).show();
                            try {
                                // With mShowing forced to false, Dialog treats itself as already
                                // hidden, so the automatic dismiss after the click leaves it open
                                // for another try.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Reverses the display mapping: '*' is stored as the hex digit A, and
                            // anything else that is not a digit or A is dropped.
                            s = s.replace('*', 'A');
                            String reg = "[^A\\d]";
                            String commandStr = s.replaceAll(reg, "");
                            int paramLen = commandStr.length();
                            StringBuffer sb = null;
                            // Pads the digits with '0' to 32 characters; for example, "12*4"
                            // becomes "12A4" plus 28 zeros, with length 4.
                            if (commandStr.length() <= 31) {
                                sb = new StringBuffer();
                                sb.append(commandStr);
                                for (int i = 0; i < 32 - commandStr.length(); i++) {
                                    sb.append("0");
                                }
                            }
                            // The frame is the length in hex from ByteUtils.int2HaxString followed
                            // by the padded digits, which is the same layout initView parses.
                            byte[] bytes = ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(paramLen) + sb.toString());
                            // The device command takes the bytes in XPGWifiBinary's string
                            // encoding, not raw.
                            String encode = XPGWifiBinary.encode(bytes);
                            // Sends to this row's own slot key, so editing never touches other
                            // slots.
                            String key = phoneNumBeanlist.get(position).getJsonKey();
                            mActivity.sendCMD(key, encode);
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // 删除号码
        phonenum_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage(getString(R.string.deletedate))
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                builder.setPositiveButton(getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String key = phoneNumBeanlist.get(position).getJsonKey();
                        // Thirty-four zero hex characters: the leading "00" length makes initView
                        // treat the slot as unused next time, and the rest zero the digits. These
                        // raw bytes use the byte-array sendCMD, not the encoded string.
                        byte[] bytes = ByteUtils.HexString2Bytes("0000000000000000000000000000000000");
                        mActivity.sendCMD(key, bytes);
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                builder.show();
                return true;
            }
        });
    }

    /**
     * Called with a new slot list from outside; the list is reparsed through the handler so the
     * views change on its looper thread.
     */
    public void updateUI(ArrayList<String> list) {
        if (phoneNumlist == null) {
            phoneNumlist = new ArrayList<>();
        }
        if (phoneNumBeanlist == null) {
            phoneNumBeanlist = new ArrayList<>();
        }

        // Replaces the reference outright; the list object is not copied, so the caller's list is
        // what initView reads.
        phoneNumlist = list;
        handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
    }

    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the enum ordinal, which is mapped back here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    // Skips parsing until onCreateView has built the views, since initView uses
                    // the adapter and the button.
                    if (phonenum_lv != null) {
                        initView();// 更新界面,根据phoneNumlist更新phoneNumBeanlist数据
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private enum handler_key {
        UPDATE_UI
    }

}
