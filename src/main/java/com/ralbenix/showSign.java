package com.ralbenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Full-screen signature pad locked to landscape; the drawing is stored as a PNG in the signature
 * column of the orders row with the given id.
 */
public class showSign extends Activity 
{
	/**
	 * file_name always names the same file inside file_dir, so each export replaces the previous
	 * one.
	 */
	private static String file_dir = Environment.getExternalStorageDirectory()+"/RalbeNix";
	private static String file_name = Environment.getExternalStorageDirectory()+"/RalbeNix/3.png";

	private MyImageSign imageSign;
	/**
	 * These defaults stay in use only if reading the display size throws.
	 */
	int screenw =320;
	int screenh =200;
	String idx = null;
	/**
	 * Created once with the activity, so the stored sign time is when the activity opened, not
	 * when Save was pressed.
	 */
	final Calendar c = Calendar.getInstance(); //Used for saving sign datetime to DB

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
//showSign window in landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
//Retrieve information passed from Main Activity==>Show Info.
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			idx = extras.getString("idx");
		}
		// Check the display width, height to get the right size imageSign surface
		try
		{
			WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			// The larger side always becomes the width, so a display reporting 480x800 still gives
			// an 800x480 surface and bitmap.
			if (d.getWidth()>d.getHeight()) // Landscape mode
			{
				screenw =d.getWidth();
				screenh =d.getHeight();
			}
			else //Portrait mode
			{
				screenh =d.getWidth();
				screenw =d.getHeight();
			}		
			imageSign = new MyImageSign(this, screenw, screenh);
			this.setContentView(imageSign);
		}
		catch(Exception e)
		{
		}
  }

// This method is called each time the orientation is changed. showSign works properly landscape only
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
      super.onConfigurationChanged(newConfig);
	}


//========================Add menu===========================
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		String SaveBtn= "Save and Exit";
		String ClearBtn= "Clear";
		String exitBtn= "Exit";
		// The item ids 0, 1 and 2 must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, SaveBtn); //Group, ID, Order, Content 
		menu.add(0, 1, 0, ClearBtn);
		menu.add(0, 2, 0, exitBtn);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case 0:
			SaveBtn();
			break;

		case 1:
			ClearBtn();
			break;

		case 2:
			ExitBtn();
			break;
		}
		// Returns true for every item, including ids with no case.
		return true;
	}
//=================================Save Button Clicked=================================
	public void SaveBtn()
	{
		try
		{
			Bitmap Bmp = draw_signature_to_Bmp(screenw,screenh);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 80 does not change the output.
			Bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
			// add_signature shows its own error and returns false when the row was not written;
			// the pad then stays open, so the toast and RESULT_OK below follow only a stored row.
			if (!add_signature(bos)) return;
			Toast.makeText(this, "Signature Saved into DB"+" id="+idx, Toast.LENGTH_LONG).show();
			final Intent resultIntent = new Intent();
			// The calling activity reads issign from the result to learn that a signature was
			// stored.
			resultIntent.putExtra("issign", true); //Send flag back to editorder
			setResult(RESULT_OK, resultIntent);
			finish(); 
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	
		}	
	} //End menu
	
//=================================Clear Button Clicked=================================
	public void ClearBtn()
	{
		// Clearing replaces the view with a new surface instead of erasing the old path.
		imageSign = new MyImageSign(this,screenw,screenh);
		this.setContentView(imageSign);
	}
	
