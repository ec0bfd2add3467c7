/*
 * Shows a two-choice setting, stored as 0 or 1 in the SYS_CONFIG table, and lets the user save it
 * or leave. On create the radio buttons are preset from the table's first row. The save button
 * upserts the chosen value into the row matching ID=1, and the back button closes the screen. Each
 * database helper opens its own DatabaseHelper, runs one query, then closes the cursor and
 * database, so no connection is held between calls.
 */
package com.ralbenix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

public class Sys_config extends Activity{

	/**
	 * Holds the last chosen value: 1 when the second radio is checked, 0 when the first is; if
	 * neither is checked on save, the previous value is written again.
	 */
	int is_cust_email_s = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sys_config);
		
		final Button savecfgbtn = (Button)this.findViewById(R.id.btn_syscfg_save);
		final Button backcfgbtn = (Button)this.findViewById(R.id.btn_syscfg_back);
		
		final RadioButton Radio0_email = (RadioButton)this.findViewById(R.id.radio0_email);
		final RadioButton Radio1_email = (RadioButton)this.findViewById(R.id.radio1_email);
		
		final ContentValues tosys = new ContentValues();
		
		set_text();
		
		savecfgbtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				try{
					//save to database
					if(Radio1_email.isChecked()){
						is_cust_email_s = 1;
					}else if(Radio0_email.isChecked()){
						is_cust_email_s = 0;
					}
					
					// The same ContentValues is reused across clicks, so it is emptied before each
					// save puts the new value.
					if (tosys.size()>0){
						tosys.clear();
					}
					tosys.put("SYS_VALUE", is_cust_email_s);
					write_records("SYS_CONFIG", tosys, "ID=1");
					
				}catch (Exception e) {}
			}});
		
		
		backcfgbtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				try{
					Sys_config.this.finish();
				}catch (Exception e) {}
			}});
	}
	
	private void set_text(){
		
		RadioButton Radio0_email = (RadioButton)this.findViewById(R.id.radio0_email);
		RadioButton Radio1_email = (RadioButton)this.findViewById(R.id.radio1_email);
		
		try{
			if(DBrecords("SYS_CONFIG") > 0){
				String[]data_content_sys = loadData_content("SYS_CONFIG",null);
				// The fourth column of the first row is read as the flag; if that column is null
				// the slot stays null, parseInt throws, and the catch shows a toast with no radio
				// set.
				int is_cust_email_s = Integer.parseInt(data_content_sys[3]);
				
				if(is_cust_email_s == 1){
					Radio1_email.setChecked(true);
				}else {
					Radio0_email.setChecked(true);
				}
			}
		}catch(Exception e1){
			Toast.makeText(this, "set_text() error: "+ e1.getMessage(), Toast.LENGTH_LONG).show();
		}//catch end
	}
	
	/**
	 * Upserts: it counts rows matching where_clause; with none it inserts values and returns 0,
	 * otherwise it updates those rows and returns how many changed.
	 */
	public int write_records(String table, ContentValues values, String where_clause){

		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int result = 0;
		
		String col[] = {"id"};
		Cursor cur = db.query(table, col, where_clause,null, null, null,"id");
		int count = cur.getCount();
    	if(count==0){
			db.insert(table, null, values);
    	}else{
    		result = db.update(table, values, where_clause, null); 
    	}
    	cur.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Counts every row of the table with no filter, so set_text reads only when at least one row
	 * exists.
	 */
	public int DBrecords(String table){
		
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		String col[] = {"id"};
		Cursor cur = db.query(table, col, null, null, null, null,"id");
		int count = cur.getCount();
    	cur.close();
    	db.close();
    	
    	return count;
 	}
	
	/**
	 * Copies each column of the first row, ordered by id, into a string array; null columns stay
	 * null, and index 9 is always set to an empty string.
	 */
	public String[] loadData_content(String table, String where_clause){
		
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		String col[] = {"*"};
		Cursor cur = db.query(table, col, where_clause,null, null, null,"id");
		cur.moveToFirst();
		int k = cur.getColumnCount();
		String data[] = new String[k];

		for(int i = 0 ; i < k ; i++){
			if(i == 9){ data[i] = "";}
			else if(cur.getString(i) != null){
				data[i] = cur.getString(i);
			}
		}
		cur.close();
		db.close();
		return data;
	}
	
}//final end
