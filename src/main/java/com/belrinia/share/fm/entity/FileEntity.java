package com.belrinia.share.fm.entity;

import android.graphics.drawable.Drawable;

public class FileEntity implements Comparable<FileEntity>{
	private boolean isSelected;//选中
	private boolean isLocked = false;//加密
	private Drawable icom;//图片
	private String name;//文件名
	
	public FileEntity(Drawable icom,String name){
		this.icom = icom;
		this.name = name;
	}
	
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
	public Drawable getIcom() {
		return icom;
	}
	public void setIcom(Drawable icom) {
		this.icom = icom;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
