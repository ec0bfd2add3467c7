/*
 * Builds a mileage report from two picked dates. pick_date writes each date into its TextView, and
 * run_report reads those views. run_report then queries the orders whose start date is in range,
 * writes one quoted CSV line per order and a total line, and stores the path in report_file.
 * send_report shares that file, so a successful run must come first; dialog offers to send right
 * after the run.
 */
package com.ralbenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Locale;

/**
 * Mileage report: the orders whose start date lies from the start date through the end date,
 * written as Report_<start>_<end>.csv in the app's folder with their mileage and its amount at the
 * company's mileage_price, then sent as a mail attachment.
 */
public class report extends Activity {

	/**
	 * run_report creates this folder when it is missing.
	 */
	String file_dir = Environment.getExternalStorageDirectory() + "/RalbeNix";
	/**
	 * The last report written; null until a report has run.
	 */
	String report_file = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		((Button) findViewById(R.id.reportstartdateButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick_date((TextView) findViewById(R.id.report_tv_start_date));
			}
		});
		((Button) findViewById(R.id.reportenddateButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick_date((TextView) findViewById(R.id.report_tv_end_date));
			}
		});
		((Button) findViewById(R.id.reportrunbtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_report();
			}
		});
		((Button) findViewById(R.id.reportsendbtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send_report();
			}
		});
	}

	/**
	 * The chosen date shows as yyyy-MM-dd in date_view, where run_report reads it.
	 */
	private void pick_date(final TextView date_view) {
		// The picker opens on today; %tF then keeps only the date from the calendar.
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				c.set(year, month, day);
				date_view.setText(String.format("%tF", c));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(getString(R.string.reportdatetitle));
		// The dialog is passed as its own button listener; that is how DatePickerDialog hands the
		// picked date to onDateSet.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.reportdateokbtn), dialog);
		dialog.show();
	}

	private void run_report() {
		String start_date = ((TextView) findViewById(R.id.report_tv_start_date)).getText().toString();
		String end_date = ((TextView) findViewById(R.id.report_tv_end_date)).getText().toString();
		// Both dates are required, and each view is empty until a date has been picked.
		if (start_date.length() == 0 || end_date.length() == 0) {
			Toast.makeText(this, getString(R.string.reportdatepromptbtn), Toast.LENGTH_LONG).show();
			return;
		}
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		mOpenHelper.setconfig(getBaseContext().getResources().getConfiguration());
		double price = 0;
		try {
			price = Double.parseDouble(mOpenHelper.load_value("company", "mileage_price", "id", "1"));
		} catch (Exception e) {
			// No price saved: the amounts are 0.
		}
		try {
			new File(file_dir).mkdirs();
			// The name holds both dates, for example Report_2026-01-01_2026-01-31.csv, so running
			// the same range again overwrites that file.
			File file = new File(file_dir, "Report_" + start_date + "_" + end_date + ".csv");
			PrintWriter out = new PrintWriter(file);
			// The header comes from the fieldnames resource; its order has to match the ten fields
			// of each data line.
			out.println(csv_line(getResources().getStringArray(R.array.fieldnames)));

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// Rows are ordered by id. The range test compares text, which sorts correctly because
			// both sides are yyyy-MM-dd, and it includes orders on the end date.
			String[] col = { "id", "cust_id", "time_start", "time_end", "addr_start", "addr_end", "mileage_start", "mileage_end" };
			// time_start is "yyyy-MM-dd HH:mm", so its first ten characters are the date.
			Cursor cur = db.query("orders", col, "substr(time_start,1,10) between ? and ?",
					new String[] { start_date, end_date }, null, null, "id");
			int total_mileage = 0;
			double total_amount = 0;
			while (cur.moveToNext()) {
				// Example: readings 12380 and 12500 at a price of 0.5 give a mileage of 120 and an
				// amount of 60.00.
				int mileage = cur.getInt(7) - cur.getInt(6);
				double amount = mileage * price;
				total_mileage += mileage;
				total_amount += amount;
				// Locale.US keeps a dot as the decimal mark, so amounts read the same under any
				// device language.
				out.println(csv_line(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7),
						String.valueOf(mileage), String.format(Locale.US, "%.2f", amount)));
			}
			cur.close();
			db.close();
			// Blank fields fill the eight order columns, so the two sums line up under mileage and
			// amount.
			out.println(csv_line(getString(R.string.totalcap), "", "", "", "", "", "", "",
					String.valueOf(total_mileage), String.format(Locale.US, "%.2f", total_amount)));
			out.close();
			// Set only after the file is closed; a failed run keeps the former value.
			report_file = file.getPath();
			Toast.makeText(this, getString(R.string.reportdone) + report_file, Toast.LENGTH_LONG).show();
			dialog();
		} catch (Exception e) {
			Toast.makeText(this, "report error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Quotes every field, so an address with commas stays one field.
	 */
	private static String csv_line(String... fields) {
		// Example: fields a, b"c and null give "a","b""c","" with inner quotes doubled and null
		// written as an empty field.
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				line.append(',');
			line.append('"').append(fields[i] == null ? "" : fields[i].replace("\"", "\"\"")).append('"');
		}
		return line.toString();
	}

	private void send_report() {
		// Without a report, the prompt to pick dates is shown again.
		if (report_file == null) {
			Toast.makeText(this, getString(R.string.reportdatepromptbtn), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/csv");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report) + " " + new File(report_file).getName());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(report_file)));
		startActivity(intent);
	}

	/**
	 * Asks whether to send the report that was just written.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.reportdialogtitle));
		builder.setPositiveButton(getString(R.string.reportdialogyes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				send_report();
			}
		});
		// No only closes the dialog; the file stays and can be sent later with the send button.
		builder.setNegativeButton(getString(R.string.reportdialogno), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
