/*
 * Checks the report screen reached from options item 0. Without both dates, the run button only
 * shows a prompt toast and the send button starts nothing. Once both dates are picked, run writes
 * a CSV named from the range, and the positive button of the dialog that follows starts a send
 * intent carrying that file. The CSV holds a quoted header, one row per order inside the range and
 * a total row.
 */
package com.ralbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Opens the date dialog behind the given button, checks that its positive button reads OK,
	 * sets the date and confirms it; months count from zero as in DatePickerDialog, so 2 is March.
	 */
	private static void pick(report report, int button, int year, int month, int day) {
		Ui.click(report, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.updateDate(year, month, day);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void report_lists_the_orders_in_the_range_with_amounts_and_sends_the_file() throws Exception {
		Ui.order(1, "Acme", "2026-03-01 09:00", "2026-03-01 10:00", 100, 140);
		// Order 2 starts the day before the chosen start date, so it is left out of the report
		// even though it ends inside the range.
		Ui.order(2, "Bolt", "2026-02-28 23:00", "2026-03-01 01:00", 0, 500);
		Ui.order(3, "Cole, Ltd", "2026-03-31 08:00", "2026-03-31 09:00", 200, 210);
		ralbenix main = Ui.launch();
		Ui.menu(main, 0);
		report report = Ui.next(main);

		Ui.click(report, R.id.reportrunbtn);
		assertEquals(report.getString(R.string.reportdatepromptbtn), ShadowToast.getTextOfLatestToast());
		Ui.click(report, R.id.reportsendbtn);
		assertNull(shadowOf(report).getNextStartedActivity());

		pick(report, R.id.reportstartdateButton, 2026, 2, 1);
		pick(report, R.id.reportenddateButton, 2026, 2, 31);
		assertEquals("2026-03-31", Ui.text(report, R.id.report_tv_end_date));
		Ui.click(report, R.id.reportrunbtn);
		File file = new File(report.report_file);
		assertEquals("Report_2026-03-01_2026-03-31.csv", file.getName());
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("\"Order ID\",\"Customer\",\"Start Time\",\"End Time\",\"From\",\"To\",\"Start Reading\",\"End Reading\",\"Mileage\",\"Amount\"", lines.get(0));
		// Mileage is end reading minus start reading, 140 - 100 = 40, and the amount here is half
		// of it, 20.00.
		assertEquals("\"1\",\"Acme\",\"2026-03-01 09:00\",\"2026-03-01 10:00\",\"1 Main St\",\"2 Oak Ave, Burnaby\",\"100\",\"140\",\"40\",\"20.00\"", lines.get(1));
		// Every field is quoted, so the comma in the customer name stays inside one field.
		assertTrue(lines.get(2).startsWith("\"3\",\"Cole, Ltd\","));
		assertTrue(lines.get(2).endsWith(",\"10\",\"5.00\""));
		// The total row sums the mileage, 40 + 10 = 50, and the amounts, 20.00 + 5.00 = 25.00,
		// leaving the other columns empty.
		assertEquals("\"Total\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"50\",\"25.00\"", lines.get(3));
		assertEquals(4, lines.size());

		// Running the report opens a dialog whose positive button sends the file as an ACTION_SEND
		// stream with a subject.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Intent send = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(file.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
