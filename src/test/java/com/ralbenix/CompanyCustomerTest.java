/*
 * Drives the company and customer screens from the main activity under Robolectric and checks the
 * database after each action. The first test loads company row 1 into the form, saves a new
 * employee and the km unit, then reopens the screen to see that the unit stayed chosen. The second
 * walks the customer list through the sample row, adding, searching by part of a name, editing
 * through a tap and the two context-menu items, with Ui.open_databases compared around the search.
 */
package com.ralbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyCustomerTest {

	@Test
	public void company_profile_loads_row_1_and_saves_it() throws Exception {
		ralbenix main = Ui.launch();
		Ui.click(main, R.id.companybtn);
		company_info company = Ui.next(main);
		assertEquals("My Company", Ui.text(company, R.id.edit_company_et_name));
		// The starting values are the sample company's: a price of 0.5 and the mile unit.
		assertEquals("0.5", Ui.text(company, R.id.edit_company_et_mprice));
		assertTrue(((RadioButton) company.findViewById(R.id.radio1_mile)).isChecked());

		Ui.type(company, R.id.edit_company_et_employee, "Employee-7");
		Ui.click(company, R.id.radio0_km);
		Ui.click(company, R.id.saveButtoncom);
		assertEquals("Employee-7", Ui.value("select employee_name from company where id=1"));
		// Choosing km must store 1 in is_km, the value editorder reads as kilometres.
		assertEquals("1", Ui.value("select is_km from company where id=1"));
		Ui.click(company, R.id.cancelButtoncom);
		assertTrue(company.isFinishing());

		// Reopening after cancel must show the saved unit.
		Ui.click(main, R.id.companybtn);
		company = Ui.next(main);
		assertTrue(((RadioButton) company.findViewById(R.id.radio0_km)).isChecked());
	}

	@Test
	public void customers_list_search_add_edit_and_delete() throws Exception {
		ralbenix main = Ui.launch();
		Ui.click(main, R.id.editcustomerbtn);
		customer_main customers = Ui.next(main);
		ListView list = Ui.list(customers, R.id.ListViewcm1);
		assertEquals(1, list.getAdapter().getCount());
		Map<?, ?> sample = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("Customer Sample", sample.get("ItemTitle"));
		assertEquals("Addr: Pacific Centre Mall, West Georgia Street,Vancouver,BC,", sample.get("ItemText1"));

		add_customer(customers, "Acme", "12");
		list = Ui.list(customers, R.id.ListViewcm1);
		assertEquals(2, list.getAdapter().getCount());
		// The search text is lower case but must still find Acme, leaving one entry out of two.
		Ui.type(customers, R.id.EditTextcm1, "acm");
		int open = Ui.open_databases();
		Ui.click(customers, R.id.searchButtoncm);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Ui.open_databases() <= open);

		// a tap opens the editor with the row's fields; its save updates the row
		shadowOf(Ui.list(customers, R.id.ListViewcm1)).performItemClick(0);
		edit_customer edit = Ui.next(customers);
		// The new customer follows the sample's row, so its id is 2.
		assertEquals("Customer ID: 2", Ui.text(edit, R.id.edit_customer_tv_id));
		assertEquals("12", Ui.text(edit, R.id.edit_customer_et_distance));
		Ui.type(edit, R.id.edit_customer_et_tel, "555-9999");
		Ui.click(edit, R.id.saveButtonec);
		assertEquals("555-9999", Ui.value("select contact_no from customers where id=2"));

		// An empty search lists every customer again before the context-menu steps.
		Ui.type(customers, R.id.EditTextcm1, "");
		Ui.click(customers, R.id.searchButtoncm);
		Ui.context_menu(Ui.list(customers, R.id.ListViewcm1), 0, 1);
		assertEquals(1, Ui.list(customers, R.id.ListViewcm1).getAdapter().getCount());

		// Menu item 2 on the first entry must leave the customers table and the list both empty.
		Ui.context_menu(Ui.list(customers, R.id.ListViewcm1), 0, 2);
		assertEquals("0", Ui.value("select count(*) from customers"));
		assertEquals(0, Ui.list(customers, R.id.ListViewcm1).getAdapter().getCount());
		// Adding after the table is emptied must still work and must store the typed distance.
		add_customer(customers, "Bolt", "30");
		assertEquals("30", Ui.value("select distance from customers where cust_id='Bolt'"));
	}

	/**
	 * Saves a new customer through the editor, closes it, and calls onResume directly so the list
	 * reloads as it would on return.
	 */
	private static void add_customer(customer_main customers, String name, String distance) throws Exception {
		Ui.click(customers, R.id.addnewcm);
		edit_customer edit = Ui.next(customers);
		Ui.type(edit, R.id.edit_customer_et_name, name);
		Ui.type(edit, R.id.edit_customer_et_addr, "1 Elm");
		Ui.type(edit, R.id.edit_customer_et_distance, distance);
		Ui.click(edit, R.id.saveButtonec);
		Ui.click(edit, R.id.cancelButtonec);
		customers.onResume();
	}
}
