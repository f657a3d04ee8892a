/*
 * Lists remotes 1 to 8 in the zone list layout and lets each be renamed. Each row shows its number
 * and the name setmanager returns for the device's MAC address and that number. Tapping a row
 * opens a text dialog prefilled with that name; confirming stores the new text under the same MAC
 * and number and redraws the list.
 */
package com.selbenix.moudle.k5.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;

/**
 * Lists remotes 1 to 8 and lets the user rename each one. Like the zone names, the names are kept
 * on the phone per device MAC address.
 */
public class RemoteNameActivity extends BaseActivity {
    /**
     * Fixed row count; rows are numbered position + 1, so remote numbers run 1 to 8.
     */
    private static final int REMOTES = 8;
    private GizWifiDevice device;
    private BaseAdapter adapter;
    private Dialog nameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_status);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.remote_name));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        device = getIntent().getParcelableExtra("currentDevice");

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        // The adapter is kept in a field so the dialog's confirm callback can call
        // notifyDataSetChanged on it.
        lv_list.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return REMOTES;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; both texts are set on every call, so no
                // reused row keeps an older number or name.
                if (convertView == null) {
                    convertView = View.inflate(RemoteNameActivity.this, R.layout.item_zone_name, null);
                }
                ((TextView) convertView.findViewById(R.id.item_pos)).setText((position + 1) + " :");
                ((TextView) convertView.findViewById(R.id.item_name))
                        .setText(setmanager.getWM522RemoteName(device.getMacAddress(), position + 1));
                return convertView;
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                nameDialog = DialogUtils.getStringDialog(RemoteNameActivity.this, getString(R.string.ple_remote_name),
                        getString(R.string.remote_name), setmanager.getWM522RemoteName(device.getMacAddress(), position + 1),
                        new DidDialog() {
                            @Override
                            public void didConfirm(String text, DialogInterface dialog) {
                                // Stored under the MAC address and remote number 1..8, the same
                                // pair getView reads, so the redraw that follows shows the new
                                // name.
                                setmanager.setWM522RemoteName(device.getMacAddress(), position + 1, text);
                                adapter.notifyDataSetChanged();
                            }
                        });
                nameDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a rename dialog that is still open so it does not outlive the activity.
        DialogUtils.dismissDialog(nameDialog);
    }
}
