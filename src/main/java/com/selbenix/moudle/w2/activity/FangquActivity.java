/*
 * Lists the 99 alarm zones of the device passed in the intent and lets the user rename each one.
 * The device type from the intent selects which per-type name store in setmanager is read and
 * written, and the device's MAC address keys the names. initData fills the list before the adapter
 * is attached. A click opens a text dialog, and the confirmed name is saved under the 1-based zone
 * number, written into the list entry and redrawn.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;

import java.util.ArrayList;

public class FangquActivity extends BaseActivity implements View.OnClickListener {

    private Dialog nameDialog;
    private FangquAdapter fangquAdapter;
    /**
     * deviceType picks the per-type name getters and setters; mac keys this device's names within
     * them.
     */
    private String deviceType, mac;
    /**
     * Label resource put in front of every zone name in the rows.
     */
    private String fq;
    ArrayList<FangquBean> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fangqushezhi);
        GizWifiDevice device = getIntent().getParcelableExtra("GizWifiDevice");
        deviceType = getIntent().getStringExtra("deviceType");
        mac = device.getMacAddress();
        fq = getResources().getString(R.string.fangquname);
        list = new ArrayList<>();
        ImageView backView = (ImageView) findViewById(R.id.alarm_back);
        backView.setOnClickListener(FangquActivity.this);
        initData();
        ListView listView = (ListView) findViewById(R.id.lv_fangqu);
        fangquAdapter = new FangquAdapter();
        listView.setAdapter(fangquAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                nameDialog = DialogUtils.getStringDialog(FangquActivity.this, getString(R.string.ple_zone_name), getString(R.string.zone_name),
                        list.get(position).getFangQuName(), new DidDialog() {
                            @Override
                            public void didConfirm(String string, DialogInterface dialog) {
                                // The name is saved only for the four listed types; the list entry
                                // below is updated whatever the type.
                                switch (deviceType) {
                                    case "W2":
                                        // Zone numbers are 1-based, so list position 0 is stored
                                        // as zone 1.
                                        setmanager.setW2ZoneName(mac, position + 1, string);
                                        break;
                                    case "W18":
                                        setmanager.setW18ZoneName(mac, position + 1, string);
                                        break;
                                    case "W19":
                                        setmanager.setW19ZoneName(mac, position + 1, string);
                                        break;
                                    case "K7":
                                        setmanager.setK7ZoneName(mac, position + 1, string);
                                        break;
                                }
                                list.get(position).setFangQuName(string);
                                // Redraws the rows so the new name appears without rebuilding the
                                // list.
                                fangquAdapter.notifyDataSetChanged();
                            }
                        });
                nameDialog.show();
            }
        });
    }

    private void initData() {
        // Builds zones 1 to 99 with names loaded for this type and MAC; a type not listed here
        // leaves the list empty, so there is nothing to click.
        switch (deviceType) {
            case "W2":
                for (int i = 0; i < 99; i++) {
                    FangquBean fangquBean = new FangquBean();
                    fangquBean.setFangQuNum(String.valueOf(i + 1));
                    fangquBean.setFangQuName(setmanager.getW2ZoneName(mac, i + 1));
                    list.add(fangquBean);
                }
                break;
            case "W18":
                for (int i = 0; i < 99; i++) {
                    FangquBean fangquBean = new FangquBean();
                    fangquBean.setFangQuNum(String.valueOf(i + 1));
                    fangquBean.setFangQuName(setmanager.getW18ZoneName(mac, i + 1));
                    list.add(fangquBean);
                }
                break;
            case "W19":
                for (int i = 0; i < 99; i++) {
                    FangquBean fangquBean = new FangquBean();
                    fangquBean.setFangQuNum(String.valueOf(i + 1));
                    fangquBean.setFangQuName(setmanager.getW19ZoneName(mac, i + 1));
                    list.add(fangquBean);
                }
                break;
            case "K7":
                for (int i = 0; i < 99; i++) {
                    FangquBean fangquBean = new FangquBean();
                    fangquBean.setFangQuNum(String.valueOf(i + 1));
                    fangquBean.setFangQuName(setmanager.getK7ZoneName(mac, i + 1));
                    list.add(fangquBean);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a rename dialog that may still be open when the activity is destroyed.
        DialogUtils.dismissDialog(nameDialog);
    }

    /**
     * Adapter over the activity's list field, so edits made to list entries show after
     * notifyDataSetChanged.
     */
    class FangquAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FangquBean bean = list.get(position);
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; otherwise it reuses the holder
            // stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(FangquActivity.this, R.layout.activity_fangqu_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_fangqu_item);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tvName_fangqu_item);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tvNum_fangqu_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_num.setText(bean.getFangQuNum());
            // A row shows the zone number and the zone label followed by the stored name.
            holder.tv_name.setText(String.format("%s%s", fq, bean.getFangQuName()));
            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv;
        TextView tv_name;
        TextView tv_num;
    }

    /**
     * Zone number as text, from "1" to "99", together with the zone's current name.
     */
    class FangquBean {
        String fangQuNum;
        String fangQuName;

        String getFangQuNum() {
            return fangQuNum;
        }

        void setFangQuNum(String fangQuNum) {
            this.fangQuNum = fangQuNum;
        }

        String getFangQuName() {
            return fangQuName;
        }

        void setFangQuName(String fangQuName) {
            this.fangQuName = fangQuName;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.alarm_back:
                finish();
                break;
        }
    }
}
