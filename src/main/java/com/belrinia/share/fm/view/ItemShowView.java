/*
 * Draws one list row as a horizontal LinearLayout, with an icon on the left and the file name on
 * the right. Both child views are built in code from a FileEntity and sized to their content. The
 * setters let the adapter reuse a row for another entry without rebuilding it.
 */
package com.belrinia.share.fm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinia.share.fm.entity.FileEntity;

public class ItemShowView extends LinearLayout {
	private ImageView icon;//显示条目左边的icon
	private TextView filename;//显示条目右边的文字

	public ItemShowView(Context context,FileEntity file){
		super(context);
		//设置条目的排列方向，水平排列
		this.setOrientation(LinearLayout.HORIZONTAL);
		//把条目图片的icon信息实例化
		icon = new ImageView(context);
		icon.setImageDrawable(file.getIcon());
		icon.setPadding(4, 6, 3, 6);
		addView(icon, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		//把条目文件名称的信息实例化
		filename = new TextView(context);
		filename.setText(file.getName());
		filename.setPadding(8, 6, 6, 10);
		// setTextSize(float) takes scaled pixels, so 26 follows the user's font scale.
		filename.setTextSize(26);
		addView(filename, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Only the image changes. The padding and layout set in the constructor stay as they are.
	 */
	public void setIcon(Drawable icon) {
		this.icon.setImageDrawable(icon);
	}
    
	/** 设置条目的文本 */
	public void setFilename(String filename) {
		this.filename.setText(filename);
	}
	
}
