/*
 * Edits one work order and connects the order list, the customer picker, the signature screen and
 * the PDF writer. onCreate reads the company row first, so a new order can prefill the
 * from-address and the employee; an existing order is loaded by set_text; then the times and
 * mileage are shown. Each button in the list goes through on_button inside one listener. The
 * Calendar fields and the view contents are the shared state: order_values reads them both for
 * saving and for the PDF. After a signature, set_text reads the row again so the lock is applied.
 */
package com.ralbenix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Edits the orders row whose id is the idx extra: customer, service time, addresses, mileage,
 * details, notes and print name. From here an order is signed (showSign), viewed as a PDF
 * (viewdoc) and sent. Once signed, every input but the notes is locked.
 */
public class editorder extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the two kinds
	 * of return apart.
	 */
	static final int SELECT_CUSTOMER = 1;
	static final int SIGN = 2;

	/**
	 * Order row id kept as a string. It is the query argument and also the id written on insert;
	 * onCreate replaces it with the idx extra whenever extras are present.
	 */
	String idx = "0";
	boolean isnew = false;
	/**
	 * Set only by set_text, from the row's issign column. It decides whether the inputs are
	 * locked, and it is passed on to viewdoc.
	 */
	boolean issign = false;
	/**
	 * Holds the customer's cust_id value, which is the key used to look up email and distance in
	 * the customers table and is saved back as cust_id.
	 */
	String cust_name = "";
	/**
	 * Stays null until a customer is known; while it is null, send_pdf sets no recipient.
	 */
	String cust_email = null;
	/**
	 * Read from the row. It is shown after the sign-date label and passed to the PDF.
	 */
	String sign_datetime = null;
	// From the company row id=1
	String employee = "";
	String company_name = "";
	String company_phone = "";
	String company_addr = "";
	/**
	 * True when company column 11 is 1, and it picks the "km" or "miles" suffix; the default true
	 * remains if company row 1 is missing.
	 */
	boolean is_km = true;
	/**
	 * Start and end of the service, stored as "yyyy-MM-dd HH:mm" like DatabaseHelper.update_records
	 * writes them.
	 */
	final Calendar time_start = Calendar.getInstance();
	/**
	 * Both calendars start at the current time, so a new order, or a stored time that cannot be
	 * read, shows now; pick_date and pick_time change these objects in place.
	 */
	final Calendar time_end = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorder);

		// isnew is false whenever the extra is absent, so such an order is read from the table.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idx = extras.getString("idx");
			isnew = extras.getBoolean("isnew");
		}
		// Must run before the from-address is prefilled and before the employee is appended, since
		// both come from the company row; set_text may then replace employee with the order's own
		// value.
		load_company();
		MyInputFilter.setEditTextFilter((EditText) findViewById(R.id.editorder_et_details));
		MyInputFilter.setEditTextFilter((EditText) findViewById(R.id.editorder_et_notes));
		// A new order has no row yet, so only the from-address is prefilled, with the company
		// address.
		if (isnew)
			((EditText) findViewById(R.id.editorder_et_from_addr)).setText(company_addr);
		else
			set_text(idx);
		((TextView) findViewById(R.id.editorder_tv_workorder_id)).append(idx);
		((TextView) findViewById(R.id.editorder_tv_employee_id)).append(employee);
		// Runs after loading, so the shown times and total reflect the row; for a new order they
		// show the current time and an empty total.
		show_times();
		show_mileage();

		// One listener serves all the buttons; an exception thrown by any action ends as a long
		// toast with its message instead of escaping the click.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					on_button(v.getId());
				} catch (Exception e) {
					Toast.makeText(editorder.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		};
		// Each id here must exist in the layout, because the listener is set on the view that
		// findViewById returns.
		int[] buttons = { R.id.selectcustbtn, R.id.startdateButton, R.id.enddateButton, R.id.starttimeButton,
				R.id.endtimeButton, R.id.mileageBtn_by_fromto, R.id.mileageBtn_by_google, R.id.mileageBtn_view_googlemap,
				R.id.signButtoneo, R.id.saveButtoneo, R.id.cancelButtoneo, R.id.viewButtoneo, R.id.sendbtneo };
		for (int id : buttons)
			findViewById(id).setOnClickListener(listener);
	}

	/**
	 * Dispatches by view id; an id not listed does nothing.
	 */
	private void on_button(int id) {
		switch (id) {
		// Opens the customer list in select mode; the pick comes back in onActivityResult under
		// SELECT_CUSTOMER.
		case R.id.selectcustbtn:
			Intent select = new Intent(this, customer_main.class);
			select.putExtra("select_flag", true);
			startActivityForResult(select, SELECT_CUSTOMER);
			break;
		case R.id.startdateButton:
			pick_date(time_start);
			break;
		case R.id.enddateButton:
			pick_date(time_end);
			break;
		case R.id.starttimeButton:
			pick_time(time_start);
			break;
		case R.id.endtimeButton:
			pick_time(time_end);
			break;
		case R.id.mileageBtn_by_fromto:
			mileage_by_fromto();
			break;
		case R.id.mileageBtn_by_google:
			// Both addresses are URL-encoded, so spaces and commas survive; "1 Main St" comes back
			// as that same text from the saddr parameter.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?saddr="
					+ Uri.encode(text(R.id.editorder_et_from_addr)) + "&daddr=" + Uri.encode(text(R.id.editorder_et_to_addr)))));
			break;
		case R.id.mileageBtn_view_googlemap:
			// A geo:0,0 query makes a map app search for the to-address; "2 Oak Ave, Burnaby" is
			// sent as q=2%20Oak%20Ave%2C%20Burnaby.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(text(R.id.editorder_et_to_addr)))));
			break;
		case R.id.signButtoneo:
			// Saves first, so showSign, which gets only the id, finds a stored row; for a new
			// order this is the insert.
			save_content();
			Intent sign = new Intent(this, showSign.class);
			sign.putExtra("idx", idx);
			startActivityForResult(sign, SIGN);
			break;
		case R.id.saveButtoneo:
			save_content();
			break;
		case R.id.cancelButtoneo:
			finish();
			break;
		case R.id.viewButtoneo:
			// generate_pdf already shows a toast on failure, so a null result just skips the
			// viewer.
			String pdf = generate_pdf();
			if (pdf != null) {
				Intent view = new Intent(Intent.ACTION_VIEW);
				view.setDataAndType(Uri.fromFile(new File(pdf)), "application/pdf");
				startActivity(view);
			}
			break;
		case R.id.sendbtneo:
			send_pdf();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, leaves the form unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		// The picked customer's name, phone and address replace the form fields, and the address
		// becomes the to-address; if an extra is missing, its field ends up empty.
		if (requestCode == SELECT_CUSTOMER) {
			cust_name = data.getStringExtra("customer_name");
			cust_email = data.getStringExtra("customer_email");
			((TextView) findViewById(R.id.editorder_tv_customer_name)).setText(cust_name);
			((TextView) findViewById(R.id.editorder_tv_customer_tel)).setText(data.getStringExtra("customer_phone"));
			((EditText) findViewById(R.id.editorder_et_to_addr)).setText(data.getStringExtra("customer_address"));
		} else if (requestCode == SIGN && data.getBooleanExtra("issign", false)) {
			// Reloads the row showSign wrote, which shows the sign date and locks the order.
			set_text(idx);
		}
	}

	//==================Read the company row id=1=========================
	private void load_company() {
		// Only row id=1 is read; if it is absent, the fields keep their defaults.
		SQLiteDatabase db = open_db();
		Cursor cur = db.query("company", null, "id=?", new String[] { "1" }, null, null, null);
		// Positions follow the company table: 1 name, 2 phone, 3 employee_name, 4 address, 5 city,
		// 6 province, 7 postalcode, 11 is_km.
		if (cur.moveToFirst()) {
			company_name = cur.getString(1);
			company_phone = cur.getString(2);
			employee = cur.getString(3);
			// Worked example: "Metrotown", "Burnaby", "BC" and an empty postal code join to
			// "Metrotown,Burnaby,BC,".
			company_addr = join_address(cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7));
			// Compared as an int, so any value other than 1 means miles.
			is_km = cur.getInt(11) == 1;
		}
		cur.close();
		db.close();
	}

	//==================Read the order's row then fill into UI=========================
	private void set_text(String idx) {
		// Fills the form from the order row by column position, then sets the customer name, its
		// email and the lock state. It is called from onCreate and again after a signature.
		SQLiteDatabase db = open_db();
		Cursor cur = db.query("orders", null, "id=?", new String[] { idx }, null, null, null);
		// Positions follow the orders table: 1 cust_id, 2 time_start, 3 time_end, 4 mileage_start,
		// 5 mileage_end, 6 addr_start, 7 addr_end, 8 details, 10 issign, 11 notes, 12 cust_phone,
		// 13 sign_datetime, 14 employee, 15 print_name.
		if (cur.moveToFirst()) {
			cust_name = cur.getString(1);
			// A time that cannot be parsed leaves that calendar as it was (see set_time).
			set_time(time_start, cur.getString(2));
			set_time(time_end, cur.getString(3));
			((EditText) findViewById(R.id.editorder_et_start_km)).setText(cur.getString(4));
			((EditText) findViewById(R.id.editorder_et_end_km)).setText(cur.getString(5));
			((EditText) findViewById(R.id.editorder_et_from_addr)).setText(cur.getString(6));
			((EditText) findViewById(R.id.editorder_et_to_addr)).setText(cur.getString(7));
			((EditText) findViewById(R.id.editorder_et_details)).setText(cur.getString(8));
			// parseBoolean is true only for "true" in any letter case, so null, "false" or "1"
			// leave the order unlocked.
			issign = Boolean.parseBoolean(cur.getString(10));
			((EditText) findViewById(R.id.editorder_et_notes)).setText(cur.getString(11));
			((TextView) findViewById(R.id.editorder_tv_customer_tel)).setText(cur.getString(12));
			sign_datetime = cur.getString(13);
			// An order with no employee of its own keeps the company employee loaded earlier.
			if (cur.getString(14) != null)
				employee = cur.getString(14);
			((EditText) findViewById(R.id.editorder_et_print_name)).setText(cur.getString(15));
		}
		cur.close();
		db.close();
		((TextView) findViewById(R.id.editorder_tv_customer_name)).setText(cust_name);
		// The email is looked up on every load, so a changed customer email is picked up the next
		// time the order opens.
		cust_email = new DatabaseHelper(this).load_value("customers", "email", "cust_id", cust_name);
		// On a signed order only notes, save, cancel, view, send and the two map buttons stay
		// enabled, so notes can still be changed and saved.
		if (issign) {
			((TextView) findViewById(R.id.editorder_tv_sign_date)).setText(getString(R.string.editorder_tv_sign_date) + sign_datetime);
			int[] locked = { R.id.selectcustbtn, R.id.startdateButton, R.id.enddateButton, R.id.starttimeButton,
					R.id.endtimeButton, R.id.editorder_et_from_addr, R.id.editorder_et_to_addr, R.id.mileageBtn_by_fromto,
					R.id.editorder_et_start_km, R.id.editorder_et_end_km, R.id.editorder_et_details,
					R.id.editorder_et_print_name, R.id.signButtoneo };
			for (int id : locked)
				findViewById(id).setEnabled(false);
		}
	}

	/**
	 * Joins an address as the customer list shows it: parts that are missing are skipped with
	 * their comma.
	 */
	private static String join_address(String address, String... parts) {
		// Each non-null part is appended after a comma; an empty string still adds its comma, as
		// in "BC," when the postal code is empty.
		for (String part : parts)
			if (part != null) address += "," + part;
		return address;
	}

	/**
	 * Parses the same pattern that order_values writes, so "2026-01-02 09:00" round-trips. setTime
	 * keeps the same Calendar object, which the pickers and show_times share.
	 */
	private void set_time(Calendar cal, String value) {
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value));
		} catch (Exception e) {
			// An empty or unreadable time keeps the current one.
		}
	}

	/**
	 * %tF gives yyyy-MM-dd and %tR gives 24-hour HH:mm, for example 2026-02-05 and 08:05.
	 */
	private void show_times() {
		((TextView) findViewById(R.id.editorder_tv_start_date)).setText(String.format("%tF", time_start));
		((TextView) findViewById(R.id.editorder_tv_start_time)).setText(String.format("%tR", time_start));
		((TextView) findViewById(R.id.editorder_tv_end_date)).setText(String.format("%tF", time_end));
		((TextView) findViewById(R.id.editorder_tv_end_time)).setText(String.format("%tR", time_end));
	}

	/**
	 * The dialog opens on the calendar's date; the pick replaces year, month and day but keeps
	 * hour and minute. Months are zero-based, so 1 is February.
	 */
	private void pick_date(final Calendar cal) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				cal.set(year, month, day);
				show_times();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * The last argument asks for a 24-hour picker; the date part of the calendar is kept.
	 */
	private void pick_time(final Calendar cal) {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hour, int minute) {
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				show_times();
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
	}

	//==================End reading = start reading + the customer's distance==================
	private void mileage_by_fromto() {
		int start;
		try {
			// A blank or non-numeric start reading stops here with a toast and leaves the end
			// reading as it was.
			start = Integer.parseInt(text(R.id.editorder_et_start_km));
		} catch (NumberFormatException e) {
			Toast.makeText(this, getString(R.string.editorder_tv_start_km) + ": not a number", Toast.LENGTH_LONG).show();
			return;
		}
		int distance = 0;
		try {
			// Uses the customer's stored distance rather than a route; a start of 1000 and a
			// distance of 25 give an end reading of 1025.
			distance = Integer.parseInt(new DatabaseHelper(this).load_value("customers", "distance", "cust_id", cust_name));
		} catch (NumberFormatException e) {
			// No customer, or no distance saved for it: the distance counts as 0.
		}
		((EditText) findViewById(R.id.editorder_et_end_km)).setText(String.valueOf(start + distance));
		// Refreshes the total so it matches the new end reading.
		show_mileage();
	}

	/**
	 * The total is end minus start with the company's unit; 100 and 130 in miles show "30 miles".
	 * If either reading is blank or not a whole number, the total is cleared instead.
	 */
	private void show_mileage() {
		String total = "";
		try {
			int mileage = Integer.parseInt(text(R.id.editorder_et_end_km)) - Integer.parseInt(text(R.id.editorder_et_start_km));
			total = mileage + (is_km ? " km" : " miles");
		} catch (NumberFormatException e) {
		}
		((TextView) findViewById(R.id.editorder_tv_mileage_1)).setText(total);
	}

	/**
	 * Trimmed, so input made only of spaces counts as empty both for parsing and for saving.
	 */
	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/**
	 * Builds the columns shared by save_content and generate_pdf from the form and the calendars.
	 * id, issign, signature and sign_datetime are not set here, so an update leaves the signature
	 * columns as they were.
	 */
	private ContentValues order_values() {
		ContentValues values = new ContentValues();
		values.put("cust_id", cust_name);
		values.put("cust_phone", text(R.id.editorder_tv_customer_tel));
		// Stored as "yyyy-MM-dd HH:mm": the pattern set_time parses, and the one whose first ten
		// characters report compares.
		values.put("time_start", String.format("%tF %tR", time_start, time_start));
		values.put("time_end", String.format("%tF %tR", time_end, time_end));
		values.put("addr_start", text(R.id.editorder_et_from_addr));
		values.put("addr_end", text(R.id.editorder_et_to_addr));
		values.put("mileage_start", text(R.id.editorder_et_start_km));
		values.put("mileage_end", text(R.id.editorder_et_end_km));
		values.put("details", text(R.id.editorder_et_details));
		values.put("notes", text(R.id.editorder_et_notes));
		values.put("employee", employee);
		values.put("print_name", text(R.id.editorder_et_print_name));
		return values;
	}

	//========================Save the order (insert if new, otherwise update)=======================
	private void save_content() {
		// Checks whether the id exists, then inserts or updates, so saving twice changes one row.
		ContentValues values = order_values();
		values.put("id", idx);
		SQLiteDatabase db = open_db();
		Cursor cursor = db.query("orders", new String[] { "id" }, "id=?", new String[] { idx }, null, null, null);
		if (cursor.getCount() == 0)
			db.insert("orders", null, values);
		else
			db.update("orders", values, "id=?", new String[] { idx });
		cursor.close();
		db.close();
		// Refreshes the total in case the readings changed since the last refresh.
		show_mileage();
		Toast.makeText(this, "Record Saved" + " id=" + idx, Toast.LENGTH_LONG).show();
	}

	//========================Write the PDF with viewdoc; null when it fails=======================
	private String generate_pdf() {
		// Adds the company data, sign time, unit and screen size to the order values, then hands
		// them and the sign state to viewdoc. The form is read as shown, so unsaved edits appear
		// in the PDF.
		ContentValues values = order_values();
		values.put("sign_datetime", sign_datetime);
		values.put("company_name", company_name);
		values.put("company_phone", company_phone);
		values.put("company_addr", company_addr);
		values.put("is_km", is_km);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		values.put("screenw", dm.widthPixels);
		values.put("screenh", dm.heightPixels);
		viewdoc doc = new viewdoc(this);
		doc.set_initial(values, issign);
		// A null path means viewdoc wrote nothing; its return_code goes into the toast.
		String pdf = doc.generate_pdf(idx);
		if (pdf == null)
			Toast.makeText(this, "PDF not written: " + doc.return_code, Toast.LENGTH_LONG).show();
		return pdf;
	}

	//========================Attach the PDF to a mail; the recipient per SYS_CONFIG is_cust_email===
	private void send_pdf() {
		// Writes a new PDF on each send, so the attachment matches the current form.
		String pdf = generate_pdf();
		if (pdf == null)
			return;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("application/pdf");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.workordercap) + " " + idx);
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pdf)));
		// The recipient is filled in only when SYS_CONFIG row 1 holds "1" and the customer has an
		// email; otherwise no recipient is set.
		if ("1".equals(new DatabaseHelper(this).load_value("SYS_CONFIG", "SYS_VALUE", "ID", "1")) && cust_email != null)
			send.putExtra(Intent.EXTRA_EMAIL, new String[] { cust_email });
		startActivity(send);
	}

	/**
	 * Each call makes a new helper and gives it the current configuration; callers close the
	 * database they get.
	 */
	private SQLiteDatabase open_db() {
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		mOpenHelper.setconfig(getBaseContext().getResources().getConfiguration());
		return mOpenHelper.getWritableDatabase();
	}
}
