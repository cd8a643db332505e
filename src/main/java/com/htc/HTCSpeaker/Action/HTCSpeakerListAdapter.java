/*
 * Turns a list of HTCSpeakerBaseEntry objects into list rows and tints the text of the selected
 * row with a colour from the caller's theme array. getView inflates a row only when no recycled
 * view is offered, puts it and its direct children into automotive mode, and caches the two-line
 * text widget in a ViewHolder stored as the row's tag. Each call then refills the text, picking a
 * two-line or a wrapped one-line layout, and sets the colour. setDataEntry and setSelectedIndex
 * only store values, so the list shows them only the next time it calls getView.
 */
package com.htc.HTCSpeaker.Action;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.HTCSpeaker.overlayui.HTCSpeakerBaseEntry;
import com.htc.HTCSpeaker.overlayui.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.o;

import java.util.ArrayList;

public class HTCSpeakerListAdapter extends BaseAdapter{ 
	private ArrayList<HTCSpeakerBaseEntry> mDataEntry = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * -1 matches no position, because positions start at 0, so no row is highlighted until
	 * setSelectedIndex is called.
	 */
	private int mSelectedIndex = -1;
	/**
	 * Only index 1 is read, as the highlight colour, so the array must hold at least two entries
	 * once a highlightable row is selected.
	 */
	private int[] THEME_COLOR = null;
	
	public HTCSpeakerListAdapter(Context context,ArrayList<HTCSpeakerBaseEntry> dataEntry,int[] theme_color) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext); 
		mDataEntry = dataEntry;
		THEME_COLOR = theme_color;
	}
	
	/**
	 * Only the reference is swapped; no redraw is requested here, so the caller has to refresh the
	 * list, e.g. with notifyDataSetChanged.
	 */
	public void setDataEntry(ArrayList<HTCSpeakerBaseEntry> arrayList){
		mDataEntry = arrayList;
	}
	
	@Override
	public int getCount() {
		return mDataEntry.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the entry, so callers wanting the data must index
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		HtcListItem listItem;
		// The row is inflated with the parent so it gets layout params, but attachToRoot is false
		// because the list adds the view itself.
		if (convertView == null) {
			listItem = (HtcListItem) mInflater.inflate(R.layout.common_match_list_item, parent,false);
			setAutoMotiveMode(listItem);
			holder = new ViewHolder();
			holder.Line12 = (HtcListItem2LineText) listItem.findViewById(R.id.text1);
			listItem.setTag(holder);
		} else {
			// A recycled row keeps the holder set when it was created, so findViewById runs only
			// once per row view.
			holder = (ViewHolder) convertView.getTag();
			listItem = (HtcListItem)convertView;
		}
		if(listItem==null||holder==null){return null;}
		// Keeps the child text from taking focus, which in a ListView would stop the row itself
		// from getting item clicks.
		holder.Line12.setFocusable(false);
		holder.Line12.setPrimaryText(mDataEntry.get(position).mPrimary);
		holder.needsHightlight = mDataEntry.get(position).mCanBeHightlight;
		// A non-empty secondary text gives a two-line row; otherwise the primary text is parsed as
		// HTML and may wrap over up to two lines while the second line is hidden.
		if((mDataEntry.get(position).mSecondary != null)&&(mDataEntry.get(position).mSecondary.length()>0)){
			holder.Line12.setPrimaryTextStyle(R.style.fixed_automotive_darklist_primary_m);
			holder.Line12.setSecondaryTextStyle(R.style.fixed_automotive_darklist_secondary_m);
			holder.Line12.setSecondaryText(mDataEntry.get(position).mSecondary);
			holder.Line12.setSecondaryTextSingleLine(true);
		}else {
			holder.Line12.setPrimaryTextStyle(R.style.fixed_automotive_darklist_primary_m);
			TextView tv = holder.Line12.getPrimaryTextView();
			tv.setSingleLine(false);
			tv.setMaxLines(2);
			tv.setText(Html.fromHtml(mDataEntry.get(position).mPrimary), TextView.BufferType.SPANNABLE);
			holder.Line12.getSecondaryTextView().setVisibility(View.GONE);
		}
		// Both branches set a colour on every call because recycled rows may still carry the
		// highlight colour from another position; only the selected row whose entry allows
		// highlighting gets THEME_COLOR[1].
		if(position ==mSelectedIndex && holder.needsHightlight){
			holder.Line12.getPrimaryTextView().setTextColor(THEME_COLOR[1]);
			if(holder.Line12.getSecondaryTextVisibility() == View.VISIBLE)
				holder.Line12.getSecondaryTextView().setTextColor(THEME_COLOR[1]);
		}else{
			holder.Line12.getPrimaryTextView().setTextColor(Color.WHITE);
			if(holder.Line12.getSecondaryTextVisibility() == View.VISIBLE)
				holder.Line12.getSecondaryTextView().setTextColor(Color.WHITE);
		}
		return listItem;
	}

	public void setAutoMotiveMode(HtcListItem listItem){
        listItem.setAutoMotiveMode(true);
        int controlCount =  listItem.getChildCount();
        // Only direct children are checked, not deeper descendants.
        for(int i = 0; i<controlCount; i++){
            View childView = listItem.getChildAt(i);
            if(childView instanceof o){
            	((o)childView).setAutoMotiveMode(true);
            }
        }
	} 
	/**
	 * Positions follow getView's position argument, so 0 is the first row.
	 */
	public void setSelectedIndex(int index){
		mSelectedIndex = index;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}
}
