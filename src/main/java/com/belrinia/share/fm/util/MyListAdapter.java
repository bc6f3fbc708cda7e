/*
 * Feeds FileEntity rows to a list view through BaseAdapter. A new ItemShowView is built for a
 * fresh slot. A recycled view gets the new entry's icon and name. setListItems must run before the
 * list asks for a count, because allFiles starts null.
 */
package com.belrinia.share.fm.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrinia.share.fm.entity.FileEntity;
import com.belrinia.share.fm.view.ItemShowView;

import java.util.List;

public class MyListAdapter extends BaseAdapter {

	private Context context;
	private List<FileEntity> allFiles;
	public MyListAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return allFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return allFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int positon, View view, ViewGroup parent) {
		ItemShowView fileView;
		// With no recycled view, one is built from the entry. Otherwise the reused row is only
		// refreshed.
		if (view == null) {
			fileView= new ItemShowView(context,allFiles.get(positon));
		} else {
			fileView = (ItemShowView) view;
			fileView.setIcon(allFiles.get(positon).getIcon());
			fileView.setFilename(allFiles.get(positon).getName());
		}
		return fileView;
	}
	
	public void setListItems(List<FileEntity> allFiles) {
		this.allFiles = allFiles;
	}
}
