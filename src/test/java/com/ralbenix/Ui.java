package com.ralbenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: from the launcher, by buttons, menus and list rows. */
class Ui {
	static SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	static void order(int id, String cust, String start, String end, int km_start, int km_end) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("cust_id", cust);
		v.put("time_start", start);
		v.put("time_end", end);
		v.put("mileage_start", km_start);
		v.put("mileage_end", km_end);
		v.put("addr_start", "1 Main St");
		v.put("addr_end", "2 Oak Ave, Burnaby");
		v.put("details", "fixed pump");
		v.put("notes", "");
		v.put("cust_phone", "555-1234");
		db().insert("orders", null, v);
	}

	/** The databases of the process that are still open. */
	@SuppressWarnings("unchecked")
	static int open_databases() throws Exception {
		java.lang.reflect.Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		active.setAccessible(true);
		int n = 0;
		for (SQLiteDatabase db : (java.util.List<SQLiteDatabase>) active.invoke(null))
			if (db.isOpen()) n++;
		return n;
	}

	static String value(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		return c.moveToFirst() ? c.getString(0) : null;
	}

	/** The manifest's launcher activity, started as Android starts it. */
	static ralbenix launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ralbenix");
		return Robolectric.buildActivity(ralbenix.class, launch).setup().get();
	}

	/** Starts the activity that from asked for last, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result that to finished with back to from, which started it for a result. */
	static void returns(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	/** Long-presses a row, then picks an item of the context menu that opens. */
	static void context_menu(ListView list, int row, int item) {
		list.getChildAt(row).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(menu).performItemClick(item);
	}

	static void menu(Activity a, int item) {
		shadowOf(a).clickMenuItem(item);
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
