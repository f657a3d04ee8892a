/*
 * Lets the user view and rename zones 1 to 99 of the device passed in the starting intent. Each
 * list row reads its name from setmanager using the device MAC address and the 1-based zone
 * number. Tapping a row opens a text dialog prefilled with that name. Confirming stores the new
 * text under the same key and refreshes the list so the row rereads it.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ZoneNameActivity extends BaseActivity{
    private GizWifiDevice device;
    private Activity context;
    private MyAdapter adapter;
    private Dialog nameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_status);
        // Kept so the adapter and the dialog callbacks can use the activity as their context.
        context=this;

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.zone_name));

        ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Without an intent no device is known, so the list never gets an adapter and stays empty.
        if (intent == null)
            return;
        device = intent.getParcelableExtra("currentDevice");
        device.setListener(deviceListener);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new MyAdapter());
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // List positions are 0-based while zone numbers are 1-based, so tapping row 0
                // edits zone 1 and row 98 edits zone 99. The dialog is kept in a field so
                // onDestroy can dismiss it.
                nameDialog = DialogUtils.getStringDialog(context, getString(R.string.ple_zone_name), getString(R.string.zone_name), setmanager.getK5ZoneName(device.getMacAddress(),position+1), new DidDialog() {

                    @Override
                    public void didConfirm(String text, DialogInterface dialog) {
                        setmanager.setK5ZoneName(device.getMacAddress(), position+1, text);
                        // Rows read their names from setmanager each time they are bound, so
                        // redrawing the list is enough to show the saved name.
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
        // Closes a dialog that is still open when the activity goes away; nameDialog stays null
        // until the first row tap.
        DialogUtils.dismissDialog(nameDialog);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per zone, for zones 1 to 99.
            return 99;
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
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_zone_name, null);
                vh.pos = (TextView) convertView.findViewById(R.id.item_pos);
                vh.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Shows the 1-based zone number, e.g. position 4 gives "5 :".
            vh.pos.setText((position+1)+" :");
            vh.name.setText(setmanager.getK5ZoneName(device.getMacAddress(), position+1));
            return convertView;
        }
    }

    class ViewHolder {
        private TextView pos;
        private TextView name;
    }
}
