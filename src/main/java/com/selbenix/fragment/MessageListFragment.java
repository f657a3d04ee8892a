/*
 * Alarm message list. It rebuilds its rows from the alarms stored in SettingManager on every
 * onResume and whenever the host calls didRefreshList, formatting each entry as a time line
 * followed by its text. Each refresh also stamps the current time as the last-read time.
 */
package com.selbenix.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警消息列表：推送收到的报警，最新的在前。显示时记下已读时间。
 */
public class MessageListFragment extends Fragment {

    private ArrayAdapter<String> adapter;
    private SettingManager sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        ListView lv_message = (ListView) view.findViewById(R.id.lv_message);
        lv_message.setEmptyView(view.findViewById(R.id.tv_empty));
        sp = new SettingManager(getActivity().getApplicationContext());
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_message, new ArrayList<String>());
        lv_message.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        didRefreshList();
    }

    /** 收到新报警时重新读取 */
    public void didRefreshList() {
        // The adapter is null before onCreateView, so a call from a new-alarm event at that point
        // is ignored; onResume reloads the list anyway.
        if (adapter == null) {
            return;
        }
        JSONArray alarms = sp.getAlarms();
        List<String> items = new ArrayList<>();
        // Iterates from the end, so the last stored alarm is listed first.
        for (int i = alarms.length() - 1; i >= 0; i--) {
            JSONArray alarm = alarms.optJSONArray(i);
            // Each entry is a two-element array of time in milliseconds and text; for example, an
            // entry [t, "Door open"] becomes t formatted as yyyy-MM-dd HH:mm:ss, a line break,
            // then "Door open".
            items.add(DateFormat.format("yyyy-MM-dd HH:mm:ss", alarm.optLong(0)) + "\n" + alarm.optString(1));
        }
        adapter.clear();
        adapter.addAll(items);
        // Stamped on every refresh, including each onResume, even when no new alarm arrived.
        sp.setLastReadTime(System.currentTimeMillis());
    }
}
