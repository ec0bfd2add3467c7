/*
 * Checks the app database when it is new and when it is opened from version 25. A new database
 * holds the sample customer, company row 1 and setting 1. A hand-built version-25 file must come
 * out with padded times, the newer company values and the SYS_CONFIG row. An upgrade that throws
 * must leave the file at version 25 so the upgrade runs again once the cause is gone.
 */
package com.ralbenix;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void new_database_holds_the_sample_customer_company_and_setting() {
		assertEquals("Customer Sample", Ui.value("select cust_id from customers"));
		assertEquals("My Company", Ui.value("select name from company where id=1"));
		// A new database uses miles (0), while the upgraded one below gets km (1).
		assertEquals("0", Ui.value("select is_km from company where id=1"));
		assertEquals("1", Ui.value("select SYS_VALUE from SYS_CONFIG where ID=1"));
	}

	@Test
	public void version_25_database_upgrades_to_one_the_company_screen_loads() throws Exception {
		// The old file is built where the app's ralbenix.db lives, so the next open finds it.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("ralbenix.db").getPath();
		new java.io.File(path).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE orders(id INTEGER PRIMARY KEY,cust_id TEXT,time_start DATETIME,time_end DATETIME,"
				+ "mileage_start INTEGER DEFAULT 0,mileage_end INTEGER,addr_start TEXT,addr_end TEXT,details TEXT,"
				+ "signature BLOB,issign TEXT DEFAULT false,notes TEXT,cust_phone TEXT,sign_datetime DATETIME,"
				+ "employee TEXT,print_name TEXT)");
		old.execSQL("CREATE TABLE company(id INTEGER PRIMARY KEY,name TEXT,phone TEXT,employee_name TEXT,address TEXT,"
				+ "city TEXT,province TEXT,postalcode TEXT,email TEXT,website TEXT)");
		old.execSQL("insert into company values(1,'Old Co','1','Emp','A','B','C','D','','')");
		// Times stored without padding, such as "2011-3-5 9:07", must come back as "2011-03-05
		// 09:07".
		old.execSQL("insert into orders(id,cust_id,time_start,time_end) values(1,'Acme','2011-3-5 9:07','2011-3-5 10:30')");
		old.setVersion(25);
		old.close();

		assertEquals("2011-03-05 09:07", Ui.value("select time_start from orders where id=1"));
		assertEquals("1", Ui.value("select is_km from company where id=1"));
		assertEquals("1", Ui.value("select SYS_VALUE from SYS_CONFIG where ID=1"));
		ralbenix main = Ui.launch();
		Ui.click(main, R.id.companybtn);
		company_info company = Ui.next(main);
		assertEquals("Old Co", Ui.text(company, R.id.edit_company_et_name));
		// The old company keeps its name and gains a price of 0.5 it never had.
		assertEquals("0.5", Ui.text(company, R.id.edit_company_et_mprice));
	}

	@Test
	public void upgrade_that_fails_is_rolled_back_and_runs_again_on_the_next_open() {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("ralbenix.db").getPath();
		new java.io.File(path).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE company(id INTEGER PRIMARY KEY,name TEXT,phone TEXT,employee_name TEXT,address TEXT,"
				+ "city TEXT,province TEXT,postalcode TEXT,email TEXT,website TEXT)");
		old.execSQL("insert into company(id,name) values(1,'Old Co')");
		old.setVersion(25);
		old.close();
		// The old file has no orders table, so opening it must throw.
		try {
			Ui.db();
			fail("the upgrade of a database without orders succeeded");
		} catch (RuntimeException e) {
		}
		old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// The version is still 25, so the failed upgrade was not recorded.
		assertEquals(25, old.getVersion());
		// A minimal orders table removes the cause; the next open must then upgrade and add is_km.
		old.execSQL("CREATE TABLE orders(id INTEGER PRIMARY KEY,time_start DATETIME,time_end DATETIME)");
		old.close();
		assertEquals("1", Ui.value("select is_km from company"));
	}
}
