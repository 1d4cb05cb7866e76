/*
 * Binds PlayerData items to rows of the gr_rankitem layout. getView inflates a row only when none
 * is recycled and keeps a ViewHolder in the row's tag, so each row's id-to-view map is built once.
 * Each row shows rank, score, key, level and team id, and gets a highlighted background when its
 * key ends in the board's user id.
 */
package com.gh.jranking;

import netclient.ResourceIds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankAdapter extends ArrayAdapter<Object> {
	Context context;
	int layoutRes;
	RankActivity activity;
	int selectedPosition = 0;
	View.OnClickListener clickListener = null;

	public RankAdapter(
		final Context context,
		final int layoutResourceId, 
		final ArrayList<Object> objects, 
		RankActivity act
	) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.layoutRes = layoutResourceId;
		activity = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Items must be PlayerData, or the cast throws ClassCastException.
		final PlayerData item = (PlayerData) getItem(position);
		
		if(convertView == null) {
			convertView = activity.inflater.inflate(ResourceIds.layout("gr_rankitem"), null);
			holder = new ViewHolder(convertView, 0);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// With userId -1 no background is set, so the row keeps the one from its layout or from
		// its previous recycled use.
		if(activity.board.userId > -1) {
			// the trailing "_" part of the key is the user id
			String[] keyParts = item.getKey().split("_");
			// For key "abc_42" the tail 42 is compared; a non-numeric tail throws
			// NumberFormatException.
			if(activity.board.userId == Integer.parseInt(keyParts[keyParts.length - 1])) {
				holder.container.setBackgroundResource(ResourceIds.drawable("gr_fillrectroundme"));
			} else {
				holder.container.setBackgroundResource(ResourceIds.drawable("gr_fillrectround"));
			}
		}

		// Prepending "" turns the numbers into text and avoids setText(int), which would treat the
		// int as a string resource id.
		holder.findTextView(ResourceIds.getId("gr_t_st0")).setText("" + item.getRank());
		holder.findTextView(ResourceIds.getId("gr_t_st1")).setText("" + item.getScore());
		holder.findTextView(ResourceIds.getId("gr_t_st2")).setText("" + item.getKey());
		holder.findTextView(ResourceIds.getId("gr_t_st3")).setText("" + item.getLevel());
		holder.findTextView(ResourceIds.getId("gr_t_st4")).setText("" + item.getTeamId());
		
		return convertView;
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	class ViewHolder {
		HashMap<Integer, View> views = new HashMap<Integer, View>();
		public int position;
		ViewGroup container;
		View root;

		public ViewHolder(View root, int position) {
			this.position = position;
			this.root = root;

			container = null;
			views.clear();
			// Only direct children of gr_appd_root are mapped, so findTextView returns null for
			// nested or absent ids.
			container = (ViewGroup) root.findViewById(ResourceIds.getId("gr_appd_root"));
			for(int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				views.put(view.getId(), view);
			}
		}
		public TextView findTextView(int viewID) {
			return (TextView) views.get(viewID);
		}
		
		protected void finalize()
		throws Throwable 
		{
			super.finalize();
			if(views != null)
				views.clear();
			views = null;
		}
	}
}
