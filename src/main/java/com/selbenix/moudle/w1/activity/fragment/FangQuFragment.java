/*
 * Lists eight zones with their attribute names and rewrites a zone's attribute when the user picks
 * a new one. The host activity passes hex records in through updateUI, and onCreateView builds the
 * list and draws whatever list is already held. A pick sends that zone's record back with only its
 * first byte replaced.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;

import java.util.ArrayList;

/**
 * The eight zones with their attribute. Each entry of the list given to updateUI is the hex text
 * of Zone{n}Attr; its first byte is the attribute code 1..8 (ordinary ... old man). Tapping a
 * zone picks a new attribute and writes it to Zone{n}Attr. Works in any BaseActivity started with
 * the "GizWifiDevice" extra.
 */
public class FangQuFragment extends Fragment {
    private ArrayList<String> zoneList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String[] zoneAttrs;
    private Dialog attrDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The array index is the attribute code minus one, so code 1 is ordinary and code 8 is old
        // man.
        zoneAttrs = new String[]{getString(R.string.ordinary), getString(R.string.left_behind),
                getString(R.string.intelligence), getString(R.string.emergency), getString(R.string.guanbi),
                getString(R.string.doorbell), getString(R.string.usher), getString(R.string.old_man)};
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                attrDialog = DialogUtils.getStringPickerDialog(getActivity(), getString(R.string.zone_attr_tip2_w20),
                        zoneAttrs, Math.max(getAttr(position) - 1, 0), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(int index, String string) {
                                BaseActivity activity = (BaseActivity) getActivity();
                                GizWifiDevice device = activity.getIntent().getParcelableExtra("GizWifiDevice");
                                // the zone's record as read, with the new attribute code in its first byte
                                byte[] data = ByteUtils.HexString2Bytes(zoneList.get(position).replace(" ", ""));
                                // Picking index 5, the doorbell entry, writes code 6; the
                                // remaining bytes go back as they were read.
                                data[0] = (byte) (index + 1);
                                // Zone keys are 1-based, so row 0 writes Zone1Attr.
                                activity.mCenter.cWrite(device, "Zone" + (position + 1) + "Attr", data);
                            }

                            @Override
                            public void didConfirm(String string) {
                            }
                        });
                attrDialog.show();
            }
        });
        showZones();
        return listView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open picker is closed when the fragment pauses.
        DialogUtils.dismissDialog(attrDialog);
    }

    public void updateUI(ArrayList<String> list) {
        // The list is stored even before the view exists; it is drawn now only if the adapter is
        // ready, otherwise onCreateView draws it.
        zoneList = list;
        if (adapter != null && isAdded()) {
            showZones();
        }
    }

    private int getAttr(int position) {
        // The first space-separated token is read as hex, so "06 00" gives 6; a non-hex token
        // throws NumberFormatException.
        return Integer.parseInt(zoneList.get(position).split(" ")[0].trim(), 16);
    }

    private void showZones() {
        adapter.clear();
        for (int i = 0; i < zoneList.size(); i++) {
            int attr = getAttr(i);
            // Codes outside 1..8 show the zone number with no attribute name.
            adapter.add(String.format(getString(R.string.fangqu_num), i + 1) + "    "
                    + (attr >= 1 && attr <= zoneAttrs.length ? zoneAttrs[attr - 1] : ""));
        }
    }
}
