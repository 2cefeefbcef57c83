/*
 * Feeds a ListView with programme-guide entries: setEpgList replaces the whole list and asks the
 * view to redraw, and getView reuses row views, filling each with the entry's start time and name.
 */
package com.nornevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornevio.activity.R;
import com.nornevio.entity.TVEpg;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目单列表：每行一个节目，显示开始时间（HH:mm）与名称。
 */
public class EPGListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until a list is set; setEpgList keeps the given list itself
	 * rather than a copy.
	 */
	private List<TVEpg> epgList = new ArrayList<TVEpg>();

	public EPGListAdapter() {
	}

	public void setEpgList(List<TVEpg> epgList) {
		this.epgList = epgList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return epgList.size();
	}

	@Override
	public TVEpg getItem(int position) {
		return epgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflates when the ListView has no recycled row to hand over; a recycled row keeps
		// its views and just gets new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.epg_item, parent, false);
		}
		TVEpg epg = epgList.get(position);
		String time = epg.getTime();
		// "yyyy-MM-dd HH:mm:ss" 只显示 HH:mm
		if (time != null && time.length() >= 16) {
			time = time.substring(11, 16);
		}
		((TextView) convertView.findViewById(R.id.epg_time)).setText(time);
		((TextView) convertView.findViewById(R.id.epg_name)).setText(epg
				.getName());
		return convertView;
	}
}
