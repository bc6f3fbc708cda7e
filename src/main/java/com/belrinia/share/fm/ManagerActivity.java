/*
 * Implements a file browser as a list screen that starts at the file-system root and lets the user
 * open files, enter folders, and copy, cut, paste, rename, delete, lock and unlock entries. Every
 * navigation goes through browseTo, which either lists a directory into allFiles via fill or hands
 * a file to another app through a VIEW intent. currentDirectory, allFiles, parentPositions,
 * lockedFolders, copiedFile and fileOpt are shared across handlers. Every click resolves its
 * target as currentDirectory plus the clicked entry's name. A paste acts on whatever copiedFile
 * and fileOpt hold when the menu item is chosen.
 */
package com.belrinia.share.fm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belrinia.share.fm.entity.FileEntity;
import com.belrinia.share.fm.util.FileOptUtil;
import com.belrinia.share.fm.util.MyListAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ManagerActivity extends ListActivity implements
		AdapterView.OnItemLongClickListener {

	/**
	 * Keys are absolute folder paths and values their passwords; a key's presence alone marks a
	 * folder as locked, both for its icon and for the click and long-click checks.
	 */
	private SharedPreferences lockedFolders;// 存储加锁的文件夹及其密码

	private File currentDirectory;// 当前目录
	/**
	 * Used as a stack: entering a folder pushes the clicked row and going up pops it, so after
	 * entering rows 5 then 2, the first step up reselects row 2 and the next reselects row 5.
	 */
	private LinkedList<Integer> parentPositions = new LinkedList<Integer>();// 进入下一级时所点条目的位置,用于回到上一级时选中它

	private List<FileEntity> allFiles = new ArrayList<FileEntity>();// 当前目录下所有的文件

	private File copiedFile;// 如果执行复制或者剪切，该文件为被复制、剪切的文件
	/**
	 * myPaste reads this together with copiedFile and leaves both unchanged afterwards, so the
	 * same paste can be issued again.
	 */
	private int fileOpt = -1;// 0代表复制，1代表剪切,-1代表当前无文件被复制或者剪切

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before browseToRoot because fill checks this store to choose folder icons.
		lockedFolders = this.getPreferences(Context.MODE_APPEND);
		browseToRoot();
		// Long presses go to onItemLongClick below, while short clicks arrive through
		// onListItemClick.
		getListView().setOnItemLongClickListener(this);
	}

	public SharedPreferences getLockedFolders() {
		return lockedFolders;
	}

	public File getCopiedFile() {
		return copiedFile;
	}

	public void setCopiedFile(File copiedFile) {
		this.copiedFile = copiedFile;
	}

	public int getFileOpt() {
		return fileOpt;
	}

	public void setFileOpt(int fileOpt) {
		this.fileOpt = fileOpt;
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	public List<FileEntity> getAllFiles() {
		return allFiles;
	}

	// ++++++++++++++++++++++++++++++++
	// This function browses to the root-directory of the file-system.

	private void browseToRoot() {
		browseTo(new File("/"));
	}

	// ++++++++++++++++++++++++++++++++
	// This function browses to the
	// given file.

	private void browseTo(final File aDirectory) {
		// The title is set before the directory check, so it shows the chosen path even when that
		// path is a file that gets opened instead of listed.
		setTitle(aDirectory.getAbsolutePath());
		if (aDirectory.isDirectory()) {
			// currentDirectory must be assigned before fill runs, because fill tests its parent to
			// decide whether to add the up-one-level entry.
			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		} else {
			openFile(aDirectory);
		}
	}

	// ++++++++++++++++++++++++++++++++
	// open the given file
	private void openFile(final File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String fileName = file.getName();
		if (checkeFileEndWith(fileName, getResources().getStringArray(
				R.array.fileEndingImage))) {
			intent.setDataAndType(Uri.fromFile(file), "image/*");
		} else if (checkeFileEndWith(fileName, getResources().getStringArray(
				R.array.fileEndingAudio))) {
			intent.setDataAndType(Uri.fromFile(file), "audio/*");
		} else if (checkeFileEndWith(fileName, getResources().getStringArray(
				R.array.fileEndingVideo))) {
			intent.setDataAndType(Uri.fromFile(file), "video/*");
		} else if (checkeFileEndWith(fileName, getResources().getStringArray(
				R.array.fileEndingPackage))) {
			intent.setDataAndType(Uri.fromFile(file), "application/*");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "text/*");
		}
		// If no installed app accepts the intent, the user sees a toast and the browser stays
		// where it is.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可以打开该文件的程序!", Toast.LENGTH_LONG).show();
		}
	}

	// ++++++++++++++++++++++++++++++++
	// Fill in a listView with the given array of files, and set
	// the File-icon as the drawable of the icon-view

	public void fill(final File[] files) {
		// The list is rebuilt from scratch on every call, and two synthetic entries, refresh and
		// up-one-level, are mixed in with the real files.
		allFiles.clear();
		allFiles.add(new FileEntity(
				getResources().getDrawable(R.drawable.folder), ".(刷新)"));
		if (this.currentDirectory.getParent() != null)
			allFiles.add(new FileEntity(getResources()
					.getDrawable(R.drawable.folder), "..(上一级目录)"));
		Drawable currentIcon = null;
		String filename = null;
		// listFiles returns null for an unreadable directory, and then only the synthetic entries
		// are shown.
		if (files != null) {
			for (File currentFile : files) {
				filename = currentFile.getName();
				// Directories are checked first, so a folder whose name ends with a known suffix
				// still gets a folder or locked icon. Files are tested against audio before image,
				// the reverse of the order used in openFile.
				if (currentFile.isDirectory()) {
					if (lockedFolders.contains(currentFile.getAbsolutePath()))// 如果文件是加锁
						currentIcon = getResources()
								.getDrawable(R.drawable.locked);
					else
						currentIcon = getResources().getDrawable(
								R.drawable.folder);
				} else if (checkeFileEndWith(filename, getResources()
						.getStringArray(R.array.fileEndingAudio))) {
					currentIcon = getResources().getDrawable(R.drawable.audio);
				} else if (checkeFileEndWith(filename, getResources()
						.getStringArray(R.array.fileEndingImage))) {
					currentIcon = getResources().getDrawable(R.drawable.image);
				} else if (checkeFileEndWith(filename, getResources()
						.getStringArray(R.array.fileEndingPackage))) {
					currentIcon = getResources().getDrawable(R.drawable.packed);
				} else if (checkeFileEndWith(filename, getResources()
						.getStringArray(R.array.fileEndingVideo))) {
					currentIcon = getResources().getDrawable(R.drawable.video);
				} else if (checkeFileEndWith(filename, getResources()
						.getStringArray(R.array.fileEndingWebText))) {
					currentIcon = getResources().getDrawable(R.drawable.webtext);
				} else {
					currentIcon = getResources().getDrawable(R.drawable.text);
				}
				FileEntity entity = new FileEntity(currentIcon, filename);
				allFiles.add(entity);
			}
		}
		// Ordering comes from FileEntity's compareTo, so the synthetic entries have no fixed row;
		// click handlers therefore look entries up by name rather than by position.
		Collections.sort(allFiles);// 排序
		// A new adapter is installed each time, so the view always reflects the list that was just
		// rebuilt.
		MyListAdapter adapter = new MyListAdapter(this);
		adapter.setListItems(allFiles);
		setListAdapter(adapter);
	}

	/**
	 * Plain case-sensitive suffix test: with a list containing ".mp3", "song.mp3" matches but
	 * "SONG.MP3" does not.
	 */
	private boolean checkeFileEndWith(String fileName, String[] types) {
		for (String type : types) {
			if (fileName.endsWith(type))
				return true;
		}
		return false;
	}

	// ++++++++++++++++++++++++++++++++
	// called when a user selects an item in the List
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is mapped back to its name, and the two synthetic labels are caught before any
		// File is built from it.
		String selectFileStr = allFiles.get(position).getName();
		if (".(刷新)".equals(selectFileStr))
			fill(currentDirectory.listFiles());
		else if ("..(上一级目录)".equals(selectFileStr))
			upOneLevel();
		else {
			// Child paths are rebuilt from the current directory and the displayed name, so the
			// name must be exactly the on-disk file name.
			final File clickedFile = new File(currentDirectory.getAbsolutePath()
					+ File.separator + selectFileStr);
			if (clickedFile != null) {
				final String lockedFile = clickedFile.getAbsolutePath();

				// A locked folder opens only after a password dialog; the rest of this method
				// continues at once, and navigation happens later in the button callback.
				if (lockedFolders.contains(lockedFile)) {
					LayoutInflater factory = LayoutInflater.from(this);
					final View textEntryView = factory.inflate(
							R.layout.password, null);
					final EditText editText = (EditText) textEntryView
							.findViewById(R.id.EditText03);
					new AlertDialog.Builder(this)
							.setTitle("请输入密码")
							.setView(textEntryView)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											String passwordStr = editText
													.getText().toString();
											// Compares the stored string for this path with the
											// typed text exactly; on a mismatch only a toast is
											// shown and the directory stays the same.
											if (lockedFolders.getString(lockedFile,
													"").equals(passwordStr)) {
												// The row is pushed only on success, so a cancelled
												// or failed prompt leaves the stack unchanged.
												parentPositions.addFirst(position);
												browseTo(clickedFile);
											} else {
												Toast.makeText(
														ManagerActivity.this,
														"密码不正确!",
														Toast.LENGTH_LONG).show();
											}
										}
									}).setNegativeButton("取消", null).show();

				} else {
					// Only folders push a position, because opening a file leaves currentDirectory
					// unchanged and no later step up would pop it.
					if (clickedFile.isDirectory())
						parentPositions.addFirst(position);
					browseTo(clickedFile);
				}
			}
		}
		super.onListItemClick(l, v, position, id);
	}

	// ++++++++++++++++++++++++++++++++
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// At the root, where getParent is null, the key falls through to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& this.currentDirectory.getParent() != null) {
			upOneLevel();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// This function upLevel one level
	private void upOneLevel() {
		if (this.currentDirectory.getParent() != null) {
			// The parent is listed first so that setSelection applies to the rebuilt list.
			browseTo(this.currentDirectory.getParentFile());
			setSelection(parentPositions.getFirst());
			parentPositions.removeFirst();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "新建目录").setIcon(R.drawable.addfolderr);
		menu.add(0, 1, 0, "清空目录").setIcon(R.drawable.delete);
		menu.add(0, 2, 0, "粘贴文件").setIcon(R.drawable.paste);
		menu.add(0, 3, 0, "根目录").setIcon(R.drawable.goroot);
		menu.add(0, 4, 0, "上一级").setIcon(R.drawable.uponelevel);
		menu.add(0, 5, 0, "关于").setIcon(R.drawable.about);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// These ids match the order used in onCreateOptionsMenu: 0 new folder, 1 clear, 2 paste, 3
		// root, 4 up, 5 about.
		switch (item.getItemId()) {
		case 0:
			myNewFolder();
			break;
		case 1:
			myClearAll();
			break;
		case 2:
			myPaste();
			break;
		case 3:
			browseToRoot();
			break;
		case 4:
			upOneLevel();
			break;
		case 5:
			about();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FileEntity file = allFiles.get(position);
		final File tmpFile = new File(currentDirectory.getAbsolutePath(),
				file.getName());
		// The lock state is captured when the menu opens, and the dialog listener uses that
		// snapshot.
		final boolean isLocked = lockedFolders.contains(tmpFile.getAbsolutePath());
		// 有效操作如下
		String[] menu;
		// Option indexes match the listener's cases; index 4 exists only for folders and toggles
		// between lock and unlock based on isLocked.
		if (tmpFile.isDirectory()) {
			if (isLocked)
				menu = new String[] { "重命名", "删除", "复制", "剪切", "解锁" };
			else
				menu = new String[] { "重命名", "删除", "复制", "剪切", "加锁" };
		} else {
			menu = new String[] { "重命名", "删除", "复制", "剪切" };
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			// 创建监听选择对话框
			@Override
			public void onClick(DialogInterface d, int i) {
				switch (i) {
				case 0:
					// Rename, delete, copy and cut are refused for a locked folder; only unlock is
					// allowed on it.
					if (isLocked)
						Toast.makeText(ManagerActivity.this,
								"文件夹已锁，操作被禁止", Toast.LENGTH_LONG).show();
					else
						FileOptUtil.reNameFile(ManagerActivity.this, tmpFile);
					break;

				case 1:
					if (isLocked)
						Toast.makeText(ManagerActivity.this,
								"文件夹已锁，操作被禁止", Toast.LENGTH_LONG).show();
					else
						FileOptUtil.deleteFile(ManagerActivity.this, tmpFile);
					break;
				case 2:
					if (isLocked)
						Toast.makeText(ManagerActivity.this,
								"文件夹已锁，操作被禁止", Toast.LENGTH_LONG).show();
					else
						FileOptUtil.copyFile(ManagerActivity.this, tmpFile);
					break;
				case 3:
					if (isLocked)
						Toast.makeText(ManagerActivity.this,
								"文件夹已锁，操作被禁止", Toast.LENGTH_LONG).show();
					else
						FileOptUtil.cutFile(ManagerActivity.this, tmpFile);
					break;
				case 4:
					if (isLocked)
						FileOptUtil.unlock(ManagerActivity.this, tmpFile);
					else
						FileOptUtil.lock(ManagerActivity.this, tmpFile);
					break;
				default:
					break;
				}
			}

		};
		new AlertDialog.Builder(this).setTitle("请选择要进行的操作")
				.setIcon(R.drawable.opt).setItems(menu, listener).show();
		return true;
	}

	private void myNewFolder() {
		LayoutInflater factory = LayoutInflater.from(ManagerActivity.this);
		final View textEntryView = factory.inflate(R.layout.newfoler, null);
		final EditText editText = (EditText) textEntryView
				.findViewById(R.id.EditText02);
		new AlertDialog.Builder(ManagerActivity.this)
				.setTitle("新建文件夹")
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String newFolderName = editText.getText()
										.toString();
								// An empty name is rejected before any File is built, so mkdirs is
								// never called on currentDirectory itself.
								if (newFolderName == null
										|| "".equals(newFolderName)) {
									Toast.makeText(ManagerActivity.this,
											"您输入的文件名不合法！",
											Toast.LENGTH_LONG).show();
									System.out.println("------" + newFolderName);
								} else {
									File newFolder = new File(
											currentDirectory, newFolderName);
									// Any existing entry with that name, file or folder, blocks
									// creation.
									if (!newFolder.exists()) {
										// mkdirs also creates intermediate folders, so a name
										// containing separators such as "a/b" creates a nested
										// path.
										boolean isOK = newFolder.mkdirs();
										if (isOK) {
											Toast.makeText(
													ManagerActivity.this,
													"文件夹创建成功！",
													Toast.LENGTH_LONG).show();
											browseTo(currentDirectory);
										} else {
											Toast.makeText(
													ManagerActivity.this,
													"可能因为权限问题，文件夹创建失败！",
													Toast.LENGTH_LONG).show();
										}

									} else {
										Toast.makeText(ManagerActivity.this,
												"该文件名已存在,文件名冲突!",
												Toast.LENGTH_LONG).show();
									}

								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private void myClearAll() {
		new AlertDialog.Builder(ManagerActivity.this).setTitle("提示")
				.setIcon(R.drawable.warning).setMessage("确定清空当前目录?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each direct child is passed to FileOptUtil.deleteFile, and an unreadable
						// directory returns null and does nothing.
						File[] files = currentDirectory.listFiles();
						if (files == null)
							return;
						else
							for (File file : files) {
								FileOptUtil.deleteFile(ManagerActivity.this,
										file);
							}
					}
				}).show();
	}

	private void myPaste() {
		// Copy passes the target directory and lets copyFile append the name, while cut builds the
		// full destination path for renameTo.
		if (fileOpt == 0)
			copyFile(copiedFile, currentDirectory);
		else if (fileOpt == 1)
			moveFile(copiedFile, new File(currentDirectory,
					copiedFile.getName()));
		else
			Toast.makeText(ManagerActivity.this, "没有指定要复制或剪切的文件!",
					Toast.LENGTH_LONG).show();
	}

	private void about() {
		new AlertDialog.Builder(this).setTitle("关于").setIcon(R.drawable.about)
				.setMessage("     感谢您使用本软件。\n本软件由devteam开发，如有宝贵建议请联系：\n contact@mail.example")
				.setNegativeButton("确定", null).show();
	}

	// 剪切和复制时目标目录下存在同名文件则禁止
	private void moveFile(File source, File dest) {
		// An existing destination aborts the move, so nothing is ever overwritten.
		if (dest.exists())
			Toast.makeText(ManagerActivity.this, "该目录下存在同名文件，移动失败!",
					Toast.LENGTH_LONG).show();
		else {
			// File.renameTo reports failure only through its boolean result, and the listing is
			// refreshed only on success.
			boolean isOK = source.renameTo(dest);
			if (isOK) {
				Toast.makeText(ManagerActivity.this, "文件移动成功!",
						Toast.LENGTH_LONG).show();
				browseTo(currentDirectory);
			} else {
				Toast.makeText(ManagerActivity.this, "由于权限不足，文件夹移动失败!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void copyFile(File src, File target) {
		// The name clash is checked once at the top level; copyFileUtil itself never checks for
		// existing entries.
		File file = new File(target, src.getName());
		if (file.exists()) {
			Toast.makeText(ManagerActivity.this, "该目录下存在同名文件，复制失败!",
					Toast.LENGTH_LONG).show();
		} else {
			copyFileUtil(src, target);
			browseTo(currentDirectory);
		}
	}

	private void copyFileUtil(File src, File target) {
		File file = new File(target, src.getName());
		if (src.isDirectory()) {
			// The copy of a folder is created before its children are recursed into, so each child
			// can be written inside it.
			file.mkdirs();
			// Children equal to currentDirectory plus copiedFile's name are skipped, so pasting a
			// folder into itself does not copy the growing copy again.
			File[] files = src.listFiles();
			if (files == null)
				return;
			else
				for (File file2 : files) {
					// 跳过刚建的副本，粘贴到自身目录下时不会无限复制
					if (!file2.equals(new File(currentDirectory, copiedFile.getName())))
						this.copyFileUtil(file2, file);
				}
		} else {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				InputStream fin = new FileInputStream(src);
				in = new BufferedInputStream(fin);
				OutputStream fout = new FileOutputStream(file);
				out = new BufferedOutputStream(fout);
				// Copies in 8 KB chunks, writing only the len bytes each read returned; read
				// returns -1 at end of stream, which ends the loop.
				byte[] b = new byte[8 * 1024];
				int len = in.read(b);
				while (len != -1) {
					out.write(b, 0, len);
					len = in.read(b);
				}
			} catch (Exception e) {
				// A failure on one file shows a toast and returns, and the recursion goes on with
				// that file's siblings.
				Toast.makeText(ManagerActivity.this, "由于权限不足，文件夹移动失败!",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} finally {
				// Closing the buffered output flushes its last partial chunk, so without this step
				// the tail of the copied file would be lost.
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
