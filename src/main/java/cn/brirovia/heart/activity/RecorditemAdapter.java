/*
 * Feeds the history ListView from the record table. The constructor and notifyDataSetInvalidated
 * both reload the whole list through Recorddao. getView fills one item row's date, time and rate
 * fields from the RecordBean at that position.
 */
package cn.brirovia.heart.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brirovia.heart.db.RecordBean;
import cn.brirovia.heart.db.Recorddao;
import cn.brirovia.heart.db.Recorddbhelper;

import java.util.List;

/**
 * The saved readings, newest first, one item row each.
 */
public class RecorditemAdapter extends BaseAdapter {
	private final Context context;
	private final Recorddbhelper dbhelper;
	private final Recorddao dao = new Recorddao();
	/**
	 * Replaced wholesale on every reload, so it is never edited in place.
	 */
	public List<RecordBean> list;

	public RecorditemAdapter(Context context) {
		this.context = context;
		dbhelper = new Recorddbhelper(context);
		list = dao.get(dbhelper);
	}

	/** The rows are read again, so a deleted reading leaves the list. */
	@Override
	public void notifyDataSetInvalidated() {
		list = dao.get(dbhelper);
		super.notifyDataSetInvalidated();
	}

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
		// Returns the record's database id rather than the position, so an id handed to an item
		// listener stays tied to its reading after other rows are deleted.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; all three fields are set again below, so no text from
		// an earlier reading is left.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		}
		RecordBean r = list.get(position);
		((TextView) convertView.findViewById(R.id.date)).setText(r.getDate());
		((TextView) convertView.findViewById(R.id.time)).setText(r.getTime());
		((TextView) convertView.findViewById(R.id.heartrate)).setText(String.valueOf(r.getHeartrate()));
		return convertView;
	}
}
