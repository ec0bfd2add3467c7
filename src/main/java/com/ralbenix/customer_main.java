/*
 * Lists customers from the local "customers" table in a ListView and lets the user search, pick,
 * open, add, delete or wipe them. The "select_flag" extra on the launching intent decides which
 * list builder runs. set_listitem returns the tapped customer's fields to the caller as the
 * activity result, while set_listitem_noselect opens edit_customer for the tapped row. Both
 * builders filter with a LIKE clause over every column, read each column through its own
 * loadData_name query, and map the rows into a SimpleAdapter. A long press stores the row id in
 * DBID before the context menu is built, so the menu captions and onContextItemSelected act on
 * that row.
 */
package com.ralbenix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class customer_main extends Activity {
	/**
	 * Item_id of the row last long-pressed, or last tapped in browse mode; the context menu
	 * captions and the edit and delete actions all read it.
	 */
	String DBID = null;
	/**
	 * Only get_maxId writes this field; Max_record uses a local variable of the same name instead.
	 */
	int maxId = 1;
	/**
	 * True when launched to pick a customer; every refresh path checks it to choose set_listitem
	 * over set_listitem_noselect.
	 */
	boolean select_flag=false; 
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_main);

		Button searchButtoncm = (Button) findViewById(R.id.searchButtoncm);
		Button addnewButtoncm = (Button) findViewById(R.id.addnewcm);
		final EditText EditText1 = (EditText) findViewById(R.id.EditTextcm1);

		// Without extras, select_flag stays false and the screen runs in browse mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			select_flag = extras.getBoolean("select_flag");
		}

		if (select_flag){
			set_listitem(null);
			}
		else set_listitem_noselect(null);
			
		searchButtoncm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					String search_string = EditText1.getText().toString();
					if (select_flag)
						set_listitem(search_string);
					else
						set_listitem_noselect(search_string);

				} catch (Exception e) {
					// The error message is shown in the search box itself, replacing what was
					// typed.
					EditText1.setText("searchButtoncm() erros"+ e.getMessage());
				}
			}
		});

		addnewButtoncm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// isnew true asks edit_customer to create a record under idx rather than load one.
				boolean isnew = true;
				try {
					// Max_record gives one more than the largest stored id, so ids 1 to 7 give
					// "8". On an exception it returns text starting with "error=", which is passed
					// on as idx unchanged.
					String idx = Max_record();
					Intent intent = new Intent();
					intent.setClass(customer_main.this, edit_customer.class);
					intent.putExtra("idx", idx);
					intent.putExtra("isnew", isnew);
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * Pick-mode list: each row's map keeps every field so that a tap can hand them all back to the
	 * caller.
	 */
	private void set_listitem(String search_string) {

		final ListView listView1 = (ListView) findViewById(R.id.ListViewcm1);
		// Column names for the search clause. The indices later passed to loadData_name follow the
		// column order of the table that delallBtn creates (id 0, cust_id 1, … contact_person 8).
		// "notes" is searched but never shown.
		String[] fields_id = { "id", "cust_id", "postal_code", "address", "city", "province", "contact_no", "email", "contact_person", "notes" };
		String[] listview_menu = getResources().getStringArray(R.array.cust_listview_menu);
		listView1.setCacheColorHint(Color.TRANSPARENT);
		try {

			String where_clause = null;
			// A null or empty search leaves the clause null, which lists every customer.
			if (search_string == null || search_string.length() == 0) {
				where_clause = null;
			} else {
				// Escape quotes for the SQL literal
				search_string = search_string.replace("'", "''");
				// Example: searching ab gives "id like '%ab%' or cust_id like '%ab%' or … or notes
				// like '%ab%'", so a row matches if any column contains the text. SQLite LIKE
				// ignores ASCII case.
				where_clause = fields_id[0] + " like '%" + search_string + "%'";
				for (int i = 1; i < fields_id.length; i++) {
					where_clause += " or " + fields_id[i] + " like '%"	+ search_string + "%'";
				}
			}

			// Each call runs its own query with the same clause and the same cust_id ordering, so
			// index i refers to the same customer in every array.
			final String[] ids = loadData_name(where_clause, 0);
			final String[] cust_ids = loadData_name(where_clause, 1);
			final String[] postal_codes = loadData_name(where_clause, 2);
			final String[] addresses = loadData_name(where_clause, 3);
			final String[] cities = loadData_name(where_clause, 4);
			final String[] provinces = loadData_name(where_clause, 5);
			final String[] contact_nos = loadData_name(where_clause, 6);
			final String[] emails = loadData_name(where_clause, 7);
			final String[] contact_persons = loadData_name(where_clause, 8);
	
			// The row count comes from the ids array; the other arrays come from identical queries
			// and have the same length.
			final int DBR = ids.length;
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < DBR; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImageicon", R.drawable.customericon);
				map.put("ItemImage", R.drawable.a1);
				map.put("Item_id", ids[i]);
				map.put("ItemTitle", cust_ids[i]);
				map.put("Item_postal_code", postal_codes[i]);
				map.put("Item_address", addresses[i]);
				map.put("Item_city", cities[i]);
				map.put("Item_province", provinces[i]);
				map.put("ItemText", "Tel: " + contact_nos[i]);
				map.put("Item_email", emails[i]);
				map.put("Item_person", contact_persons[i]);

				// A missing address counts as empty; the other missing parts are skipped along with
				// their comma. For example, address "1 Elm", city "Oak", no province and postal "X9"
				// give "Addr: 1 Elm,Oak,X9".
				String full_address=addresses[i]!=null ? addresses[i] : "";
				if (cities[i]!=null) full_address+=","+cities[i];
				if (provinces[i]!=null) full_address+=","+provinces[i];
				if (postal_codes[i]!=null) full_address+=","+postal_codes[i];					
				map.put("ItemText1", "Addr: " + full_address);

				listItem.add(map);
			}
			// listview_c draws only these five keys. The other map entries are carried along for
			// the click handler.
			String[] listtext = { "ItemImageicon", "ItemImage", "ItemTitle", "ItemText","ItemText1" };
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.listview_c, listtext,new int[] { R.id.ItemImageicon, R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemText1 });

			listView1.setAdapter(listItemAdapter);
			
			
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// SimpleAdapter returns the row's own HashMap, so the values put in above are
					// read back here. The display prefixes are stripped to recover the raw values,
					// so "Tel: 555" gives "555".
					HashMap<String, String> map = (HashMap<String, String>) listView1.getItemAtPosition(arg2);
					String cust_id = map.get("Item_id");
					String cust_name = map.get("ItemTitle");
					String cust_phone = map.get("ItemText").replaceFirst("Tel: ", "");
					String cust_addr = map.get("ItemText1").replaceFirst("Addr: ", "");
					
					String cust_postal_code = map.get("Item_postal_code");
					String cust_city = map.get("Item_city");
					String cust_province = map.get("Item_province");
					String cust_person = map.get("Item_person");	
					String cust_email = map.get("Item_email");
					Intent resultIntent = new Intent();

					resultIntent.putExtra("customer_id", cust_id);
					resultIntent.putExtra("customer_name", cust_name);
					resultIntent.putExtra("customer_phone", cust_phone);
					resultIntent.putExtra("customer_address", cust_addr);
					resultIntent.putExtra("customer_postal_code", cust_postal_code);
					resultIntent.putExtra("customer_city", cust_city);
					resultIntent.putExtra("customer_province", cust_province);
					resultIntent.putExtra("customer_person", cust_person);	
					resultIntent.putExtra("customer_email", cust_email);					
					// The extras go back to the activity that started this one for a result, and
					// finish returns control there.
					setResult(RESULT_OK, resultIntent);
					finish();
				}

			});

			listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					HashMap<String, String> map = (HashMap<String, String>) listView1.getItemAtPosition(arg2);
					DBID = map.get("Item_id");
					// Returning false leaves the long press unhandled, so the context menu still
					// opens, now with DBID set.
					return false;
				}

			});

			listView1.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						// Add Context-Menu items
						menu.add(0, 0, 0, listview_menu[0] + DBID);
						// Item ids 0, 1 and 2 match the cases in onContextItemSelected; the first
						// two captions end with the selected row id.
						menu.add(0, 1, 0, listview_menu[1] + DBID);
						menu.add(0, 2, 0, listview_menu[2]);

					}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Browse-mode list: same query and row layout as set_listitem, but emails are not loaded and a
	 * tap opens the editor instead of returning a result.
	 */
	private void set_listitem_noselect(String search_string) {

		final ListView listView1 = (ListView) findViewById(R.id.ListViewcm1);
		String[] fields_id = { "id", "cust_id", "postal_code", "address", "city", "province", "contact_no", "email", "contact_person", "notes" };
		String[] listview_menu = getResources().getStringArray(R.array.cust_listview_menu);
		listView1.setCacheColorHint(Color.TRANSPARENT);
		try {

			String where_clause = null;
			if (search_string == null || search_string.length() == 0) {
				where_clause = null;
			} else {
				// Escape quotes for the SQL literal
				search_string = search_string.replace("'", "''");
				where_clause = fields_id[0] + " like '%" + search_string + "%'";
				for (int i = 1; i < fields_id.length; i++) {
					where_clause += " or " + fields_id[i] + " like '%"	+ search_string + "%'";
				}
			}

			final String[] ids = loadData_name(where_clause, 0);
			final String[] cust_ids = loadData_name(where_clause, 1);
			final String[] postal_codes = loadData_name(where_clause, 2);
			final String[] addresses = loadData_name(where_clause, 3);
			final String[] cities = loadData_name(where_clause, 4);
			final String[] provinces = loadData_name(where_clause, 5);
			final String[] contact_nos = loadData_name(where_clause, 6);
			// Index 7 (email) is skipped; index 8 is contact_person.
			final String[] contact_persons = loadData_name(where_clause, 8);
	
			final int DBR = ids.length;
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < DBR; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImageicon", R.drawable.customericon);
				map.put("ItemImage", R.drawable.a1);
				map.put("ItemTitle", cust_ids[i]);
				map.put("ItemText", "Tel: " + contact_nos[i]);
				map.put("Item_id", ids[i]);
				map.put("Item_address", addresses[i]);
				map.put("Item_postal_code", postal_codes[i]);
				map.put("Item_city", cities[i]);
				map.put("Item_province", provinces[i]);
				map.put("Item_person", contact_persons[i]);	
					
				String full_address=addresses[i]!=null ? addresses[i] : "";
				if (cities[i]!=null) full_address+=","+cities[i];
				if (provinces[i]!=null) full_address+=","+provinces[i];
				if (postal_codes[i]!=null) full_address+=","+postal_codes[i];
				map.put("ItemText1", "Addr: " + full_address);
	
				listItem.add(map);
			}
			String[] listtext = { "ItemImageicon", "ItemImage", "ItemTitle", "ItemText" ,"ItemText1"};
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.listview_c, listtext,	new int[] { R.id.ItemImageicon, R.id.ItemImage,	R.id.ItemTitle, R.id.ItemText, R.id.ItemText1 });
	
			listView1.setAdapter(listItemAdapter);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
	
					HashMap<String, String> map = (HashMap<String, String>) listView1.getItemAtPosition(arg2);
					// Sets DBID and opens edit_customer with isnew false so the existing record
					// with that id is edited.
					DBID = map.get("Item_id");
					boolean isnew = false;
					Intent intent = new Intent();
					intent.setClass(customer_main.this, edit_customer.class);
					intent.putExtra("idx", DBID);
					intent.putExtra("isnew", isnew);
					startActivity(intent);
				}
	
			});
	
			listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
	
					HashMap<String, String> map = (HashMap<String, String>) listView1.getItemAtPosition(arg2);
					DBID = map.get("Item_id");
					return false;
				}
	
			});
	
			listView1.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
	
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// Add Context-Menu items
						menu.add(0, 0, 0, listview_menu[0] + DBID);
						menu.add(0, 1, 0, listview_menu[1] + DBID);
						menu.add(0, 2, 0, listview_menu[2]);
	
					}
					
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Runs after onCreate and again each time the screen returns to the foreground, so changes
	 * made in edit_customer are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();

		populateList();
	}

	/**
	 * Rebuilds the list from the text currently in the search box, so an active filter survives a
	 * trip to the editor.
	 */
	private void populateList() {
		try {
			final EditText EditText1 = (EditText) findViewById(R.id.EditTextcm1);
			String search_string = EditText1.getText().toString();

			if (select_flag)
				set_listitem(search_string);
			else
				set_listitem_noselect(search_string);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Case numbers are the item ids given in the context menu listeners; all of them act on
		// DBID as set by the last long press.
		switch (item.getItemId()) {
		case 0:
			boolean isnew = false;

			Intent intent = new Intent();
			intent.setClass(customer_main.this, edit_customer.class);
			intent.putExtra("idx", DBID);
			intent.putExtra("isnew", isnew);
			startActivity(intent);

			break;
		case 1:
			// After the delete, the list is rebuilt with the current search text so the removed
			// row disappears.
			del_record(DBID);
			EditText EditText1 = (EditText) findViewById(R.id.EditTextcm1);
			String search_string = EditText1.getText().toString();

			if (select_flag)
				set_listitem(search_string);
			else
				set_listitem_noselect(search_string);

			break;
		case 2:
			// Wipes every customer, then refreshes; the list comes back empty.
			delallBtn();
			populateList();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Deletes the rows whose id equals the given value, which is placed straight into the clause,
	 * so "7" gives "id=7".
	 */
	public void del_record(String id) {

		// Every database method here builds its own helper, passes the current configuration to
		// setconfig, and closes the database before returning.
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		String where_clause = "id=" + id;
		db.delete("customers", where_clause, null);
		db.close();

	}

	/**
	 * Removes every customer by dropping and recreating the table. In the new table cust_id is the
	 * primary key, id is a plain integer, and distance defaults to 0.
	 */
	public void delallBtn() {
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String strSql = "DROP TABLE IF EXISTS customers";
		db.execSQL(strSql);
		strSql = "CREATE TABLE customers(id INTEGER,cust_id TEXT PRIMARY KEY,postal_code TEXT,address TEXT,city TEXT,province TEXT,contact_no TEXT,email TEXT,contact_person TEXT,notes TEXT,distance INTEGER DEFAULT 0);";
		db.execSQL(strSql);
		db.close();
	}

	/**
	 * Returns one column from every matching row, ordered by cust_id; colu is the column's
	 * position in "select *". A null clause matches all rows, and a NULL value comes back as null.
	 */
	public String[] loadData_name(String where_clause, int colu) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] col = { "*" };
		Cursor cur = db.query("customers", col, where_clause,null, null, null, "cust_id");
		int n = cur.getCount();
		String[] data = new String[n];
		// On an empty result isAfterLast is already true, so the loop is skipped and an empty
		// array is returned.
		cur.moveToFirst();
		int k = 0;
		while (cur.isAfterLast() == false) {
			data[k] = cur.getString(colu);
			k++;
			cur.moveToNext();
		}
		cur.close();
		db.close();

		return data;

	}

	/**
	 * Overload with no filter and only three selected columns, so colu indexes cust_id 0,
	 * contact_no 1 and address 2.
	 */
	public String[] loadData_name(int colu) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] col = { "cust_id", "contact_no", "address" };
		Cursor cur = db.query("customers", col, null, null,
				null, null, "cust_id");
		int n = cur.getCount();
		String[] data = new String[n];
		cur.moveToFirst();
		int k = 0;
		while (cur.isAfterLast() == false) {
			data[k] = cur.getString(colu);
			k++;
			cur.moveToNext();

		}
		cur.close();
		db.close();

		return data;

	}

	/**
	 * Returns max(id) over customers plus one as text. On an empty table max gives NULL, which the
	 * Android cursor's getInt reads as 0, so the result is "1".
	 */
	public String Max_record() {
		try {
			DatabaseHelper mOpenHelper = new DatabaseHelper(this);
			Configuration config = getBaseContext().getResources().getConfiguration();
			mOpenHelper.setconfig(config);
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			String strSql = "select max(id) AS maxId from customers";
			Cursor cur = db.rawQuery(strSql, null);
			cur.moveToFirst();
			int maxId = cur.getInt(cur.getColumnIndex("maxId"));
			maxId++;
			cur.close();
			db.close();
			return Integer.toString(maxId);
		} catch (Exception e) {
			return "error=" + e.getMessage();
		}
	}

	/**
	 * Reads max(id) from the orders table, stores it in the maxId field and returns it as text
	 * without adding one; on an exception it returns the exception message.
	 */
	public String get_maxId() {
		try {
			DatabaseHelper mOpenHelper = new DatabaseHelper(this);
			Configuration config = getBaseContext().getResources().getConfiguration();
			mOpenHelper.setconfig(config);
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			String strSql = "select max(id) AS maxId from orders";
			Cursor cur = db.rawQuery(strSql, null);
			cur.moveToFirst();
			maxId = cur.getInt(cur.getColumnIndex("maxId"));
			cur.close();
			db.close();
			return Integer.toString(maxId);
		} catch (Exception e) {
			return e.getMessage();
		}

	}

}
