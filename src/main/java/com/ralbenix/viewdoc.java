/*
 * Builds a work-order PDF file under the external storage directory from order values passed in as
 * ContentValues. The caller first calls set_initial, which loads captions from string resources
 * and copies the order fields into instance state. Then generate_pdf writes the file from that
 * state: metadata, a preface with the company header, customer table, ruled detail lines, the time
 * and mileage table, and notes, then the logo, then the signature row if the order is signed. The
 * signature image is read as a blob from the orders table and re-encoded as PNG. Failures are
 * reported through return_code and a null file name rather than thrown to the caller.
 */
package com.ralbenix;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class viewdoc {
	/**
	 * Fonts are static, so all instances share the same Font objects. catFont is used for the
	 * title and the others for labels and values.
	 */
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 21,
			Font.BOLD);
	private static Font blackFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
			Font.NORMAL, BaseColor.BLACK);
	private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
			Font.BOLD);
	private static Font smallNormal = new Font(Font.FontFamily.TIMES_ROMAN, 12,
			Font.NORMAL);	
	
	/**
	 * These metadata captions are static but reassigned by set_initial, so the last instance
	 * initialised sets them for every instance.
	 */
	static String titlecap = "WorkOrder PDF";
	static String subjectcap = "Work Order Creator";
	static String keywordscap = "Document,Work, PDF, iText";
	static String authorcap = "Me";
	static String creatorcap = "Me";
	/**
	 * Base output folder. generate_pdf creates it if missing, and addlogo looks for company.jpg
	 * inside it.
	 */
	String file_dir = Environment.getExternalStorageDirectory() + "/RalbeNix";
	
	String file_pic_name = Environment.getExternalStorageDirectory() + "/RalbeNix" + "/tmps";
	
	String file_name = null;
	private Context context;
	int screenw = 320;
	int screenh=200;
	
	String cust_id = null;
	String time_start = null;
	String time_end = null;
	String mileage_start = null;
	String mileage_end = null;
	String addr_start = null;
	String addr_end = null;
	String details = null;
	String notes = null;
	String cust_phone = null;
	String sign_datetime = null;
	String employee = null;
	String print_name = null;
	
	String company_name = null;
	String company_phone = null;
	String company_addr = null;
	
	/**
	 * Mileage unit shown after the total. set_initial switches it to "miles" when is_km is false.
	 */
	String mileage_um = "km";
	boolean issign = false;
	boolean is_km = true;
	
	String printnamecap = "Print Name";
	String printdatecap =  "Date";
	String ssignaturecap = "Signature";
	String workordercap = "Work Order";
	String telcap = ", Tel: ";
	String addresscap = "Address: ";
	String orderidcap = "Order ID: ";
	String servicebycap = ", Service by: ";
	String createdoncap = ", Created On: ";
	
	String detailscap = "Details";
	String notescap = "Notes(only field that can be changed after sign)";
	
	String custcomnamecap = "Customer/Company Name";
	String contactcap = "Contact Information";
	String servicetimecap = "Service Time";
	
	String mileagecap = "Mileage";
	String fromcap = "From";
	String tocap = "To";
	String totalcap = "Total";
	
	/**
	 * Holds "empty" until set_initial runs. It then holds cust_id on success or "error: " plus the
	 * message when set_initial or generate_pdf fails.
	 */
	String return_code = "empty";
	
	/**
	 * Date part of time_start, the text before the first space. generate_pdf uses it in the file
	 * name.
	 */
	String start_date = null;
	
	/**
	 * The calendar is read once when the object is built, so the "created on" stamp is
	 * construction time, not PDF generation time.
	 */
	final Calendar c = Calendar.getInstance();
	/**
	 * The month gets 1 added because Calendar months are zero-based. Fields are not zero-padded,
	 * so minute 5 prints as "5".
	 */
	String creat_date = String.valueOf(c.get(Calendar.YEAR)) + "-" 
							+ String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
							+ String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + " "
							+ String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":"
                            + String.valueOf(c.get(Calendar.MINUTE));       
	
	
	public viewdoc(Context mContext){
		this.context = mContext;
	}
	
	/**
	 * Must run before generate_pdf, since every field that method reads is filled here. The
	 * assignments run in order inside one try, so an exception leaves later fields at their
	 * previous values and records the message in return_code instead of cust_id.
	 */
	public void set_initial(ContentValues values, boolean signflag){
		try {
			titlecap = this.context.getString(R.string.titlecap);
			subjectcap = this.context.getString(R.string.subjectcap);
			keywordscap = this.context.getString(R.string.keywordscap);
			authorcap = this.context.getString(R.string.authorcap);
			creatorcap = this.context.getString(R.string.creatorcap);
			this.printnamecap = this.context.getString(R.string.printnamecap);
			this.printdatecap = this.context.getString(R.string.printdatecap);
			this.ssignaturecap = this.context.getString(R.string.ssignaturecap);
			this.workordercap = this.context.getString(R.string.workordercap);
			this.telcap = this.context.getString(R.string.telcap);
			this.addresscap = this.context.getString(R.string.addresscap);
			this.orderidcap = this.context.getString(R.string.orderidcap);
			this.servicebycap = this.context.getString(R.string.servicebycap);
			this.createdoncap = this.context.getString(R.string.createdoncap);
			this.detailscap = this.context.getString(R.string.detailscap);
			this.notescap = this.context.getString(R.string.notescap);
			this.custcomnamecap = this.context.getString(R.string.custcomnamecap);
			this.contactcap = this.context.getString(R.string.contactcap);
			this.servicetimecap = this.context.getString(R.string.servicetimecap);
			this.mileagecap = this.context.getString(R.string.mileagecap);
			this.fromcap = this.context.getString(R.string.fromcap);
			this.tocap = this.context.getString(R.string.tocap);
			this.totalcap = this.context.getString(R.string.totalcap);
			
			
			this.cust_id = values.getAsString("cust_id");
			this.time_start = values.getAsString("time_start");
			this.time_end = values.getAsString("time_end");
			this.mileage_start = values.getAsString("mileage_start");
			this.mileage_end = values.getAsString("mileage_end");
			this.addr_start = values.getAsString("addr_start");
			this.addr_end = values.getAsString("addr_end");
			this.details = values.getAsString("details");
			this.notes = values.getAsString("notes");
			this.cust_phone = values.getAsString("cust_phone");	
			this.sign_datetime = values.getAsString("sign_datetime");
			this.employee = values.getAsString("employee");
			this.print_name = values.getAsString("print_name");
			
			this.company_name = values.getAsString("company_name");
			this.company_phone = values.getAsString("company_phone");
			this.company_addr = values.getAsString("company_addr");
			
			// getAsBoolean returns a Boolean. If is_km is absent, unboxing null throws, and the
			// catch below records the error.
			this.is_km = values.getAsBoolean("is_km");
			if (!this.is_km){
				this.mileage_um = "miles";
			}
			
			this.issign = signflag;	
			// return_code is set to cust_id only after all captions and string fields were copied.
			// Any exception later in the try replaces it with the error text.
			this.return_code = cust_id;
			
			// Like is_km, a missing screenw or screenh key fails the unboxing and jumps to the
			// catch.
			this.screenw = values.getAsInteger("screenw");
			this.screenh = values.getAsInteger("screenh");
			// A null time_start throws here, which leaves start_date null. With no space in it,
			// split_time[0] is the whole string.
			String[] split_time = time_start.split(" ");
			this.start_date = split_time[0];
		}

		catch (Exception e){
			return_code = "error: " + e.getMessage();
		}
		
	}
	

	/**
	 * idx is the order id. It goes into the file name, the Order ID line, and the lookup of the
	 * signature row. The method returns the full path on success and null on any failure.
	 */
	public String generate_pdf(String idx){
		// This stays null unless every step through document.close completes; the caught exception
		// is recorded in return_code, as set_initial does.
		String return_filename = null;
		FileOutputStream out = null;
		try{
			// Resulting name pattern: WorkOrder_<idx>_<cust_id>_<start_date>.pdf. A cust_id or
			// start_date that was never set appears as the text "null".
			this.file_name = file_dir + "/WorkOrder_" + idx + "_" + cust_id + "_" + this.start_date + ".pdf";
			File mydir = new File(file_dir);
			if (!mydir.exists()){				
			    mydir.mkdirs();
			}
			
			Document document = new Document();
			// The stream is opened before the writer is attached, so a failure from here on has an
			// open file for the catch to clean up.
			out = new FileOutputStream(file_name);
			PdfWriter.getInstance(document, out);
			document.open();
			addMetaData(document);
			addContent(document, idx);
			// The logo is added after the content and uses an absolute position, so it does not
			// shift the flowing text.
			addlogo(document);
			if (this.issign){
				// Only signed orders get the signature row. An exception from addsignature is
				// rethrown as a RuntimeException and lands in the catch below.
				addsignature(document, idx, this.print_name, this.sign_datetime);
			}		
			document.close();
			return_filename = file_name;
		}
		
		catch (Exception e){
			return_code = "error: " + e.getMessage();
			// A step that failed leaves a partial file: it is closed and removed.
			if (out != null){
				try{ out.close(); } catch (Exception ee){}
				new File(file_name).delete();
			}
		}
		return return_filename;
	}
	
	
	
	// iText allows to add metadata to the PDF which can be viewed in your Adobe
	// Reader under File -> Properties
	private static void addMetaData(Document document) {
		document.addTitle(titlecap);
		document.addSubject(subjectcap);
		document.addKeywords(keywordscap);
		document.addAuthor(authorcap);
		document.addCreator(creatorcap);
	}
	
	/**
	 * Draws company.jpg scaled to 150 by 75 points, 20 points in from the right and top edges. On
	 * iText's default A4 page (595 by 842), that puts its lower-left corner at (425, 747).
	 */
	private void addlogo(Document document){
		int logowidth = 150;
		int logoheight = 75;
		int logorightmargin = 20;
		int logotopmargin = 20;		
		
		try{
			Image logo = Image.getInstance(this.file_dir + "/company.jpg");
			logo.setAlignment(Image.RIGHT);
			logo.scaleAbsoluteHeight(logoheight);
			logo.scaleAbsoluteWidth(logowidth);
			Rectangle pagesize = document.getPageSize();			
			logo.setAbsolutePosition(pagesize.getWidth() - logowidth - logorightmargin, pagesize.getHeight() - logoheight - logotopmargin);
			document.add(logo);

		}
		catch (Exception e){
			
		}
	}
	
	
	
	/**
	 * Adds one full-width row of four bordered cells in a 2:2:1:2 width ratio: printed name, date,
	 * signature label, and the signature image.
	 */
	private void addsignature(Document document, String idx, String print_name, String sign_date ){
		try{
			
			Bitmap signbmp = get_signature_by_bmp(idx);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The bitmap is recompressed to PNG bytes because iText's Image.getInstance takes
			// encoded image data, not an Android Bitmap.
			signbmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			Image signpic = Image.getInstance(byteArray);
			
			PdfPTable signtable = new PdfPTable(new float[] { 2, 2, 1, 2 });
			PdfPCell Cell00 = new PdfPCell();
			PdfPCell Cell01 = new PdfPCell();
			PdfPCell Cell02 = new PdfPCell();
			PdfPCell Cell03 = new PdfPCell();
			
			signtable.setWidthPercentage(100);
			
			Cell00.addElement(new Phrase(printnamecap + ": " + print_name, smallNormal));
			Cell00.setBorder(Rectangle.BOTTOM);
			Cell00.setVerticalAlignment(Element.ALIGN_BOTTOM);
			
			Cell01.addElement(new Phrase(printdatecap + ": " + sign_date, smallNormal));
			Cell01.setBorder(Rectangle.BOTTOM);
			Cell01.setVerticalAlignment(Element.ALIGN_BOTTOM);
			
			Cell02.addElement(new Phrase(ssignaturecap + ": ", smallNormal));
			Cell02.setBorder(Rectangle.BOTTOM);
			Cell02.setVerticalAlignment(Element.ALIGN_BOTTOM);
			
			// The image is wrapped in a Chunk with zero offsets, so it sits inline in the cell.
			// The 55-point fixed height bounds the row height.
			Cell03.addElement(new Chunk(signpic, 0, 0));
			Cell03.setBorder(Rectangle.BOTTOM);
			Cell03.setFixedHeight(55);
			
			Cell03.setVerticalAlignment(Element.ALIGN_BOTTOM); 
			Cell03.setHorizontalAlignment(Element.ALIGN_RIGHT); 
			
			signtable.addCell(Cell00);
			signtable.addCell(Cell01);
			signtable.addCell(Cell02);
			signtable.addCell(Cell03);
			
			document.add(signtable);
			
		}
		
		catch (Exception e){
			// A signed order is not written without its signature: generate_pdf then fails.
			throw new RuntimeException(e);
		}
		
	}
	
	

	/**
	 * Each requested line adds one paragraph holding a single space. number 0 adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}

	/**
	 * Builds everything inside one preface paragraph and adds it to the document only at the end.
	 * An exception from a helper, such as a null details or notes string, therefore propagates to
	 * generate_pdf before anything from this method is written.
	 */
	private void addContent(Document document, String idx)
			throws DocumentException {
		
		Paragraph preface = new Paragraph();
		addEmptyLine(preface, 1);
		preface.add(new Paragraph(workordercap, catFont));
		preface.add(new Paragraph(this.company_name + ", " + telcap + ": " +  this.company_phone, smallBold));
		preface.add(new Paragraph(addresscap + ": " + this.company_addr, smallBold));
		addEmptyLine(preface, 1);
		preface.add(new Paragraph(orderidcap + ": " + idx + ", " + servicebycap + ": " +  employee + ", " + createdoncap + ": " +  creat_date, smallBold));
		addEmptyLine(preface, 1);
		
		// The customer table shows cust_id as the name and cust_phone as the contact details.
		String customer_name = cust_id;
		String customer_info = cust_phone;
		preface.add(headerTable(customer_name, customer_info));
		
		
		addEmptyLine(preface, 1);
		
		///Details here		
		preface.add(new Paragraph(detailscap, smallBold));
		set_details(details, preface);
		
		preface.add(additional_Table(time_start, time_end, addr_start, addr_end));
		
		addEmptyLine(preface, 1);
		preface.add(new Paragraph(notescap, smallBold));
		
		set_notes(notes, preface);
		document.add(preface);

	}
	
	/**
	 * Returns a two-column full-width table: a caption row, then one row with the customer name
	 * and contact. The name cell has a fixed height of 48 points. Any exception yields null
	 * instead.
	 */
	private PdfPTable headerTable(String customer_name, String customer_info){

		PdfPTable header_Table;
		try{
			header_Table = new PdfPTable(2);
			header_Table.setHorizontalAlignment(Element.ALIGN_LEFT); 
			header_Table.setWidthPercentage(100);
			
			
			header_Table.addCell(custcomnamecap);
			header_Table.addCell(contactcap);
			
			
			PdfPCell Cell10 = new PdfPCell();
			PdfPCell Cell11 = new PdfPCell();
			
			Cell10.setFixedHeight(48);
			
			
			Cell10.addElement(new Phrase(customer_name, blackFont));
			Cell11.addElement(new Phrase(customer_info, blackFont));
			
			header_Table.addCell(Cell10);
			header_Table.addCell(Cell11);
			
			
		}
		catch (Exception e){
			header_Table = null;
		}
		

		return header_Table;
		
	}
	
	
	/**
	 * Each iteration adds a one-point full-width rule and a blank paragraph. setSpacingAfter acts
	 * on the passed paragraph, here the whole preface, not on the rule.
	 */
	private void draw_lines(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			LineSeparator line = new LineSeparator(1.0F, 100.0F, null, Element.ALIGN_CENTER, -2);
			paragraph.add(line);
			paragraph.add(new Paragraph(" "));
			paragraph.setSpacingAfter(30);
		}
	}



	/**
	 * Three rows under two headers, each header spanning two columns in a 1:2:1:2 ratio. The left
	 * pair holds time from, to, and total; the right pair holds address from, to, and mileage
	 * total. A malformed time from get_duration makes the whole table null.
	 */
	private PdfPTable additional_Table(String start_time, String end_time, String start_addr, String end_addr){
		PdfPTable additional_Table;
		try{
			String duration = get_duration(start_time, end_time);			
			
			additional_Table = new PdfPTable(new float[] { 1, 2, 1, 2 });
			additional_Table.setHorizontalAlignment(Element.ALIGN_LEFT); 
			additional_Table.setWidthPercentage(100);
			
			PdfPCell headercell1 = new PdfPCell(new Paragraph(servicetimecap, smallBold));
			headercell1.setColspan(2);
			additional_Table.addCell(headercell1);
			
			PdfPCell headercell2 = new PdfPCell(new Paragraph(mileagecap, smallBold));
			headercell2.setColspan(2);
			additional_Table.addCell(headercell2);
			
			
			PdfPCell Cell00 = new PdfPCell();
			PdfPCell Cell01 = new PdfPCell();
			PdfPCell Cell02 = new PdfPCell();
			PdfPCell Cell03 = new PdfPCell();
			
			PdfPCell Cell10 = new PdfPCell();
			PdfPCell Cell11 = new PdfPCell();
			PdfPCell Cell12 = new PdfPCell();
			PdfPCell Cell13 = new PdfPCell();
			
			PdfPCell Cell20 = new PdfPCell();
			PdfPCell Cell21 = new PdfPCell();
			PdfPCell Cell22 = new PdfPCell();
			PdfPCell Cell23 = new PdfPCell();
			
			
			Cell00.addElement(new Phrase(fromcap, smallBold));
			Cell01.addElement(new Phrase(start_time, blackFont));
			
			Cell02.addElement(new Phrase(fromcap, smallBold));
			Cell03.addElement(new Phrase(start_addr, blackFont));
			
			Cell10.addElement(new Phrase(tocap, smallBold));
			Cell11.addElement(new Phrase(end_time, blackFont));
			
			Cell12.addElement(new Phrase(tocap, smallBold));
			Cell13.addElement(new Phrase(end_addr, blackFont));
			
			Cell20.addElement(new Phrase(totalcap, smallBold));
			Cell21.addElement(new Phrase(duration, blackFont));
			
			
			// Both mileage readings must parse as integers, or the total is left empty. For
			// example, end 12500 and start 12380 print as 12500-12380=120(km).
			String mileage_t = "";
			try{
				int mileage_total = Integer.parseInt(mileage_end) - Integer.parseInt(mileage_start);
				mileage_t = mileage_end + "-" + mileage_start + "=" + String.valueOf(mileage_total) + "("+ mileage_um + ")";
			} catch (NumberFormatException e){}
			Cell22.addElement(new Phrase(totalcap, smallBold));
			Cell23.addElement(new Phrase(mileage_t, blackFont));
			
			additional_Table.addCell(Cell00);
			additional_Table.addCell(Cell01);
			additional_Table.addCell(Cell02);
			additional_Table.addCell(Cell03);
			
			additional_Table.addCell(Cell10);
			additional_Table.addCell(Cell11);
			additional_Table.addCell(Cell12);
			additional_Table.addCell(Cell13);
			


			additional_Table.addCell(Cell20);
			additional_Table.addCell(Cell21);			
			additional_Table.addCell(Cell22);
			additional_Table.addCell(Cell23);
			
		}
		catch (Exception e){
			additional_Table = null;
		}
		
		return additional_Table;
		
    }


	/**
	 * Both arguments must look like "y-m-d h:m", with one space and numeric parts. Otherwise a
	 * parse or index exception is thrown to additional_Table. Days are not split out, so a 26-hour
	 * span prints as "26 hour, 0 min".
	 */
	private String get_duration(String start_datetime, String end_datetime){
		String start_date = start_datetime.split(" ")[0];
		String start_time = start_datetime.split(" ")[1];
		
		int syear = Integer.parseInt(start_date.split("-")[0]);
		int smonth = Integer.parseInt(start_date.split("-")[1]);
		int sday = Integer.parseInt(start_date.split("-")[2]);
		
		
		int shh = Integer.parseInt(start_time.split(":")[0]);
		int smm = Integer.parseInt(start_time.split(":")[1]);
		
		Calendar sd = Calendar.getInstance();
		
		// Calendar months are zero-based
		sd.set(syear, smonth - 1, sday, shh, smm);
		
		String end_date = end_datetime.split(" ")[0];
		String end_time = end_datetime.split(" ")[1];
		
		int eyear = Integer.parseInt(end_date.split("-")[0]);
		int emonth = Integer.parseInt(end_date.split("-")[1]);
		int eday = Integer.parseInt(end_date.split("-")[2]);
		
		int ehh = Integer.parseInt(end_time.split(":")[0]);
		int emm = Integer.parseInt(end_time.split(":")[1]);
		
		Calendar ed = Calendar.getInstance();
		
		ed.set(eyear, emonth - 1, eday, ehh, emm);
		
		// Both calendars start from the current instant and only their fields down to minutes are
		// overwritten, so the difference reflects the given minutes.
		long duration_long = ed.getTimeInMillis() - sd.getTimeInMillis();
		
		// Worked example: 08:15 to 10:40 on the same day is 8700 seconds. That gives 8700/3600 = 2
		// hours and 8700/60 - 120 = 25 minutes. If the end is 90 minutes before the start,
		// division truncates toward zero and gives "-1 hour, -30 min".
		long duration_h = TimeUnit.MILLISECONDS.toSeconds(duration_long) / 3600;
		long duration_m = TimeUnit.MILLISECONDS.toSeconds(duration_long) / 60 - duration_h * 60;
		
        String duration = String.format("%d hour, %d min",
        		duration_h, duration_m);
        
        return duration;		

		
	}
	
	
	/**
	 * Always yields exactly ten ruled rows: one per line of details, up to ten, with blank rules
	 * for the rest. Lines after the tenth are not printed. An empty string splits into one empty
	 * line.
	 */
	private void set_details(String details, Paragraph preface){
		String[] data = details.split("\n");
		
		for (int i = 0; i < 10; i++){
			if (data.length > i){
				LineSeparator line = new LineSeparator(1.0F, 100.0F, null, Element.ALIGN_CENTER, -2);
				preface.add(line);
				preface.add(new Paragraph(data[i], smallBold));
			}
			else{
				draw_lines(preface, 1);
			}
		}
		
		// Adds two blank lines between the detail rows and the time and mileage table.
		addEmptyLine(preface, 2);
		
	}
	
	/**
	 * Same layout as set_details but with five rows and no trailing blank lines. A null notes
	 * string throws before anything is added.
	 */
	private void set_notes(String notes, Paragraph preface){
		String[] data = notes.split("\n");
		
		for (int i = 0; i < 5; i++){
			if (data.length > i){
				LineSeparator line = new LineSeparator(1.0F, 100.0F, null, Element.ALIGN_CENTER, -2);
				preface.add(line);
				preface.add(new Paragraph(data[i], smallBold));
			}
			else{
				draw_lines(preface, 1);
			}
		}

	}
	
	
	/**
	 * Looks up the order row whose id equals idx and decodes its signature image.
	 */
	private Bitmap get_signature_by_bmp(String idx){
		String where_clause = "id=?";
	    // Each call opens a new helper and database handle, and the handle is closed after
	    // reading the row, before decoding.
	    DatabaseHelper mOpenHelper = new DatabaseHelper(context);
	    Configuration config = context.getResources().getConfiguration();
	    mOpenHelper.setconfig(config);
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    // The blob is read by position, column index 9 of "*", so this depends on the column order
	    // of the orders table.
	    String[] col = {"*"};
	    Cursor cur = db.query("orders", col, where_clause, new String[] { idx }, null, null, null);
	    
	    byte[] ss = null;
	    // Only an exact single match is used. Zero rows or duplicate ids both leave ss null.
	    if (cur.getCount() == 1) {
            cur.moveToFirst();
            ss = cur.getBlob(9);
        }
	    
	    cur.close();
	    db.close();
	    // Runs even when no single row matched. ss is then null, and the NullPointerException
	    // fails addsignature, so no PDF is written.
	    Bitmap bmpout = BitmapFactory.decodeByteArray(ss, 0, ss.length);
	    return bmpout;
	}
	
	

}
