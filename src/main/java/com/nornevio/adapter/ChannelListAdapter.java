/*
 * Binds a list of Channel objects to rows inflated from the tvlive_item layout. Each row shows the
 * channel's name, number, description and icon, an HD badge, an imv_hubo badge, and a number
 * background chosen from the channel's iscol flag and the activity-wide
 * MainActivity.mainActivity.iscol.
 */
package com.nornevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevio.activity.MainActivity;
import com.nornevio.activity.R;
import com.nornevio.entity.Channel;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	private List<Channel> channelList = null;
	private LayoutInflater factory = null;

	public ChannelListAdapter(List<Channel> channelList) {
		// MainActivity.mainActivity must already be set when the adapter is built, since the
		// inflater comes from that activity.
		factory = LayoutInflater.from(MainActivity.mainActivity);
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Channel getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a channel when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row can be recycled: inflate one, look up its child views
		// once and keep them in the tag, so later calls skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = factory.inflate(R.layout.tvlive_item, null);
			viewHolder.tv_item = (TextView) convertView
					.findViewById(R.id.tv_item);
			viewHolder.imv_icon = (ImageView) convertView
					.findViewById(R.id.imv_icon);
			viewHolder.imv_icon_back = (ImageView) convertView
					.findViewById(R.id.imv_number_bg);
			viewHolder.tv_channel = (TextView) convertView
					.findViewById(R.id.tv_channel);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.imv_hd = (ImageView) convertView
					.findViewById(R.id.imv_hd);
			viewHolder.imv_hubo = (ImageView) convertView
					.findViewById(R.id.imv_huibo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Channel ch = channelList.get(position);
		viewHolder.tv_channel.setText(ch.getName());
		viewHolder.tv_item.setText(ch.getNumber() + "");
		viewHolder.tv_content.setText(ch.getDis());
		// getIcon returns the default picture until the icon bytes are loaded, so a row may first
		// show the default image.
		viewHolder.imv_icon.setImageBitmap(ch.getIcon());
		if (ch.getHd() == 0) {
			viewHolder.imv_hd.setVisibility(View.GONE);
		} else {
			viewHolder.imv_hd.setVisibility(View.VISIBLE);
		}
		if (ch.getHuibo() != null && !ch.getHuibo().equals("")) {
			viewHolder.imv_hubo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imv_hubo.setVisibility(View.GONE);
		}
		// When the activity-wide iscol flag is set, every row gets number1; otherwise only
		// channels whose own iscol is true get number.
		if (MainActivity.mainActivity.iscol) {
			viewHolder.imv_icon_back.setImageResource(R.drawable.number1);
		} else {
			if (ch.isIscol()) {
				viewHolder.imv_icon_back.setImageResource(R.drawable.number);
			} else {
				viewHolder.imv_icon_back.setImageResource(R.drawable.number1);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView imv_icon;
		public TextView tv_item;
		public TextView tv_channel;
		public TextView tv_content;
		public ImageView imv_hd;
		public ImageView imv_hubo;
		public ImageView imv_icon_back;
	}
}
