/*
 * Holds one row of the file list: an icon, a display name, and selected and locked flags that
 * callers set. Rows sort by name through compareTo. A null other entry counts as equal.
 */
package com.belrinia.share.fm.entity;

import android.graphics.drawable.Drawable;

public class FileEntity implements Comparable<FileEntity>{
	private boolean isSelected;//选中
	private boolean isLocked = false;//加密
	private Drawable icon;//图片
	private String name;//文件名
	
	public FileEntity(Drawable icon,String name){
		this.icon = icon;
		this.name = name;
	}
	
	/**
	 * Uses String.compareTo, which is case-sensitive, so "Zip" sorts before "apk".
	 */
	public int compareTo(FileEntity another) {
		return another!=null?name.compareTo(another.getName()):0;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isLocked() {
		return isLocked;
	}
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
