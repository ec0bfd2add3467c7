/*
 * Edits one row of the customers table, or creates it, with one text field per column. onCreate
 * takes the id and the isnew flag from the launching intent. For an existing customer it calls
 * set_text, which counts matching rows with DBrecords and then fills the fields from
 * loadData_content. The save button calls save_content, which gathers the trimmed field text and
 * passes it to write_records to insert or update the row with that id. Each database method opens
 * its own DatabaseHelper, applies the current configuration, and closes the database before it
 * returns.
 */
package com.ralbenix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class edit_customer extends Activity 
{

	/**
	 * Stays "0" when the activity is started without extras, so a save then writes the row with id
	 * '0'.
	 */
	String idx="0"; //id of customer idx==isnew(true) for new customer
	boolean isnew = false; //check if a new custumer is being added
	
	//===========================Create Activity====================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_customer);
		TextView cust_id = (TextView) findViewById (R.id.edit_customer_tv_id);
		Button saveButton = (Button) findViewById (R.id.saveButtonec);
		Button cancelButton = (Button) findViewById (R.id.cancelButtonec);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// A missing "isnew" key reads as false, so the activity then treats the id as an
			// existing customer and tries to load it.
			idx = extras.getString("idx");
			isnew = extras.getBoolean("isnew");
			// Appends to the label's layout text rather than replacing it.
			cust_id.append(idx);
			// For a new customer the fields keep their layout contents until the user types.
			if (!isnew)
				set_text(idx); //Fill the UI with information from DB
		}
		
		saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			  try{			
				  	// Reads the idx field set in onCreate, not a value captured when the listener
				  	// was built.
				  	save_content(idx);
				}
			  catch(Exception e)
			  {
			  }
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			  try{
				  finish(); 
				}
			  catch(Exception e)
			  {
			  }
			}
		});
	}	
	
	//========================Save Content to DB=======================
	private void save_content(String idx)
	{
		EditText cust_name = (EditText) findViewById (R.id.edit_customer_et_name);
		EditText cust_postal = (EditText) findViewById (R.id.edit_customer_et_postal);
		EditText cust_addr = (EditText) findViewById (R.id.edit_customer_et_addr);
		EditText cust_city = (EditText) findViewById (R.id.edit_customer_et_city);
		EditText cust_province = (EditText) findViewById (R.id.edit_customer_et_province);
		EditText cust_tel = (EditText) findViewById (R.id.edit_customer_et_tel);
		EditText cust_email = (EditText) findViewById (R.id.edit_customer_et_email);
		EditText cust_person = (EditText) findViewById (R.id.edit_customer_et_person);
		EditText cust_notes = (EditText) findViewById (R.id.edit_customer_et_notes);
		EditText cust_distance = (EditText) findViewById (R.id.edit_customer_et_distance);

		//Columns' names
		String[] col_name ={"id","cust_id","postal_code","address","city","province","contact_no","email","contact_person","notes","distance"};
		//Values
		try
		{			
			ContentValues values = new ContentValues();
			// sqlEscapeString quotes the value and doubles any inner single quotes, so idx 12
			// gives the clause id='12'.
			String where_clause = "id="+DatabaseUtils.sqlEscapeString(String.valueOf(idx));

			String cust_name_v = cust_name.getText().toString().trim();
			String cust_postal_v = cust_postal.getText().toString().trim();
			String cust_addr_v = cust_addr.getText().toString().trim();
			String cust_city_v = cust_city.getText().toString().trim();
			String cust_province_v = cust_province.getText().toString().trim();
			String cust_tel_v = cust_tel.getText().toString().trim();
			String cust_email_v = cust_email.getText().toString().trim();
			String cust_person_v = cust_person.getText().toString().trim();
			String cust_notes_v = cust_notes.getText().toString().trim();
			// An empty field is stored as an empty string.
			String cust_distance_v = cust_distance.getText().toString().trim();

			// The id is stored with the values, so an insert creates the row that the WHERE clause
			// matches, and an update writes the same id back.
			values.put(col_name[0], idx); 
			// The name goes into the cust_id column. set_text reads columns back by position, so
			// this order must match the table's column order.
			values.put(col_name[1], cust_name_v); 
			values.put(col_name[2], cust_postal_v); 
			values.put(col_name[3], cust_addr_v); 
			values.put(col_name[4], cust_city_v); 
			values.put(col_name[5], cust_province_v); 
			values.put(col_name[6], cust_tel_v); 
			values.put(col_name[7], cust_email_v); 
			values.put(col_name[8], cust_person_v); 
			values.put(col_name[9], cust_notes_v);
			values.put(col_name[10], cust_distance_v);
			write_records(values, where_clause);
			// Reached after write_records returns, whether it inserted or updated.
			Toast.makeText(this, "Record Saved" + " id=" + idx, Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			Toast.makeText(this, "save() error: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}	
	//========================end=======================
	
	
	//==================Read DB records then fill into UI=========================
	private void set_text(String idx)
	{
		// Built the same way as the save clause, so loading and saving address the same row.
		String filter ="id = "+DatabaseUtils.sqlEscapeString(String.valueOf(idx));
    //UI items
		TextView view = (TextView) findViewById (R.id.edit_customer_tv_id);
		EditText cust_name = (EditText) findViewById (R.id.edit_customer_et_name);
		EditText cust_postal = (EditText) findViewById (R.id.edit_customer_et_postal);
		EditText cust_addr = (EditText) findViewById (R.id.edit_customer_et_addr);
		EditText cust_city = (EditText) findViewById (R.id.edit_customer_et_city);
		EditText cust_province = (EditText) findViewById (R.id.edit_customer_et_province);
		EditText cust_tel = (EditText) findViewById (R.id.edit_customer_et_tel);
		EditText cust_email = (EditText) findViewById (R.id.edit_customer_et_email);
		EditText cust_person = (EditText) findViewById (R.id.edit_customer_et_person);
		EditText cust_notes = (EditText) findViewById (R.id.edit_customer_et_notes);
		EditText cust_distance = (EditText) findViewById (R.id.edit_customer_et_distance);
		//=======DB records=====
		try
		{
			// The rows are counted first because loadData_content reads the first row without
			// checking that one exists.
			int k = DBrecords("customers",filter);
			if (k>0)
			{
				// Index 0 is the id column, so the customer fields are read from positions 1 to
				// 10.
				String[] data_content = loadData_content("customers", filter);
				String name = data_content[1];
				String postal_code = data_content[2];
				String address = data_content[3];
				String city = data_content[4];
				String province = data_content[5];
				String contact_no = data_content[6];
				String email = data_content[7];
				String contact_person = data_content[8];
				String notes = data_content[9];
				String distance = data_content[10];
				
				cust_name.setText(name); 
				cust_postal.setText(postal_code); 
				cust_addr.setText(address); 
				cust_city.setText(city); 
				cust_province.setText(province); 
				cust_tel.setText(contact_no); 
				cust_email.setText(email); 
				cust_person.setText(contact_person); 
				cust_notes.setText(notes); 
				cust_distance.setText(distance);
			}			
		}
		catch (Exception e)
		{
			Toast.makeText(this, "set_text() error: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	//========================end=======================
		
	
	//===============================Write content to DB table (insert if new, otherwise update)===========
	public int write_records(ContentValues values, String where_clause)
	{		
    // setconfig is given the current configuration before the database is opened. DBrecords and
    // loadData_content repeat the same setup.
    DatabaseHelper mOpenHelper = new DatabaseHelper(this);
    Configuration config = getBaseContext().getResources().getConfiguration();
    mOpenHelper.setconfig(config);

    SQLiteDatabase db = mOpenHelper.getWritableDatabase();					//Get database
    int result=0;
		String data_name[] ={"id"};																			//Columnes' names for selecting record
		// Only the id column is fetched, because the cursor is used just for its row count.
		Cursor cursor = db.query("customers", data_name, where_clause, null, null, null, "id");	//Get query

		int k = cursor.getCount(); //k=0 => New record
		// With no match the row is inserted. With one or more matches, every matching row is
		// updated with the same values.
		if(k==0) //New record, insert
		{
			db.insert("customers", null, values);  
		}
		else
			result = db.update("customers",values, where_clause,null);
		cursor.close();
		db.close();
		// Stays 0 after an insert. After an update it is the number of rows changed.
		return result;
	}
	//========================end=======================

	
	//===============================Check DB table=======================
	public int DBrecords(String table, String where_clause)
	{
    DatabaseHelper mOpenHelper = new DatabaseHelper(this);
    Configuration config = getBaseContext().getResources().getConfiguration();
    mOpenHelper.setconfig(config);
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();	
  	String Col[] = {"*"};
		// Selects every column of every matching row. The row count is the only value kept.
		Cursor cur = db.query(table, Col, where_clause, null, null, null, "id");
		int k= cur.getCount();	
		cur.close();
	  db.close();
	  return k;
	}
	//========================end=======================	
	
	//========================read contents from DB=======================	
	public String[]  loadData_content(String table, String where_clause)
	{
    DatabaseHelper mOpenHelper = new DatabaseHelper(this);
    Configuration config = getBaseContext().getResources().getConfiguration();
    mOpenHelper.setconfig(config);
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
  	String Col[] = {"*"};
			
	Cursor cur = db.query(table, Col, where_clause, null, null, null, "id");
	// Reads only the first matching row, so at least one row must match. set_text checks this
	// through DBrecords.
	cur.moveToFirst();	
  int k= cur.getColumnCount();
  // The array has one entry per table column, in the table's column order.
  String data[] = new String [k];
	for (int i=0;i<k;i++) 
	{					 
		// A SQL NULL leaves that entry at its default of null.
		if(cur.getString(i)!=null)
			data[i]=cur.getString(i);
	}
	cur.close();
	db.close();
	return data;
	}		
}
//end edit_customer
