/*
 * Drives editorder from the main list under Robolectric: creating an order, editing and saving a
 * listed one, picking a customer, signing through showSign, writing and sending the PDF, and the
 * mileage and map intents. Each test reads results back from the views, started intents, toasts
 * and the orders table, so a change in column order, time format or PDF text shows up here.
 */
package com.ralbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditOrderTest {

	/**
	 * Tapping entry 0 of the main list opens that order in editorder.
	 */
	private static editorder open_first_order(ralbenix main) throws Exception {
		shadowOf(Ui.list(main, R.id.ListView1)).performItemClick(0);
		return Ui.next(main);
	}

	@Test
	public void new_order_opens_with_next_id_and_company_then_is_saved_and_listed() throws Exception {
		ralbenix main = Ui.launch();
		Ui.click(main, R.id.addnew);
		editorder editor = Ui.next(main);
		// The first new order gets id 1, and the employee and from-address come from the company
		// row.
		assertEquals("Work Order ID: 1", Ui.text(editor, R.id.editorder_tv_workorder_id));
		assertEquals("Employee: Employee-101", Ui.text(editor, R.id.editorder_tv_employee_id));
		assertEquals("Metrotown,Burnaby,BC,", Ui.text(editor, R.id.editorder_et_from_addr));
		// The start date is today because a new order's calendars begin at the current time.
		assertEquals(String.format("%tF", Calendar.getInstance()), Ui.text(editor, R.id.editorder_tv_start_date));
		Ui.type(editor, R.id.editorder_et_details, "new pump");
		Ui.click(editor, R.id.saveButtoneo);
		assertEquals("Record Saved id=1", ShadowToast.getTextOfLatestToast());
		Ui.click(editor, R.id.cancelButtoneo);
		assertTrue(editor.isFinishing());

		main.onResume();
		assertEquals(1, Ui.list(main, R.id.ListView1).getAdapter().getCount());
		assertEquals("new pump", Ui.value("select details from orders where id=1"));
		assertEquals("Employee-101", Ui.value("select employee from orders where id=1"));
	}

	@Test
	public void listed_order_opens_with_its_fields_and_saves_every_change() throws Exception {
		// Readings 100 and 130 must show as "30 miles", since the sample company uses miles.
		Ui.order(4, "Acme", "2026-01-02 09:00", "2026-01-02 10:00", 100, 130);
		ralbenix main = Ui.launch();
		editorder editor = open_first_order(main);
		assertEquals("Work Order ID: 4", Ui.text(editor, R.id.editorder_tv_workorder_id));
		assertEquals("Acme", Ui.text(editor, R.id.editorder_tv_customer_name));
		assertEquals("555-1234", Ui.text(editor, R.id.editorder_tv_customer_tel));
		assertEquals("2026-01-02", Ui.text(editor, R.id.editorder_tv_start_date));
		assertEquals("10:00", Ui.text(editor, R.id.editorder_tv_end_time));
		assertEquals("2 Oak Ave, Burnaby", Ui.text(editor, R.id.editorder_et_to_addr));
		assertEquals("30 miles", Ui.text(editor, R.id.editorder_tv_mileage_1));

		Ui.click(editor, R.id.startdateButton);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 1, 5);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Ui.click(editor, R.id.enddateButton);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 1, 6);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Ui.click(editor, R.id.starttimeButton);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 5);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Ui.click(editor, R.id.endtimeButton);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 45);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-02-05", Ui.text(editor, R.id.editorder_tv_start_date));
		Ui.type(editor, R.id.editorder_et_from_addr, "9 Yard Rd");
		Ui.type(editor, R.id.editorder_et_to_addr, "3 Pine St");
		Ui.type(editor, R.id.editorder_et_start_km, "200");
		Ui.type(editor, R.id.editorder_et_end_km, "250");
		Ui.type(editor, R.id.editorder_et_details, "line one\nline two");
		Ui.type(editor, R.id.editorder_et_notes, "call back");
		Ui.type(editor, R.id.editorder_et_print_name, "Pat Lee");
		Ui.click(editor, R.id.saveButtoneo);

		editor = open_first_order(main);
		// Stored times are zero-padded, as in 08:05 for the picked 8 and 5.
		assertEquals("2026-02-05 08:05", Ui.value("select time_start from orders where id=4"));
		assertEquals("2026-02-06 17:45", Ui.value("select time_end from orders where id=4"));
		assertEquals("08:05", Ui.text(editor, R.id.editorder_tv_start_time));
		assertEquals("2026-02-06", Ui.text(editor, R.id.editorder_tv_end_date));
		assertEquals("9 Yard Rd", Ui.text(editor, R.id.editorder_et_from_addr));
		assertEquals("3 Pine St", Ui.text(editor, R.id.editorder_et_to_addr));
		// 250 minus 200.
		assertEquals("50 miles", Ui.text(editor, R.id.editorder_tv_mileage_1));
		assertEquals("line one\nline two", Ui.text(editor, R.id.editorder_et_details));
		assertEquals("call back", Ui.text(editor, R.id.editorder_et_notes));
		assertEquals("Pat Lee", Ui.text(editor, R.id.editorder_et_print_name));
		// Saving an existing order must update it, not add a second row.
		assertEquals(1, Ui.list(main, R.id.ListView1).getAdapter().getCount());
	}

	@Test
	public void customer_picked_through_the_customer_list_fills_the_order() throws Exception {
		ralbenix main = Ui.launch();
		Ui.click(main, R.id.addnew);
		editorder editor = Ui.next(main);
		Ui.click(editor, R.id.selectcustbtn);
		customer_main customers = Ui.next(editor);
		shadowOf(Ui.list(customers, R.id.ListViewcm1)).performItemClick(0);
		// Tapping a customer in select mode must finish the list and return its fields.
		assertTrue(customers.isFinishing());
		Ui.returns(editor, customers);
		assertEquals("Customer Sample", Ui.text(editor, R.id.editorder_tv_customer_name));
		assertEquals("Pacific Centre Mall, West Georgia Street,Vancouver,BC,", Ui.text(editor, R.id.editorder_et_to_addr));
		Ui.click(editor, R.id.saveButtoneo);
		assertEquals("Customer Sample", Ui.value("select cust_id from orders where id=1"));

		Ui.db().execSQL("insert into customers(id,cust_id,contact_no) values(2,'Bolt','555')");
		Ui.click(editor, R.id.selectcustbtn);
		customers = Ui.next(editor);
		shadowOf(Ui.list(customers, R.id.ListViewcm1)).performItemClick(0);
		Ui.returns(editor, customers);
		assertEquals("Bolt", Ui.text(editor, R.id.editorder_tv_customer_name));
		// A customer without an address clears the to-address.
		assertEquals("", Ui.text(editor, R.id.editorder_et_to_addr));
	}

	@Test
	public void signing_stores_the_drawn_png_marks_the_order_signed_and_locks_all_but_notes() throws Exception {
		Ui.order(1, "Acme", "2026-01-02 09:00", "2026-01-02 10:00", 100, 130);
		ralbenix main = Ui.launch();
		editorder editor = open_first_order(main);
		Ui.type(editor, R.id.editorder_et_print_name, "Pat Lee");
		Ui.click(editor, R.id.signButtoneo);
		// Sign saves first, so the typed print name is stored before showSign opens.
		assertEquals("Pat Lee", Ui.value("select print_name from orders where id=1"));
		showSign sign = Ui.next(editor);
		MyImageSign pad = (MyImageSign) ((ViewGroup) sign.findViewById(android.R.id.content)).getChildAt(0);
		// A down followed by a move draws one segment, so the path is no longer empty.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
		assertFalse(pad.get_path().isEmpty());
		Ui.menu(sign, 0);
		assertTrue(sign.isFinishing());
		Ui.returns(editor, sign);

		byte[] png = blob();
		// 0x89 followed by "PNG" is the PNG file signature, so the stored blob must be an encoded
		// PNG.
		assertEquals((byte) 0x89, png[0]);
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals("true", Ui.value("select issign from orders where id=1"));
		String signed = Ui.value("select sign_datetime from orders where id=1");
		assertNotNull(signed);
		assertEquals("Signed: " + signed, Ui.text(editor, R.id.editorder_tv_sign_date));
		assertFalse(editor.findViewById(R.id.editorder_et_details).isEnabled());
		assertFalse(editor.findViewById(R.id.selectcustbtn).isEnabled());
		// Notes is the input that stays editable on a signed order.
		assertTrue(editor.findViewById(R.id.editorder_et_notes).isEnabled());

		main.onResume();
		ListView list = Ui.list(main, R.id.ListView1);
		// The main list must show the signed icon for this order.
		assertEquals(R.drawable.signed, ((Map<?, ?>) list.getItemAtPosition(0)).get("ItemImage"));
		editor = open_first_order(main);
		assertFalse(editor.findViewById(R.id.editorder_et_start_km).isEnabled());
	}

	private static byte[] blob() {
		android.database.Cursor c = Ui.db().rawQuery("select signature from orders where id=1", null);
		c.moveToFirst();
		return c.getBlob(0);
	}

	/** The filters of the PDF's images: the logo is a JPEG (DCTDecode), the signature a PNG (FlateDecode). */
	private static java.util.List<String> images(PdfReader pdf) {
		java.util.List<String> images = new java.util.ArrayList<String>();
		// Walks every object in the cross-reference table and keeps the Filter of image streams
		// only.
		for (int i = 0; i < pdf.getXrefSize(); i++) {
			PdfObject o = pdf.getPdfObject(i);
			if (o instanceof PRStream && PdfName.IMAGE.equals(((PRStream) o).get(PdfName.SUBTYPE)))
				images.add(String.valueOf(((PRStream) o).get(PdfName.FILTER)));
		}
		return images;
	}

	@Test
	public void view_writes_the_order_pdf_with_signature_and_logo_and_opens_it() throws Exception {
		// Times 09:30 to 11:05 must read "1 hour, 35 min", and readings 12380 to 12500 must read
		// 120 miles in the PDF text.
		Ui.order(3, "Acme", "2026-01-02 09:30", "2026-01-02 11:05", 12380, 12500);
		ralbenix main = Ui.launch();
		editorder editor = open_first_order(main);
		Ui.click(editor, R.id.viewButtoneo);
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File file = new File(view.getData().getPath());
		// The file name is built from the id, the customer and the start date.
		assertEquals("WorkOrder_3_Acme_2026-01-02.pdf", file.getName());
		PdfReader pdf = new PdfReader(file.getPath());
		String text = PdfTextExtractor.getTextFromPage(pdf, 1);
		assertTrue(text, text.contains("Acme"));
		assertTrue(text, text.contains("2026-01-02 09:30"));
		assertTrue(text, text.contains("1 hour, 35 min"));
		assertTrue(text, text.contains("12500-12380=120(miles)"));
		assertEquals("RalbeNix Work Orders", pdf.getInfo().get("Creator"));
		// Unsigned and with no logo file, the PDF holds no images.
		assertTrue(images(pdf).isEmpty());

		// Marks the order signed directly, with a small PNG, so the next load shows the signed
		// layout.
		Ui.db().execSQL("update orders set issign='true', sign_datetime='2026-1-2 11:6', signature=? where id=3",
				new Object[] { tiny_png() });
		File logo = new File(Environment.getExternalStorageDirectory(), "RalbeNix/company.jpg");
		// A blank 30 by 15 JPEG in the RalbeNix folder stands in as the company logo.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 15, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", logo);
		editor = open_first_order(main);
		Ui.click(editor, R.id.viewButtoneo);
		pdf = new PdfReader(shadowOf(editor).getNextStartedActivity().getData().getPath());
		assertTrue(PdfTextExtractor.getTextFromPage(pdf, pdf.getNumberOfPages()).contains("Date: 2026-1-2 11:6"));
		assertTrue(images(pdf).contains("/DCTDecode"));
		assertTrue(images(pdf).contains("/FlateDecode"));
	}

	private static byte[] tiny_png() {
		// A blank 20 by 10 bitmap compressed to PNG bytes is enough to become an image stream.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void send_attaches_the_pdf_with_the_customer_email_per_the_setting() throws Exception {
		Ui.db().execSQL("update customers set email='sample@example.com'");
		Ui.order(2, "Customer Sample", "2026-01-02 09:00", "2026-01-02 10:00", 0, 10);
		ralbenix main = Ui.launch();
		editorder editor = open_first_order(main);
		Ui.click(editor, R.id.sendbtneo);
		Intent send = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(pdf.getPath()).length() > 0);
		// With the setting at 1, the customer's email must be the recipient.
		assertArrayEquals(new String[] { "sample@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Turning the setting to 0 must drop the recipient on the next send.
		Ui.db().execSQL("update SYS_CONFIG set SYS_VALUE='0' where ID=1");
		Ui.click(editor, R.id.sendbtneo);
		assertNull(shadowOf(editor).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void mileage_from_the_customer_distance_and_the_maps_intents() throws Exception {
		Ui.db().execSQL("update customers set distance=25");
		Ui.order(5, "Customer Sample", "2026-01-02 09:00", "2026-01-02 10:00", 0, 0);
		ralbenix main = Ui.launch();
		editorder editor = open_first_order(main);
		Ui.type(editor, R.id.editorder_et_start_km, "1000");
		Ui.click(editor, R.id.mileageBtn_by_fromto);
		// A start of 1000 plus the stored distance of 25.
		assertEquals("1025", Ui.text(editor, R.id.editorder_et_end_km));
		assertEquals("25 miles", Ui.text(editor, R.id.editorder_tv_mileage_1));

		Ui.type(editor, R.id.editorder_et_start_km, "abc");
		Ui.click(editor, R.id.mileageBtn_by_fromto);
		// A non-numeric start leaves the end reading at 1025 and shows the toast.
		assertEquals("1025", Ui.text(editor, R.id.editorder_et_end_km));
		assertEquals("Start: not a number", ShadowToast.getTextOfLatestToast());

		Ui.click(editor, R.id.mileageBtn_by_google);
		Uri route = shadowOf(editor).getNextStartedActivity().getData();
		// The encoded addresses must decode back to the form text.
		assertEquals("1 Main St", route.getQueryParameter("saddr"));
		assertEquals("2 Oak Ave, Burnaby", route.getQueryParameter("daddr"));
		Ui.click(editor, R.id.mileageBtn_view_googlemap);
		Intent map = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=2%20Oak%20Ave%2C%20Burnaby", map.getDataString());
	}
}
