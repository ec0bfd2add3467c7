/*
 * Drives the launcher screen through the Ui helper under Robolectric, with tests seeding the
 * orders table directly before launching the main activity. They then act through list rows,
 * buttons, context and options menu items, and dialog buttons. The checks read the list adapter's
 * row maps, the intents the screen starts, and database values read back with Ui.value.
 */
package com.ralbenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void lists_orders_newest_first_with_sign_icons_and_searches() {
		Ui.order(1, "Acme", "2026-01-02 09:00", "2026-01-02 10:00", 0, 10);
		Ui.order(2, "Bolt", "2026-01-03 09:00", "2026-01-03 10:00", 0, 10);
		// Only order 2 is marked signed, so its row must carry the signed icon and order 1's row
		// the unsigned one.
		Ui.db().execSQL("update orders set issign='true' where id=2");
		ralbenix main = Ui.launch();
		ListView list = Ui.list(main, R.id.ListView1);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds order 2, which has both the higher id and the later start time, confirming
		// newest-first order.
		Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("Work Order ID:2", first.get("ItemTitle"));
		assertEquals(R.drawable.signed, first.get("ItemImage"));
		assertEquals(R.drawable.nosign, ((Map<?, ?>) list.getItemAtPosition(1)).get("ItemImage"));

		// A lowercase fragment of the customer name still finds Acme once the search button is
		// clicked.
		Ui.type(main, R.id.EditTextm1, "acm");
		Ui.click(main, R.id.searchButton);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Acme", ((Map<?, ?>) list.getItemAtPosition(0)).get("ItemText"));
		// A search text holding a single quote must give an empty list rather than an error.
		Ui.type(main, R.id.EditTextm1, "O'Neil");
		Ui.click(main, R.id.searchButton);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void add_new_and_tapped_row_open_the_editor() {
		Ui.order(7, "Acme", "2026-01-02 09:00", "2026-01-02 10:00", 0, 10);
		ralbenix main = Ui.launch();
		// With 7 as the highest id, the new order is offered id 8, and isnew marks it as a fresh
		// record.
		Ui.click(main, R.id.addnew);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(editorder.class.getName(), add.getComponent().getClassName());
		assertEquals("8", add.getStringExtra("idx"));
		assertTrue(add.getBooleanExtra("isnew", false));

		shadowOf(Ui.list(main, R.id.ListView1)).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("7", open.getStringExtra("idx"));
		assertFalse(open.getBooleanExtra("isnew", true));
		// The PDF name is built from the order id, the customer and the date part of the start
		// time, under a RalbeNix folder.
		assertTrue(open.getStringExtra("file_name").endsWith("/RalbeNix/WorkOrder_7_Acme_2026-01-02.pdf"));
	}

	@Test
	public void context_menu_deletes_one_order_then_all() {
		Ui.order(1, "Acme", "2026-01-02 09:00", "2026-01-02 10:00", 0, 10);
		Ui.order(2, "Bolt", "2026-01-03 09:00", "2026-01-03 10:00", 0, 10);
		Ui.order(3, "Cole", "2026-01-04 09:00", "2026-01-04 10:00", 0, 10);
		ralbenix main = Ui.launch();
		// Row 0 is order 3, the newest; context menu item 0 deletes just that order from both the
		// list and the table.
		Ui.context_menu(Ui.list(main, R.id.ListView1), 0, 0);
		// The list is fetched again so its rows are repopulated after the delete.
		ListView list = Ui.list(main, R.id.ListView1);
		assertEquals(2, list.getAdapter().getCount());
		assertNull(Ui.value("select id from orders where id=3"));

		// Context menu item 1 removes every order, whichever row was long-pressed.
		Ui.context_menu(list, 0, 1);
		assertEquals("0", Ui.value("select count(*) from orders"));
		assertEquals(0, Ui.list(main, R.id.ListView1).getAdapter().getCount());
	}

	@Test
	public void settings_save_the_recipient_choice() throws Exception {
		ralbenix main = Ui.launch();
		// Options item 1 opens the settings screen, where the second recipient radio button starts
		// checked.
		Ui.menu(main, 1);
		Sys_config config = Ui.next(main);
		assertTrue(((RadioButton) config.findViewById(R.id.radio1_email)).isChecked());
		Ui.click(config, R.id.radio0_email);
		Ui.click(config, R.id.btn_syscfg_save);
		// Picking the first button and saving stores 0 as the value of config row 1.
		assertEquals("0", Ui.value("select SYS_VALUE from SYS_CONFIG where ID=1"));

		// On reopening, the first button is checked, so the screen shows the saved choice instead
		// of the default.
		Ui.menu(main, 1);
		config = Ui.next(main);
		assertTrue(((RadioButton) config.findViewById(R.id.radio0_email)).isChecked());
		Ui.click(config, R.id.btn_syscfg_back);
		assertTrue(config.isFinishing());
	}

	@Test
	public void about_shows_the_version_then_the_about_lines() throws Exception {
		ralbenix main = Ui.launch();
		// Options item 2 opens the about screen: its text holds the version on the first line,
		// then the about string array, one entry per line.
		Ui.menu(main, 2);
		about about = Ui.next(main);
		String[] lines = Ui.text(about, R.id.TextViewab1).split("\n");
		assertEquals("Version 1.0", lines[0]);
		assertArrayEquals(main.getResources().getStringArray(R.array.about),
				java.util.Arrays.copyOfRange(lines, 1, lines.length));
	}

	@Test
	public void exit_asks_before_finishing() {
		ralbenix main = Ui.launch();
		// Options item 3 only shows a confirm dialog; the negative button leaves the screen open
		// and the positive one finishes it.
		Ui.menu(main, 3);
		assertFalse(main.isFinishing());
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		Ui.menu(main, 3);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
