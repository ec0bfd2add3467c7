/*
 * Creates and migrates the app's SQLite database of orders, customers, one company profile and a
 * SYS_CONFIG settings table, and reads single values from it. SQLiteOpenHelper calls onCreate when
 * the file has no version and onUpgrade when the stored version is below DB_VERSION. onUpgrade
 * runs its steps in a fixed order, each guarded by the company column count or the stored version,
 * and may call update_records to rewrite order times through stringToDate. load_value opens the
 * database for each lookup and closes it afterwards.
 */
package com.ralbenix;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME="ralbenix.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases. The steps
     * there are keyed on the stored version: below 26, up to 26, and below 28.
     */
    private static final int DB_VERSION = 28;
    /**
     * Null until setconfig is called; onCreate reads it back through getconfig.
     */
    Configuration config=null;
    DatabaseHelper(Context context) {
            // The database is not opened here; SQLiteOpenHelper opens it, and runs onCreate or
            // onUpgrade, on the first getWritableDatabase or getReadableDatabase call.
            super(context, DB_NAME, null, DB_VERSION);
    }
    public void setconfig(Configuration config) {
        this.config=config;
    }
    private Configuration getconfig() {
        return config;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
            config = getconfig();
            // Dropping first lets creation succeed even if a file without a version already holds
            // these tables.
            db.execSQL("DROP TABLE IF EXISTS orders");
            db.execSQL("DROP TABLE IF EXISTS customers");
            db.execSQL("DROP TABLE IF EXISTS company");
            db.execSQL("CREATE TABLE orders("+
            "id INTEGER PRIMARY KEY,"+
            "cust_id TEXT,"+
            "time_start DATETIME,"+
            "time_end DATETIME,"+
            "mileage_start INTEGER DEFAULT 0,"+
            "mileage_end INTEGER,"+
            "addr_start TEXT,"+
            "addr_end TEXT,"+
            "details TEXT,"+
            "signature BLOB,"+
            "issign TEXT DEFAULT false,"+
            "notes TEXT,"+
            "cust_phone TEXT,"+
            "sign_datetime DATETIME,"+
            "employee TEXT,"+
            "print_name TEXT"+
            ");");
            // Here cust_id, not id, is the primary key, so id values may repeat.
            db.execSQL("CREATE TABLE customers("+
            "id INTEGER,"+
            "cust_id TEXT PRIMARY KEY,"+
            "postal_code TEXT,"+
            "address TEXT,"+
            "city TEXT,"+
            "province TEXT,"+
            "contact_no TEXT,"+
            "email TEXT,"+
            "contact_person TEXT,"+
            "notes TEXT,"+
            "distance INTEGER DEFAULT 0"+
            ");");
            db.execSQL("CREATE TABLE company("+
            "id INTEGER PRIMARY KEY,"+
            "name TEXT,"+
            "phone TEXT,"+
            "employee_name TEXT,"+
            "address TEXT,"+
            "city TEXT,"+
            "province TEXT,"+
            "postalcode TEXT,"+
            "email TEXT, "+
            "website TEXT," +
            "mileage_price number," +
            "is_km INTEGER default 1" +
            ");");
            // Values go in by column position: id 1, cust_id 'Customer Sample', empty contact
            // fields and distance 0.
            db.execSQL("insert into customers Values('1','Customer Sample','','Pacific Centre Mall, West Georgia Street','Vancouver','BC','','','','','0');");
            // By position, the sample company gets mileage_price 0.5 and is_km 0 after its ten
            // text columns.
            db.execSQL("insert into company Values('1','My Company','123456789','Employee-101','Metrotown','Burnaby','BC','','','','0.5','0');");
            
            
            db.execSQL("DROP TABLE IF EXISTS SYS_CONFIG");
            db.execSQL("CREATE TABLE SYS_CONFIG("+
                        "ID int not null,"+
                        "NAME TEXT,"+
                        "DESCRIPTION TEXT,"+
                        "SYS_VALUE TEXT, "+
                        "primary key (ID));");
            // Starts the settings table with a single row, ID 1, named is_cust_email with
            // SYS_VALUE '1'.
            db.execSQL("INSERT INTO SYS_CONFIG VALUES(1,'is_cust_email','','1');");

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	try {
	    	String[] col = {"*"};
	    	// The column count comes from the result's shape, so it is known even when company has
	    	// no rows.
	    	Cursor ca = db.query("company", col, null, null, null, null, "id");
	    	int company_columns = ca.getColumnCount();
	    	ca.close();
	    	// old company table without mileage_price: add the column
	    	if (company_columns == 10) {
		    	db.execSQL("DROP TABLE IF EXISTS company_temp");
	    		db.execSQL("CREATE TABLE company_temp("+
	                    "id INTEGER PRIMARY KEY,"+
	                    "name TEXT,"+
	                    "phone TEXT,"+
	                    "employee_name TEXT,"+
	                    "address TEXT,"+
	                    "city TEXT,"+
	                    "province TEXT,"+
	                    "postalcode TEXT,"+
	                    "email TEXT, "+
	                    "website TEXT" +
	                    ");");
	    		// Columns are named explicitly so the ten values land in the same order in the
	    		// temporary table.
	    		db.execSQL("insert into company_temp select id,name,phone,employee_name,address,city,province,postalcode,email,website from company;");
	            db.execSQL("DROP TABLE IF EXISTS company");
	            db.execSQL("CREATE TABLE company("+
	                    "id INTEGER PRIMARY KEY,"+
	                    "name TEXT,"+
	                    "phone TEXT,"+
	                    "employee_name TEXT,"+
	                    "address TEXT,"+
	                    "city TEXT,"+
	                    "province TEXT,"+
	                    "postalcode TEXT,"+
	                    "email TEXT, "+
	                    "website TEXT," +
	                    "mileage_price number" +
	                    ");");
	    		// Each copied row gets mileage_price 0.5 appended after its ten columns; the text
	    		// '0.5' is stored as a number because of the column's numeric affinity.
	    		db.execSQL("insert into company select *,'0.5' from company_temp;");

	            db.execSQL("DROP TABLE IF EXISTS company_temp");
	    	}
	    	// copy exist data to new format
    		if (db.getVersion() < 26) {
	    		// Inside onUpgrade the database still reports the old version, since
	    		// SQLiteOpenHelper stores newVersion only after onUpgrade returns, so these checks
	    		// see the version being upgraded from.
	    		update_records(db,"orders");
	    	}
    		// This step must follow the column-count step: select * into the eleven-column
    		// company_temp only works once mileage_price exists. A stored version of exactly 26
    		// also takes this step, since the check is <= 26.
    		if (db.getVersion() <= 26) {
		    	db.execSQL("DROP TABLE IF EXISTS company_temp");
	    		db.execSQL("CREATE TABLE company_temp("+
	                    "id INTEGER PRIMARY KEY,"+
	                    "name TEXT,"+
	                    "phone TEXT,"+
	                    "employee_name TEXT,"+
	                    "address TEXT,"+
	                    "city TEXT,"+
	                    "province TEXT,"+
	                    "postalcode TEXT,"+
	                    "email TEXT, "+
	                    "website TEXT," +
	                    "mileage_price number" +
	                    ");");
	    		db.execSQL("insert into company_temp select * from company;");
	            db.execSQL("DROP TABLE IF EXISTS company");
	            db.execSQL("CREATE TABLE company("+
	                    "id INTEGER PRIMARY KEY,"+
	                    "name TEXT,"+
	                    "phone TEXT,"+
	                    "employee_name TEXT,"+
	                    "address TEXT,"+
	                    "city TEXT,"+
	                    "province TEXT,"+
	                    "postalcode TEXT,"+
	                    "email TEXT, "+
	                    "website TEXT," +
	                    "mileage_price number," +
	                    "is_km INTEGER default 1" +
	                    ");");
	    		// Every copied company row gets is_km 1, appended after its eleven columns.
	    		db.execSQL("insert into company select *,'1' from company_temp;");
	            db.execSQL("DROP TABLE IF EXISTS company_temp");
    		}

    		if (db.getVersion() < 28) {
                // Any existing SYS_CONFIG rows are dropped, leaving only the is_cust_email row
                // with value '1'.
                db.execSQL("DROP TABLE IF EXISTS SYS_CONFIG");
                db.execSQL("CREATE TABLE SYS_CONFIG("+
                            "ID int not null,"+
                            "NAME TEXT,"+
                            "DESCRIPTION TEXT,"+
                            "SYS_VALUE TEXT, "+
                            "primary key (ID));");
                db.execSQL("INSERT INTO SYS_CONFIG VALUES(1,'is_cust_email','','1');");
    		}
    	} catch (Exception e) {
    		// Rethrown so that SQLiteOpenHelper rolls the upgrade back and keeps the old version,
    		// and the upgrade runs again on the next open.
    		throw new RuntimeException(e);
    	}
    }
    /**
     * Returns one column of the first row whose where_column equals arg, or null when no row
     * matches.
     */
    public String load_value(String table, String column, String where_column, String arg) {
    	SQLiteDatabase db = getWritableDatabase();
    	// table, column and where_column are placed into the SQL text, while arg is passed as a
    	// bound parameter.
    	Cursor cur = db.query(table, new String[] {column}, where_column + "=?", new String[] {arg}, null, null, null);
    	// moveToFirst is false for an empty result, which yields null; with several matches only
    	// the first row returned is read.
    	String value = cur.moveToFirst() ? cur.getString(0) : null;
    	cur.close();
    	// The database is closed after each lookup, so the next call opens it again.
    	db.close();
    	return value;
    }
    private Date stringToDate(String aDate,String aFormat)
    {
    	Date newResult = null;
    	// A null column value yields null without parsing.
    	if(aDate == null) {
    		return null;
    	} else {
	    	ParsePosition pos = new ParsePosition(0);
	    	SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
	    	// parse with a ParsePosition returns null instead of throwing when the text does not
	    	// match, and ignores any text after the matched part.
	    	newResult = simpledateformat.parse(aDate,pos);
	    	return newResult;
    	}
	    
    }
    // update records existing date/time
    public void update_records(SQLiteDatabase db, String table) {
    	// execute sql query
    	String[] col = {"id","time_start","time_end"};
    	// Reads every row of the given table in id order; only the two time columns are rewritten.
    	Cursor cur = db.query(table, col, null, null, null, null, "id");
    	// for every existing data record
    	ContentValues values = new ContentValues();
    	while(cur.moveToNext()) {

    		String id = cur.getString(0);
    		
    		// re-format the old time records
    		String newstr1 = cur.getString(1);		
    		// %tF prints year-month-day and %tR prints 24-hour hours:minutes, each padded to two
    		// digits, so a time written as 9:5 is stored as 09:05. The text is parsed twice, once
    		// per specifier. A null or unmatched time formats to the text "null null".
    		String newres1 = String.format("%tF %tR", stringToDate(newstr1, "yyyy-MM-dd HH:mm"), stringToDate(newstr1, "yyyy-MM-dd HH:mm"));

    		String newstr2 = cur.getString(2);		
    		String newres2 = String.format("%tF %tR", stringToDate(newstr2, "yyyy-MM-dd HH:mm"), stringToDate(newstr2, "yyyy-MM-dd HH:mm"));
    		values.put("time_start", newres1);
    		values.put("time_end", newres2);
    		// The row is matched by its id text placed in the where clause.
    		db.update(table, values, "id="+id, null);
    		
    	}
    	cur.close();
    }
}
