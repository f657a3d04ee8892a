package com.selbenix.moudle.g19.g19;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selbenix.w183.R;

/**
 * A text for each zone (the zone message). A tap edits it in a dialog and stores it for the user.
 * The same screen serves the remote and socket names over their own tables.
 */
public class SetMessList extends SlotList {
	private final String table;
	private final int rowId;

	public SetMessList() {
		this("mess", 52, R.string.defence_message, R.string.fangqu_num);
	}

	SetMessList(String table, int count, int titleId, int rowId) {
		super(count, titleId, null);
		this.table = table;
		this.rowId = rowId;
	}

	@Override
	String rowTitle(int position) {
		return String.format(getResources().getString(rowId), position + 1);
	}

	@Override
	String rowText(int position) {
		return dbUtil.selectText(table, position, nameString);
	}

	@Override
	void open(final int position) {
		final EditText edit = new EditText(this);
		edit.setText(rowText(position));
		new AlertDialog.Builder(this).setTitle(rowTitle(position)).setView(edit)
				.setPositiveButton(R.string.confirm_g19, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dbUtil.updateText(table, position, edit.getText().toString(), nameString);
						showList();
					}
				})
				.setNegativeButton(R.string.cancel_g19, null).show();
	}
}
