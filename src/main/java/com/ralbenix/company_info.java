/*
 * Edits a single company record, the row whose id is idx, in the company table. On create the text
 * fields and the km or mile radio buttons are filled from that row if it exists, and the external
 * storage path is appended to the logo prompt. Saving reads every field, trims it, upserts it
 * through write_records, then shows a toast; the cancel button just closes the screen. Each
 * database helper opens and closes its own DatabaseHelper connection, so calls share no open
 * handle.
 */
package com.ralbenix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class company_info extends Activity{
	
	/**
	 * Record id used both for the save where-clause and the load filter, so loading and saving
	 * always target the same row.
	 */
	String idx = "1";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_info);
		
		// The external storage root plus "/RalbeNix" is appended to the logo prompt text.
		String file_dir = Environment.getExternalStorageDirectory()+"/RalbeNix";
		
		 final Button saveButton = (Button)this.findViewById(R.id.saveButtoncom);
		 final Button cancelButton = (Button)this.findViewById(R.id.cancelButtoncom);
		 final TextView logoprompt = (TextView)this.findViewById(R.id.edit_company_tv_logo1);
		 
		 
		 set_text(idx);
		 // Appends to the text the layout already gave the prompt rather than replacing it.
		 logoprompt.append(file_dir);
		 
		 saveButton.setOnClickListener(new View.OnClickListener(){

			 public void onClick(View arg0) {
					try{

						save_content(idx);
					}catch (Exception e) {}
				}});
		 
		 cancelButton.setOnClickListener(new View.OnClickListener(){

			 public void onClick(View arg0) {
					try{
						company_info.this.finish();
					}catch (Exception e) {}
				}});		 
	}//on create end
	
	private void save_content(String idx){
		
		EditText comp_name = (EditText)this.findViewById(R.id.edit_company_et_name);
		EditText comp_postal = (EditText)this.findViewById(R.id.edit_company_et_postal);
		EditText comp_addr = (EditText)this.findViewById(R.id.edit_company_et_addr);
		EditText comp_city = (EditText)this.findViewById(R.id.edit_company_et_city);
		EditText comp_province = (EditText)this.findViewById(R.id.edit_company_et_province);		
		EditText comp_tel = (EditText)this.findViewById(R.id.edit_company_et_tel);
		EditText comp_email = (EditText)this.findViewById(R.id.edit_company_et_email);
		EditText comp_employee = (EditText)this.findViewById(R.id.edit_company_et_employee);
		EditText comp_website = (EditText)this.findViewById(R.id.edit_company_et_website);
		EditText comp_mprice = (EditText)this.findViewById(R.id.edit_company_et_mprice);
		
		RadioButton mRadio_km = (RadioButton)this.findViewById(R.id.radio0_km);
		
		// Column names in order: each index used for values.put here matches the data_content
		// index set_text reads, e.g. index 2 is phone in both.
		final String col_name[]	= { "id","name","phone","employee_name",
				"address","city","province","postalcode",
				"email","website", "mileage_price","is_km"};
		
		try{
			// Unquoted comparison, e.g. "id=1" for idx "1"; set_text builds a quoted form of the
			// same id.
			String where_clause = col_name[0] + "=" + idx;
			String comp_name_v = comp_name.getText().toString().trim();
			String comp_postal_v = comp_postal.getText().toString().trim();
			String comp_addr_v = comp_addr.getText().toString().trim();
			String comp_city_v = comp_city.getText().toString().trim();
			String comp_province_v = comp_province.getText().toString().trim();
			String comp_tel_v = comp_tel.getText().toString().trim();
			String comp_email_v = comp_email.getText().toString().trim();
			String comp_employee_v = comp_employee.getText().toString().trim();
			String comp_website_v = comp_website.getText().toString().trim();
			String comp_mprice_v = comp_mprice.getText().toString().trim();
			// Stored as 1 only when the km radio is checked, otherwise 0, which set_text maps back
			// to the mile radio.
			int comp_is_km = 0;
			
			if(mRadio_km.isChecked()){
				comp_is_km = 1;
			}
			
			ContentValues values = new ContentValues();
			
			values.put(col_name[1], comp_name_v);
			values.put(col_name[2], comp_tel_v);
			values.put(col_name[3], comp_employee_v);
			values.put(col_name[4], comp_addr_v);
			values.put(col_name[5], comp_city_v);
			values.put(col_name[6], comp_province_v);
			values.put(col_name[7], comp_postal_v);
			values.put(col_name[8], comp_email_v);
			values.put(col_name[9], comp_website_v);
			// Mileage price is stored as the trimmed text without parsing, so an empty field is
			// saved as an empty string.
			values.put(col_name[10], comp_mprice_v);
			values.put(col_name[11], comp_is_km);
			
			// Inserts the row when no row with this id exists yet, otherwise updates it; any
			// exception from reading views or the database lands in the catch and shows its
			// message.
			write_records("company", values, where_clause); // values and condition not null
			
			Toast.makeText(this, "Record Saved id="+idx,Toast.LENGTH_LONG).show();
			
		}catch(Exception e){
			
			Toast.makeText(this, "save() error: "+e.getMessage(),Toast.LENGTH_LONG).show();
		}//catch end
	}//save end
	
	
	private void set_text(String idx){
		
		// Quoted filter, e.g. "id = '1'"; it is used for both the existence check and the load.
		String filter = "id = '"+ idx + "'";
		
		EditText comp_name = (EditText)this.findViewById(R.id.edit_company_et_name);
		EditText comp_postal = (EditText)this.findViewById(R.id.edit_company_et_postal);
		EditText comp_addr = (EditText)this.findViewById(R.id.edit_company_et_addr);
		EditText comp_city = (EditText)this.findViewById(R.id.edit_company_et_city);
		EditText comp_province = (EditText)this.findViewById(R.id.edit_company_et_province);		
		EditText comp_tel = (EditText)this.findViewById(R.id.edit_company_et_tel);
		EditText comp_email = (EditText)this.findViewById(R.id.edit_company_et_email);
		EditText comp_employee = (EditText)this.findViewById(R.id.edit_company_et_employee);
		EditText comp_website = (EditText)this.findViewById(R.id.edit_company_et_website);
		EditText comp_mprice = (EditText)this.findViewById(R.id.edit_company_et_mprice);
		
		RadioButton mRadio_km = (RadioButton)this.findViewById(R.id.radio0_km);
		RadioButton mRadio_mile = (RadioButton)this.findViewById(R.id.radio1_mile);
		String name="",phone="",address="",city="",province="",postal_code="";
		String email="",employee="",website="",mprice="";
		int is_km = 0;
		
		try{
			// The count check comes first because loadData_content moves to the first row and
			// reads it without checking, which throws on an empty cursor.
			if(DBrecords("company", filter) > 0){
				
				String[] data_content = loadData_content("company", filter);

				name = data_content[1];
				phone = data_content[2];
				employee = data_content[3];
				address = data_content[4];
				city = data_content[5];
				province = data_content[6];
				postal_code = data_content[7];
				email = data_content[8];
				website = data_content[9];
				mprice = data_content[10];
				// A null is_km column leaves the slot null, so parseInt throws and the catch shows
				// a toast; the setText calls come after this parse, so the fields stay as the
				// layout left them.
				is_km = Integer.parseInt(data_content[11]);
				
				comp_name.setText(name);
				comp_tel.setText(phone);
				comp_employee.setText(employee);
				comp_addr.setText(address);
				comp_city.setText(city);
				comp_province.setText(province);
				comp_postal.setText(postal_code);
				comp_email.setText(email);
				comp_website.setText(website);
				comp_mprice.setText(mprice);
				
				// Any stored value other than 1 selects the mile radio.
				if(is_km == 1){
					mRadio_km.setChecked(true);
					}else{mRadio_mile.setChecked(true);}
		
				}//outer if end
		}catch(Exception e1){
			Toast.makeText(this, "set_text() error: "+ e1.getMessage(), Toast.LENGTH_LONG).show();
		}//catch end
	}
	

	 /**
	  * Upsert helper: queries ids matching where_clause; with no match it inserts and returns 0,
	  * otherwise it updates and returns the number of rows changed.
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
	 }//write_records end
	 
	 /**
	  * Counts rows matching where_clause; a null clause counts the whole table.
	  */
	 public int DBrecords(String table, String where_clause){
	 		
	 		DatabaseHelper mOpenHelper = new DatabaseHelper(this);
			Configuration config = this.getBaseContext().getResources().getConfiguration();
	 		mOpenHelper.setconfig(config);
	 		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	 		
	 		String col[] = {"*"};
	 		Cursor cur = db.query(table, col, where_clause,null, null, null,"id");
			int count = cur.getCount();
			cur.close();
	 		db.close();
	 		
	 		return count;
	 	}//DBrecords end
	 
	 /**
	  * Returns each column of the first matching row, ordered by id, as a string; null columns
	  * stay null in the array, whose length equals the number of columns the query returns.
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
				
				if(cur.getString(i) != null){
						data[i] = cur.getString(i);
					}
				}//for end
			cur.close();
			db.close();
			return data;
			
		}//loadData_content end
	

}//final end
