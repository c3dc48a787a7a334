/*
 * Lists all songs with section header rows mixed into the same list of AllSongItem entries. An
 * entry whose title equals LocalService.FIRST_WORD_SHOW is a header: only its key is shown, and
 * the row is disabled. Every other entry shows its title and content. Both kinds share the
 * all_song_list_item layout and switch which part is visible, so each bind has to set both parts.
 */
package com.velrotro.party_rocker_android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.service.LocalService.AllSongItem;

import java.util.List;

public class AllSongAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<AllSongItem> allItem;

	/**
	 * Keeps the caller's list by reference, so changes to it show up once the list view redraws.
	 */
	public AllSongAdapter(Context context, List<AllSongItem> allItem) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.allItem = allItem;
	}

	@Override
	public int getCount() {
		return allItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the AllSongItem itself, header entries included.
		return allItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllSongHodler holder;
		// Rows are reused through the holder tag, so one view can show a header on one bind and a
		// song on the next.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_song_list_item, null);
			holder = new AllSongHodler(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AllSongHodler) convertView.getTag();
		}
		// The title is used as the receiver of equals in the next check, so it must not be null.
		AllSongItem currItem = allItem.get(position);
		// 在此定义一些已知的字符串来识别该条目是不是需要分类显示的item
		if (currItem.title.equals(LocalService.FIRST_WORD_SHOW)) {
			// Header branch: the content area is hidden, the key is shown as the section label,
			// and the row is disabled so it does not act like a song.
			holder.showContentLayout.setVisibility(View.GONE);
			holder.showFirstWordTv.setVisibility(View.VISIBLE);
			holder.showFirstWordTv.setText(currItem.key);
			holder.showFirstWordTv.setEnabled(false);
			holder.showFirstWordTv.setClickable(false);
			convertView.setEnabled(false);
			convertView.setClickable(false);

		} else {
			// Shows the content again and hides the label, because this view may have been a
			// header row last time; enabled is turned back on for the same reason.
			holder.showContentLayout.setVisibility(View.VISIBLE);
			holder.showFirstWordTv.setVisibility(View.GONE);
			convertView.setEnabled(true);
			holder.showTitle.setText(currItem.title);
			holder.showContent.setText(currItem.content);
		}

		return convertView;
	}

	/**
	 * Caches the header label, the content layout and its two text views for a reused row.
	 */
	public class AllSongHodler {
		TextView showFirstWordTv;
		LinearLayout showContentLayout;
		TextView showTitle;
		TextView showContent;
		AllSongItem currItem;

		public AllSongHodler(View view) {
			showFirstWordTv = (TextView) view
					.findViewById(R.id.show_first_word_tv);
			showTitle = (TextView) view.findViewById(R.id.show_song_title_tv);
			showContent = (TextView) view
					.findViewById(R.id.show_song_content_tv);
			showContentLayout = (LinearLayout) view
					.findViewById(R.id.show_song_content);
		}
	}
}
