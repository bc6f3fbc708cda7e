/*
 * Runs file actions from the manager screen: rename, delete, copy, cut, lock and unlock. Most
 * actions open an AlertDialog, and the real work happens in the confirm button's listener. After a
 * change that succeeds, the listener refills the activity's list from the current directory's
 * listFiles(). Copy and cut change nothing on disk; they only store the file and a mode on the
 * activity. Lock passwords live in the activity's SharedPreferences under the folder's absolute
 * path. The static fields are shared by every call.
 */
package com.belrinia.share.fm.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belrinia.share.fm.ManagerActivity;
import com.belrinia.share.fm.R;

import java.io.File;

/**
 * 实现文件的重命名，删除，复制，剪切，加锁，解锁
 *
 */
public class FileOptUtil {
	
	private static File currentDirectory;
	private static boolean isRenameed = false;
	private static boolean isDeleted = false;
	
	//文件重命名
	public static void reNameFile(final ManagerActivity managerActivity,final File file){
		// Read once when the dialog opens. The listener renames inside that directory even if the
		// activity has moved on since.
		currentDirectory = managerActivity.getCurrentDirectory();
		LayoutInflater factory = LayoutInflater.from(managerActivity);  
        final View dialogview = factory.inflate(R.layout.rename, null);           
        final EditText editText = (EditText) dialogview.findViewById(R.id.EditText01);
		new AlertDialog.Builder(managerActivity) 
		.setTitle("重命名")
		.setView(dialogview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{ 
			@Override 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				String value = editText.getText().toString();
				File tmp = new File(currentDirectory,value);
				// An empty name skips the existence check, then fails the non-empty test below and
				// shows "命名不正确". A name already in the directory is rejected before renameTo is
				// tried.
				if(!"".equals(value)&&tmp.exists()){
					Toast.makeText(managerActivity, "该文件名已存在，重新命名失败",
							Toast.LENGTH_LONG).show();
				}else{
					if(value!=null&&!"".equals(value)){
						// The target is the directory path joined by "/" to the typed name. For
						// example, a file in /sdcard/docs renamed to a.txt becomes
						// /sdcard/docs/a.txt.
						isRenameed =file.renameTo(new File(currentDirectory.getAbsolutePath()+
								"/"+value));
						if(isRenameed){
							Toast.makeText(managerActivity, "重新命名成功", Toast.LENGTH_LONG).show();
							// The list is refilled only after a rename succeeds. On failure the
							// listing stays as it was.
							managerActivity.fill(currentDirectory.listFiles());
						}else{
							new AlertDialog.Builder(managerActivity) 
							.setTitle("注意")
							.setMessage("因为文件系统属性为只读而无法重新命名。")
							.setNegativeButton("确定", null)
							.show();
							Toast.makeText(managerActivity, "重新命名失败", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(managerActivity, "命名不正确", Toast.LENGTH_LONG).show();
					}
				}
   			} 
   		}) 
   		.setNegativeButton("取消", null) 
		.show(); 
	}
	
	//文件删除
	public static boolean deleteFile(final ManagerActivity managerActivity,final File file){
		
		new AlertDialog.Builder(managerActivity) 
  		.setTitle("删除文件") 
  		.setMessage("确认删除" + file.getName()+"？") 
  		.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
  			@Override 
  			public void onClick(DialogInterface dialog, int which) { 
  				// Runs only when the user confirms. It stores the outcome in the shared static
  				// flag.
  				isDeleted = deleteFileUtil(file);
  				if(isDeleted){
  	  				Toast.makeText(managerActivity, "删除成功", Toast.LENGTH_LONG).show();
  	  				managerActivity.fill(managerActivity.getCurrentDirectory().listFiles());
  				}else{
  					Toast.makeText(managerActivity, "权限不足,删除失败", Toast.LENGTH_LONG).show();
  				}
 				
 			} 
 		}) 
 		.setNegativeButton("取消", null) 
 		.show(); 
		// Returns the flag as it is when the dialog is shown. The listener above only sets it
		// later, after the user confirms.
		return isDeleted;
	}
	
	/**
	 * Deletes a directory depth first, emptying it before deleting it. Results from the children
	 * are ignored. The returned value is only the result of the last delete, which fails if any
	 * child was left behind.
	 */
	private static boolean deleteFileUtil(File file){
		boolean  isSuccess ;
		if(file.isDirectory()){
			File[] files = file.listFiles();
			// listFiles() returns null for a directory that cannot be read. In that case only the
			// directory itself is tried.
			if(files != null&&files.length>=1){
				for (File f : files) {
					deleteFileUtil(f);
				}
			}
			isSuccess = file.delete();
		}else{
			isSuccess = file.delete();
		}
		return isSuccess;
	}

	
    //复制文件
	public static void copyFile(ManagerActivity managerActivity,File file){
		System.out.println("複製文件");
		managerActivity.setCopiedFile(file);
		// 0 marks a copy and 1 marks a cut. The same stored file serves both modes, so a later
		// copy or cut replaces the earlier one.
		managerActivity.setFileOpt(0);//0 1 分别代表复制和剪切
	}
	
	//剪切文件
	public static void cutFile(ManagerActivity managerActivity,File file){
		System.out.println("剪切文件");
		managerActivity.setCopiedFile(file);
		managerActivity.setFileOpt(1);
	}
	
	//文件夹解锁
	public static void unlock(final ManagerActivity managerActivity,final File tmpFile){
		LayoutInflater factory = LayoutInflater.from(managerActivity);  
        final View view = factory.inflate(R.layout.password, null);           
        final EditText editText = (EditText) view.findViewById(R.id.EditText03);
		
		new AlertDialog.Builder(managerActivity) 
		.setTitle("请输入密码")
		.setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {//确定解锁
 			@Override 
 			public void onClick(DialogInterface dialog, int which) { 
 				String password = editText.getText().toString();
 				SharedPreferences.Editor editor = managerActivity.getLockedFolders().edit();
 				// A folder with no stored entry reads as "". An empty password then matches, and
 				// the remove has nothing to delete.
 				String pass = managerActivity.getLockedFolders().getString(tmpFile.getAbsolutePath(), "");
 				if(pass.equals(password)){
 					editor.remove(tmpFile.getAbsolutePath());
 					// commit() writes at once, before the list is refilled.
 					editor.commit();
 					managerActivity.fill(managerActivity.getCurrentDirectory().listFiles());
 				}else{
 					//解锁失败
 					Toast.makeText(managerActivity, "密码不正确!", Toast.LENGTH_LONG).show();
 				}
 			} 
 		}) 
 		.setNegativeButton("取消", null) 
 		.show(); 
	}
	
	//文件夹加锁
	public static void lock(final ManagerActivity managerActivity,final File tmpFile){
		//点击时弹出一输入框，设置密码
		LayoutInflater factory = LayoutInflater.from(managerActivity); 
        final View passview = factory.inflate(R.layout.password, null); 
        final EditText editText = (EditText) passview.findViewById(R.id.EditText03);
        new AlertDialog.Builder(managerActivity) 
  		.setTitle("请输入密码")
  		.setView(passview)
  		.setPositiveButton("确定", 
  				new DialogInterface.OnClickListener() {//确定加锁
	 			@Override 
				public void onClick(DialogInterface dialog, int which) {
					String value = editText.getText().toString();
					// Empty input is refused. A non-empty password is written under the absolute
					// path, replacing any earlier password for that folder.
					if(!"".equals(value)&&value!=null){
						SharedPreferences.Editor editor = managerActivity.getLockedFolders().edit();
						editor.putString(tmpFile.getAbsolutePath(), value);
						editor.commit();
						managerActivity.fill(managerActivity.getCurrentDirectory().listFiles());
			        }else{
			        	Toast.makeText(managerActivity, "加锁失败,密码不合法!",
							Toast.LENGTH_LONG).show();
			        }
				} 
		 	}) 
		 	.setNegativeButton("取消", null) 
		 	.show();
	}
}
