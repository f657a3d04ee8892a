// Stand-in for com.sahooz.library.PickActivity (the country picker library is not served here):
// lists the countries; a tap returns the chosen GizServiceBean as Serializable extra "bean".
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PickActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] rows = new String[GizServiceBean.COUNTRIES.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = GizServiceBean.COUNTRIES[i][0] + " " + GizServiceBean.COUNTRIES[i][1];
		}
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] country = GizServiceBean.COUNTRIES[position];
				setResult(RESULT_OK, new Intent().putExtra("bean", new GizServiceBean(country[0], country[1])));
				finish();
			}
		});
		setContentView(list);
	}
}