//=================================Exit Button Clicked=================================
	public void ExitBtn()
	{
		finish();
	}
	
	
	/*===========================================
	called by "SaveBtn()"
	idx
	bos: ByteArrayOutputStream
	============================================*/
	private boolean add_signature(ByteArrayOutputStream bos)
	{
		try
		{
			//assign values
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added. No part is zero-padded, so minute 7 is
			// written as :7.
			int month = c.get(Calendar.MONTH)+1;
			int day = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// The id is quoted as an SQL string, so 42 becomes id='42'.
			String where_clause = "id="+DatabaseUtils.sqlEscapeString(String.valueOf(idx));					//Check record id
			String sign_date= String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day)+" "+String.valueOf(hour)+":"+String.valueOf(minute);
			ContentValues values = new ContentValues();
			// The id is part of the values, so an insert creates the row under the id the WHERE
			// clause matches.
			values.put("id", idx);
			values.put("sign_datetime", sign_date);
			// issign is stored as the text "true", not as a number.
			values.put("issign", "true");
			values.put("signature",bos.toByteArray()); //Save signature bmp
			// Updates the orders row whose id matches, or inserts when none does.
			write_records(values, where_clause);
			return true;
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

//=================================Generate bitmap from canvas, called by SaveBtn()=================================
	public Bitmap draw_signature_to_Bmp(int screenw, int screenh)
	{
		//Error when imageSign ==null
		Bitmap Bmp = Bitmap.createBitmap(screenw, screenh, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(Bmp);
		Paint sigPaint = new Paint();
		sigPaint.setTextSize(screenh/13);		
		Paint signPaint = new Paint();
		signPaint.setStrokeWidth(3);
	//Create path to draw as line
		Paint mPaint = new Paint();
		// Only the path is drawn: an 11-pixel blue stroke with round joins.
		mPaint.setStrokeWidth(11);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setColor(Color.BLUE);
		Path mPath = imageSign.get_path(); //Path for line drawnig
		// The white fill comes first so the stroke lands on top, and the ARGB bitmap ends up fully
		// opaque.
		mCanvas.drawColor(Color.WHITE);  	//Background
		mCanvas.drawPath(mPath, mPaint); //save full screen sign line
	//Save canvas to Bitmap
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
  	return Bmp;
	}
	
//============This method is not used in this activity================
  private Bitmap get_signature_by_bmp(String idx) 
  {		
//At the moment, only one signature
		String where_clause = "id="+DatabaseUtils.sqlEscapeString(String.valueOf(idx)); //Check record id
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = getBaseContext().getResources().getConfiguration();
    mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] col = {"*"};									//Columns' names for selecting record        
		Cursor cur = db.query("orders", col, where_clause, null, null, null, null);
		byte ss[]=null; //Signature in binary from DB
		if (cur.getCount()==1)
		{
			cur.moveToFirst();
			ss = cur.getBlob(9); //Retrieve signature in binaryImage
		}
		cur.close();
    Bitmap bmpout = BitmapFactory.decodeByteArray(ss, 0, ss.length); //Convert to bmp
		db.close(); 						
		return bmpout;
  }
	
//============This method is not used in this activity================
  private void save_bmp_from_db_to_file()
  {
		try
		{
			File myfile;
			Bitmap Bmp = get_signature_by_bmp(idx);
			File dirFile = new File(file_dir);      // Create working directory
			if(!dirFile.exists()) 
			{
				dirFile.mkdir();
			}
			myfile = new File(file_name);
			if(!myfile.exists())
				myfile.createNewFile();		  
			FileOutputStream fos = new FileOutputStream(myfile);
			if (fos!=null) 
			{
	 			Bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			   fos.flush();
			   fos.close();
			}			
		}
		catch(Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();		
		}
  }
	
//===============================Write to DB table===========
	public int write_records(ContentValues values, String where_clause)
	{		
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = getBaseContext().getResources().getConfiguration();
    mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();					//Get database
		int result=0;
		String data_name[] ={"id"};																			//Columnes' names for selecting record
		// Only the id column is fetched because the row count alone decides between insert and
		// update; returns 0 after an insert, otherwise the rows updated.
		Cursor cursor = db.query("orders", data_name, where_clause, null, null, null, "id");	//Get query
		//=========check if id exits
		int k = cursor.getCount(); //k=0 => New record
		if(k==0) //New record, insert
		{
			db.insertOrThrow("orders", null, values);  
		}
		else
		{
			result = db.update("orders",values, where_clause,null);
		}
		cursor.close();
		db.close();
		return result;
	} 


//Create dialog for Confirming QUIT
	protected void dialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String confirmquit = getString(R.string.confirmsave);
		String  title = getString(R.string.title);
		String confirm = getString(R.string.confirm);
		String  cancel = getString(R.string.confirmexit);
		builder.setMessage (confirmquit);
		builder.setTitle (title);
		builder.setPositiveButton (confirm, new DialogInterface.OnClickListener()
		 {
		 	public void onClick(DialogInterface dialog, int which)
		 	{
		 		// Confirming saves the current drawing the same way SaveBtn does and returns
		 		// issign to the caller.
		 		dialog.dismiss();
				//Save sign now, this part is used when press Back button
				Bitmap Bmp = draw_signature_to_Bmp(screenw,screenh); //Generate canvas Bmp
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
				if (!add_signature(bos)) return;
				Toast.makeText(showSign.this, "Signature Saved into DB"+" id="+idx, Toast.LENGTH_LONG).show();
				final Intent resultIntent = new Intent();
				resultIntent.putExtra("issign", true); //Add info back to editorder
				setResult(RESULT_OK, resultIntent);
				finish();
		 	}
		 });
		builder.setNegativeButton (cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
		     	// Declining closes without setting a result, so the caller receives
		     	// RESULT_CANCELED.
		     	dialog.dismiss(); //	close dialog
		     	finish();
			}
		});
		builder.create().show();
	}	
	
//===============================Back Key Detected===========================
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    // Disable the "BACK"
  	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
  	{
  		// Only the first press opens the dialog; repeats from a held key are ignored.
  		dialog();
  	}  
  	return false;
  }	
//=======================
}
