/*
 * Drives the file manager activity under Robolectric against a fresh temporary folder, the way a
 * user would, and checks both the list it shows and the files left on disk. Every action goes
 * through one of the helpers: rows reads entry names straight from the list adapter, tap and
 * walkTo click list rows, longPress opens the per-entry chooser and picks an item by its label,
 * menu fires an options item by id, and type fills a field in the newest dialog and confirms it.
 * Each helper idles the main looper afterwards, so work the activity posts has run before the test
 * asserts. Lock passwords are read back from the activity's own preferences.
 */
package com.belrinia.share.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrinia.share.fm.entity.FileEntity;
import com.belrinia.share.fm.view.ItemShowView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {

	/**
	 * Gives each test its own empty folder, which JUnit deletes afterwards, so no test sees files
	 * left by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ManagerActivity activity;
	private File dir;

	@Before
	public void setUp() throws IOException {
		// Canonical form strips relative and symlinked parts, so walkTo can tap real entries from
		// the root and reach a path equal to what getCurrentDirectory reports.
		dir = tmp.getRoot().getCanonicalFile();
		// setup() runs create, start and resume, so the list already holds the root entries when a
		// test begins.
		activity = Robolectric.buildActivity(ManagerActivity.class).setup().get();
	}

	/**
	 * Names come back in adapter order, including the refresh and parent pseudo entries.
	 */
	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((FileEntity) adapter.getItem(i)).getName());
		return names;
	}

	private int row(String name) {
		int position = rows().indexOf(name);
		// Putting the current rows in the message shows what was listed when a name is missing.
		assertTrue(name + " in " + rows(), position >= 0);
		return position;
	}

	private int icon(String name) {
		Drawable icon = ((FileEntity) activity.getListAdapter().getItem(row(name))).getIcon();
		// Gives the resource id the icon drawable was built from, so icons can be compared with
		// R.drawable constants.
		return shadowOf(icon).getCreatedFromResId();
	}

	private void tap(String name) {
		shadowOf(activity.getListView()).performItemClick(row(name));
		ShadowLooper.idleMainLooper();
	}

	// taps from "/" down to the given folder
	private void walkTo(File folder) {
		// Dropping the leading slash keeps split from producing an empty first part, so "/tmp/x"
		// taps "tmp" and then "x". Each part must be listed and unlocked at the time of its tap.
		for (String part : folder.getPath().substring(1).split("/"))
			tap(part);
		assertEquals(folder, activity.getCurrentDirectory());
	}

	private void longPress(String name, String choice) {
		int position = row(name);
		// Calls the handler directly with a null view, passing the row position as both position
		// and id.
		activity.onItemLongClick(activity.getListView(), null, position, position);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Finds the chooser entry by its label, so tests name actions rather than indexes.
		int item = Arrays.asList(shadowOf(chooser).getItems()).indexOf(choice);
		assertTrue(choice, item >= 0);
		shadowOf(chooser).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private void menu(int id) {
		// The item carries only an id, so the activity must choose its action by id alone.
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		ShadowLooper.idleMainLooper();
	}

	private void confirm(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	// types into the latest dialog's field and presses 确定
	private void type(int field, String text) {
		// Only the newest dialog is used, so this must follow right after the action that opens
		// the input dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		confirm(dialog);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private File file(File parent, String name, String text) throws IOException {
		File file = new File(parent, name);
		// Overwrites any existing file of that name.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private File folder(File parent, String name) {
		File folder = new File(parent, name);
		// mkdirs returns false when the folder already exists, so a duplicate name fails the test
		// here.
		assertTrue(folder.mkdirs());
		return folder;
	}

	private String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private String password(File folder) {
		// Lock passwords are stored under the folder's absolute path; null means the folder is
		// unlocked.
		return activity.getPreferences(Context.MODE_PRIVATE).getString(folder.getPath(), null);
	}

	@Test
	public void startsAtRootAndShowsEachKindWithItsIcon() throws IOException {
		assertEquals("/", activity.getTitle().toString());
		assertEquals(".(刷新)", rows().get(0));
		assertFalse(rows().contains("..(上一级目录)"));
		// Comparing against a sorted copy shows the root listing is already in plain name order.
		List<String> sorted = new ArrayList<String>(rows());
		Collections.sort(sorted);
		assertEquals(sorted, rows());

		folder(dir, "sub");
		for (String name : new String[] { "f.txt", "e.html", "d.mp4", "c.zip", "b.png", "a.mp3" })
			file(dir, name, name);
		walkTo(dir);
		assertEquals(dir.getPath(), activity.getTitle().toString());
		// Order is plain string order, not folders first: "." sorts before letters, and "sub"
		// comes after "f.txt" because 's' follows 'f'.
		assertEquals(Arrays.asList(".(刷新)", "..(上一级目录)", "a.mp3", "b.png", "c.zip",
				"d.mp4", "e.html", "f.txt", "sub"), rows());
		// The two pseudo entries use the folder icon.
		assertEquals(R.drawable.folder, icon(".(刷新)"));
		assertEquals(R.drawable.folder, icon("..(上一级目录)"));
		assertEquals(R.drawable.audio, icon("a.mp3"));
		assertEquals(R.drawable.image, icon("b.png"));
		assertEquals(R.drawable.packed, icon("c.zip"));
		assertEquals(R.drawable.video, icon("d.mp4"));
		assertEquals(R.drawable.webtext, icon("e.html"));
		assertEquals(R.drawable.text, icon("f.txt"));
		assertEquals(R.drawable.folder, icon("sub"));
	}

	@Test
	public void tapEntersFolderAndRefreshListsItAgain() throws IOException {
		File sub = folder(dir, "sub");
		walkTo(dir);
		tap("sub");
		assertEquals(sub, activity.getCurrentDirectory());
		// An empty folder lists only the two pseudo entries.
		assertEquals(Arrays.asList(".(刷新)", "..(上一级目录)"), rows());
		file(sub, "new.txt", "");
		// Refresh reads the disk again, so the file created after entering the folder appears.
		tap(".(刷新)");
		assertEquals(Arrays.asList(".(刷新)", "..(上一级目录)", "new.txt"), rows());
	}

	@Test
	public void goingUpSelectsTheFolderJustLeft() throws IOException {
		File sub = folder(dir, "sub");
		folder(sub, "inner");
		file(dir, "a.txt", "");
		walkTo(dir);
		int subRow = row("sub");
		tap("sub");
		tap("..(上一级目录)");
		assertEquals(dir, activity.getCurrentDirectory());
		// The directory listing is unchanged, so the folder just left is at the same index as
		// before and gets selected.
		assertEquals(subRow, activity.getListView().getSelectedItemPosition());

		tap("sub");
		longPress("inner", "复制");
		// The back key goes up one level just like the parent entry, even after a copy has been
		// chosen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertEquals(dir, activity.getCurrentDirectory());
		assertEquals(subRow, activity.getListView().getSelectedItemPosition());

		tap("sub");
		tap("inner");
		// Menu id 4 goes up from inner to sub and selects inner; id 3 jumps straight to the root.
		menu(4);
		assertEquals(sub, activity.getCurrentDirectory());
		assertEquals(row("inner"), activity.getListView().getSelectedItemPosition());
		menu(3);
		assertEquals(new File("/"), activity.getCurrentDirectory());
		assertEquals("/", activity.getTitle().toString());
	}

	@Test
	public void tapOnFileOpensItByType() throws IOException {
		// Each extension is paired with the MIME type the view intent should carry.
		String[][] kinds = { { "a.jpg", "image/*" }, { "b.mp3", "audio/*" }, { "c.3gp", "video/*" },
				{ "d.apk", "application/*" }, { "e.log", "text/*" } };
		for (String[] kind : kinds)
			file(dir, kind[0], "");
		walkTo(dir);
		for (String[] kind : kinds) {
			tap(kind[0]);
			// getNextStartedActivity removes the intent it returns, so each tap is checked against
			// its own intent.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.fromFile(new File(dir, kind[0])), intent.getData());
			assertEquals(kind[1], intent.getType());
		}
		// With activity checking on and nothing registered to handle the intent, starting it
		// fails, and the activity must then show the no-program toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap("e.log");
		assertEquals("没有可以打开该文件的程序!", toast());
	}

	@Test
	public void newFolderIsMadeAndBadNamesAreRefused() {
		walkTo(dir);
		menu(0);
		// Menu id 0 asks for a new folder name in field EditText02.
		type(R.id.EditText02, "made");
		assertTrue(new File(dir, "made").isDirectory());
		assertTrue(rows().contains("made"));
		menu(0);
		type(R.id.EditText02, "");
		// An empty name is refused before anything is created.
		assertEquals("您输入的文件名不合法！", toast());
		menu(0);
		type(R.id.EditText02, "made");
		assertEquals("该文件名已存在,文件名冲突!", toast());
	}

	@Test
	public void clearDeletesEachEntryOnceConfirmed() throws IOException {
		file(folder(dir, "sub"), "x.txt", "x");
		file(dir, "a.txt", "a");
		walkTo(dir);
		// Menu id 1 clears the current folder: a warning first, then one delete dialog per entry.
		menu(1);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf((AlertDialog) warning).getTitle().toString());
		confirm(warning);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		int deletes = 0;
		// Starting just after the warning takes only the dialogs the clear itself opened; here
		// that is sub and a.txt, so two.
		for (Dialog dialog : shown.subList(shown.indexOf(warning) + 1, shown.size())) {
			assertEquals("删除文件", shadowOf((AlertDialog) dialog).getTitle().toString());
			confirm(dialog);
			deletes++;
		}
		assertEquals(2, deletes);
		assertEquals(0, dir.list().length);
		assertEquals(Arrays.asList(".(刷新)", "..(上一级目录)"), rows());
	}

	@Test
	public void copyCutAndPaste() throws IOException {
		File sub = folder(dir, "sub");
		File target = folder(dir, "target");
		file(folder(sub, "deep"), "x.txt", "deep x");
		file(dir, "a.txt", "aaa");
		file(dir, "b.txt", "bbb");
		walkTo(dir);
		menu(2);
		// Paste with nothing chosen only shows a toast.
		assertEquals("没有指定要复制或剪切的文件!", toast());

		longPress("a.txt", "复制");
		menu(2);
		// Pasting into the folder that already holds a.txt is refused.
		assertEquals("该目录下存在同名文件，复制失败!", toast());
		tap("target");
		menu(2);
		// A copy leaves the source in place, and the listing of the target already shows the new
		// entry.
		assertEquals("aaa", read(new File(target, "a.txt")));
		assertEquals("aaa", read(new File(dir, "a.txt")));
		assertTrue(rows().contains("a.txt"));

		tap("..(上一级目录)");
		longPress("sub", "复制");
		tap("target");
		menu(2);
		// Copying a folder copies everything below it.
		assertEquals("deep x", read(new File(target, "sub/deep/x.txt")));
		assertTrue(new File(sub, "deep/x.txt").exists());

		// pasted into itself or into a folder of its own, the copy holds the folder once
		tap("..(上一级目录)");
		tap("sub");
		// Pasting sub into sub gives sub/sub/deep and nothing deeper.
		menu(2);
		assertEquals("deep x", read(new File(sub, "sub/deep/x.txt")));
		assertFalse(new File(sub, "sub/sub").exists());
		tap("deep");
		menu(2);
		// Pasting into sub/deep likewise nests sub only once.
		assertEquals("deep x", read(new File(sub, "deep/sub/deep/x.txt")));
		assertFalse(new File(sub, "deep/sub/deep/sub").exists());
		tap("..(上一级目录)");

		tap("..(上一级目录)");
		longPress("b.txt", "剪切");
		tap("target");
		menu(2);
		assertEquals("文件移动成功!", toast());
		assertEquals("bbb", read(new File(target, "b.txt")));
		assertFalse(new File(dir, "b.txt").exists());
		// After the move the current folder is target, so the rows list target's contents.
		assertTrue(rows().contains("b.txt"));

		tap("..(上一级目录)");
		longPress("a.txt", "剪切");
		tap("target");
		menu(2);
		// target already holds the a.txt copied earlier, so the move is refused and the source
		// stays.
		assertEquals("该目录下存在同名文件，移动失败!", toast());
		assertTrue(new File(dir, "a.txt").exists());
	}

	@Test
	public void renameRefusesANameThatExistsAndAnEmptyName() throws IOException {
		file(dir, "a.txt", "aaa");
		file(dir, "b.txt", "");
		walkTo(dir);
		longPress("a.txt", "重命名");
		// Rename reads the new name from field EditText01.
		type(R.id.EditText01, "c.txt");
		assertEquals("重新命名成功", toast());
		assertEquals("aaa", read(new File(dir, "c.txt")));
		assertFalse(rows().contains("a.txt"));
		assertTrue(rows().contains("c.txt"));

		longPress("c.txt", "重命名");
		type(R.id.EditText01, "b.txt");
		assertEquals("该文件名已存在，重新命名失败", toast());
		longPress("c.txt", "重命名");
		type(R.id.EditText01, "");
		assertEquals("命名不正确", toast());
		assertTrue(new File(dir, "c.txt").exists());
	}

	@Test
	public void deleteRemovesAFileAndAFolderWithAllItHolds() throws IOException {
		file(folder(folder(dir, "sub"), "deep"), "x.txt", "");
		file(dir, "a.txt", "");
		walkTo(dir);
		longPress("a.txt", "删除");
		// Each delete asks once for confirmation; the folder goes with everything inside it.
		confirm(ShadowDialog.getLatestDialog());
		longPress("sub", "删除");
		confirm(ShadowDialog.getLatestDialog());
		assertEquals("删除成功", toast());
		assertEquals(0, dir.list().length);
		assertEquals(Arrays.asList(".(刷新)", "..(上一级目录)"), rows());
	}

	@Test
	public void lockOpenAndUnlockAFolder() throws IOException {
		File sub = folder(dir, "sub");
		walkTo(dir);
		longPress("sub", "加锁");
		// Lock, open and unlock all read the password from field EditText03; an empty password
		// stores nothing.
		type(R.id.EditText03, "");
		assertEquals("加锁失败,密码不合法!", toast());
		assertNull(password(sub));
		longPress("sub", "加锁");
		type(R.id.EditText03, "secret");
		assertEquals("secret", password(sub));
		assertEquals(R.drawable.locked, icon("sub"));

		for (String refused : new String[] { "重命名", "删除", "复制", "剪切" }) {
			// Resetting makes toast() return this press's toast, not the one from the previous
			// loop pass.
			ShadowToast.reset();
			longPress("sub", refused);
			assertEquals("文件夹已锁，操作被禁止", toast());
		}
		assertTrue(sub.isDirectory());

		tap("sub");
		// Tapping a locked folder asks for its password; a wrong one leaves the current folder
		// unchanged.
		type(R.id.EditText03, "wrong");
		assertEquals("密码不正确!", toast());
		assertEquals(dir, activity.getCurrentDirectory());
		tap("sub");
		type(R.id.EditText03, "secret");
		assertEquals(sub, activity.getCurrentDirectory());

		tap("..(上一级目录)");
		longPress("sub", "解锁");
		// A wrong password on unlock keeps the stored one.
		type(R.id.EditText03, "wrong");
		assertEquals("密码不正确!", toast());
		assertEquals("secret", password(sub));
		longPress("sub", "解锁");
		type(R.id.EditText03, "secret");
		// A correct unlock removes the stored key, and the folder icon returns.
		assertNull(password(sub));
		assertEquals(R.drawable.folder, icon("sub"));
	}

	@Test
	public void aboutShowsItsDialogFromTheSixItemMenu() {
		RoboMenu options = new RoboMenu();
		activity.onCreateOptionsMenu(options);
		// The menu has six items with ids 0 to 5, and id 5 is the about item.
		assertEquals(6, options.size());
		assertEquals("关于", options.findItem(5).getTitle().toString());
		menu(5);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("关于", about.getTitle().toString());
		assertTrue(about.getMessage().toString().contains("感谢您使用本软件"));
	}

	@Test
	public void recycledRowShowsTheNewRowsNameAndIcon() throws IOException {
		file(dir, "a.mp3", "");
		walkTo(dir);
		ListAdapter adapter = activity.getListAdapter();
		ItemShowView view = (ItemShowView) adapter.getView(0, null, activity.getListView());
		int position = row("a.mp3");
		// Passing the same view back as convertView must reuse it, rebinding the image in child 0
		// and the text in child 1.
		assertSame(view, adapter.getView(position, view, activity.getListView()));
		assertEquals("a.mp3", ((TextView) view.getChildAt(1)).getText().toString());
		assertEquals(R.drawable.audio,
				shadowOf(((ImageView) view.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void longPressByTouchShowsTheChooserAndOpensNothing() throws IOException {
		file(dir, "a.txt", "");
		walkTo(dir);
		View row = activity.getListView().getChildAt(row("a.txt"));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			activity.getListView().dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, row.getLeft() + 10, row.getTop() + 10, 0));
			// Advancing two seconds after each event outlasts the long-press timeout, so the press
			// counts as long; the chooser appears and no tap opens the file.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
		assertEquals("请选择要进行的操作",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
