/*
 * Main screen of a work order app: it lists rows of the orders table, filtered by the search box,
 * and opens other screens for new or existing orders, customers, company info, reports, settings
 * and about. onResume calls populateList, which reads the search text and calls set_listitem.
 * set_listitem builds a LIKE filter over twelve columns, reads the rows one column at a time
 * through loadData_name, and binds them to the ListView with click, long-click and context-menu
 * listeners. A long click stores the row id in DBID, which the context menu shows and
 * onContextItemSelected uses to delete one order or to empty the whole table before the list
 * reloads.
 */
package com.ralbenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ralbenix extends Activity {

	/**
	 * Id of the row last long-pressed in the list; it stays null until a long press happens and is
	 * read by the context menu title and by the delete actions.
	 */
	String DBID=null;
	/**
	 * Folder on external storage under which the work order PDF names are built.
	 */
	String file_dir=Environment.getExternalStorageDirectory()+"/RalbeNix";
	/**
	 * Replaced on each item click with a full name such as WorkOrder_7_C1_<start date>.pdf and
	 * passed to editorder.
	 */
	String file_name=file_dir+"/WorkOrder_";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralbenix);

		Button searchButton = (Button)findViewById(R.id.searchButton);
		Button addnewButton = (Button)findViewById(R.id.addnew);
		Button companyButton = (Button)findViewById(R.id.companybtn);
		Button editcustomerButton = (Button)findViewById(R.id.editcustomerbtn);
	
		// Declared final so the anonymous search listener below can read it.
		final EditText EditText1=(EditText)findViewById(R.id.EditTextm1);
		
		/*
		searchButton from main UI 
		*/
		searchButton.setOnClickListener(new Button.OnClickListener()
		{		
			public void onClick(View arg0)
			{
				try
				{
					String search_string=EditText1.getText().toString();
					// Empty search text turns into a null where clause in set_listitem, so every
					// order is listed.
					set_listitem("orders",search_string);
				}
				catch(Exception e)
				{
					
				}
			}	
		});
		
		/*
		button to setup or modify company info
		*/
		companyButton.setOnClickListener(new Button.OnClickListener()
		{		
			public void onClick(View arg0) 
			{
				try
				{
					setup_company();			
				}
				catch(Exception e)
				{
					
				}
			}

			
		});

		/*
		button to setup or modify customers
		*/
		editcustomerButton.setOnClickListener(new Button.OnClickListener()
		{		
			public void onClick(View arg0) 
			{
				try
				{
					editcustomer();
							
				}
				catch(Exception e)
				{
					
				}
			}

			
		});

		addnewButton.setOnClickListener(new Button.OnClickListener()
		{		
			public void onClick(View arg0) 
			{
				boolean isnew=true;
				try
				{
					// Max_record returns the highest existing id plus one (41 becomes "42"), or a
					// string starting with "error=" when the query fails.
					String idx=Max_record();

					Intent intent = new Intent();
					intent.setClass(ralbenix.this, editorder.class);
					intent.putExtra("idx", idx);
					// isnew true opens editorder for a new order; item clicks in the list send
					// false together with the existing id.
					intent.putExtra("isnew", isnew);
					startActivity(intent);
				}
				catch(Exception e)
				{
					
				}
			}	
		});
	
	}

	/**
	 * 加载菜单
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		super.onCreateOptionsMenu(menu);
		String report, setting, aboutBtn,exitBtn;
		
		report=getString(R.string.menureport);
		setting=getString(R.string.menusetting);
		aboutBtn=getString(R.string.aboutBtn);
		exitBtn=getString(R.string.exitBtn);

		// The item ids 0 to 3 must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, report);
		menu.add(0, 1, 0, setting);
		menu.add(0, 2, 0, aboutBtn);
		menu.add(0, 3, 0, exitBtn);
		return true;
	}
	
	/**
	 * 选中菜单时
	 * 
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{	
			case 0:
				report();
				break;
			case 1:
				settingBtn();
				break;
			case 2:			
				aboutBtn();
				break;
			case 3:
				exitBtn();
				break;
		}
		// True is returned for every item, including ids with no case, so the selection always
		// counts as handled.
		return true;
	}
	
	private void report() 
	{
		Intent intent = new Intent();
		intent.setClass(ralbenix.this, report.class);		
		startActivity(intent);
		
	}
	
	private void settingBtn() 
	{
		Intent intent = new Intent();
		intent.setClass(ralbenix.this, Sys_config.class);		
		startActivity(intent);
		
	}
	/*
	open the customer list for editing
	*/
	private void editcustomer() 
	{
		boolean select_flag=false;
		Intent intent = new Intent();
		intent.setClass(ralbenix.this, customer_main.class);	
		intent.putExtra("select_flag", select_flag);	
		startActivity(intent);
		
	}

	private void setup_company() 
	{
		Intent intent = new Intent();
		intent.setClass(ralbenix.this, company_info.class);		
		startActivity(intent);
		
	}


	private void aboutBtn() 
	{
		Intent intent = new Intent();
		intent.setClass(ralbenix.this, about.class);		
		startActivity(intent);
		
	}
	
	private void exitBtn() 
	{
		// The activity is not finished here; finish happens only when the user confirms in the
		// dialog.
		dialog();

		
	}

	
	/**
	 * Builds the filter, for example a search of ab gives id like '%ab%' or cust_id like '%ab%'
	 * and so on through print_name, then fills the list and attaches its listeners; any exception
	 * leaves the list as it was.
	 */
	private void set_listitem(String v_table, String search_string)
    {
		EditText EditText1=(EditText)findViewById(R.id.EditTextm1);
		final ListView listView1=(ListView)findViewById(R.id.ListView1);	
		String where_clause = null;
		// The twelve columns that the search text is matched against.
		String[] fields_id=new String[]{"id", "cust_id", 
		"time_start", "time_end", "addr_start",  "addr_end","details",
        "notes", "cust_phone", "sign_datetime", "employee", "print_name"};
		int i;
		// Context menu titles: entry 0 is followed by DBID, entry 1 labels the delete-all action.
		final String[] listview_menu=getResources().getStringArray(R.array.listview_menu);
		// A transparent cache colour hint keeps the list background showing while scrolling, instead
		// of filling it with a solid colour.
		listView1.setCacheColorHint(Color.TRANSPARENT);

		try
		{			
			if(search_string.length()==0)
			{
				where_clause=null;
			}
			else
			{
				// escape single quotes so the search text stays inside the SQL literal
				String escaped_search=search_string.replace("'", "''");
				where_clause=fields_id[0] + " like '%" + escaped_search + "%'";
				for (i=1;i<fields_id.length;i++)
				{
					where_clause+=" or " +fields_id[i] + " like '%" + escaped_search + "%'";
				}
			}
			// Each call runs the same query ordered by id desc and returns one column by its
			// position in the table (id 0, cust_id 1, time_start 2, issign 10), so index i in
			// every array is the same row.
			String[] ids = loadData_name(where_clause,0);//id
			String[] cust_ids  = loadData_name(where_clause,1);//cust_id
			String[] time_starts  = loadData_name(where_clause,2);//time_start
			String[] issigns  = loadData_name(where_clause,10);//issign

	
	
			// If loadData_name failed it returned null, so this throws and the catch at the end
			// skips the list update.
			int DBR=ids.length;	
			
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
			for (i=0; i < DBR; i++) 
			{		
				// parseBoolean gives true only for the text true in any case; false, null or other
				// text shows the unsigned icon.
				boolean iss=Boolean.parseBoolean(issigns[i]);
				HashMap<String, Object> map = new HashMap<String, Object>();

				if(iss==true) 			     				
					map.put("ItemImage", R.drawable.signed);
				else
					map.put("ItemImage", R.drawable.nosign);
						
				map.put("ItemTitle", "Work Order ID:"+ids[i]);			
				map.put("ItemText", cust_ids[i]);
				map.put("ItemText1", "Starting Time:"+time_starts[i]);
				// These two keys are not bound to views; the click listener reads them back to
				// build the order id and file name.
				map.put("Item_id", ids[i]);
				map.put("Item_starttime", time_starts[i]);
				listItem.add(map);
			}		
	
			// The order of these keys must match the order of the view ids passed to the adapter.
			String[] listtext={"ItemImage","ItemTitle","ItemText","ItemText1"};		
	
			// bind list items to the row layout
			SimpleAdapter listItemAdapter = new SimpleAdapter( this,listItem,// data source 
	
					R.layout.listview,//ListItem xml
					listtext,//keys in the item maps, must match the view ids below
					new int[]{ R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.ItemText1}   
					);	
			//添加并显示		
			 listView1.setAdapter(listItemAdapter);
		
	
			/**
			* click listview item to open the order
			* */
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> arg0,// The AdapterView where the click happened 

						View arg1,// The view within the AdapterView that was clicked 

						int arg2,// The position of the view in the adapter 
						
						long arg3//long)arg3 The row id of the item that was clicked 

						)
				{

					// The item is the HashMap built above; the values read here were stored as
					// strings, so the cast holds for them.
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) listView1.getItemAtPosition(arg2);

					String idx=map.get("Item_id");
					String cust_id=map.get("ItemText");
					// Keeps the text before the first space of time_start, the date part when the
					// time follows a space.
					String start_date=map.get("Item_starttime").split(" ")[0];
					
					file_name=file_dir+"/WorkOrder_"+idx+"_"+cust_id+"_"+start_date+".pdf";

					boolean isnew=false;
					final int REQUEST_CODE=3;

					Intent intent = new Intent();
					intent.setClass(ralbenix.this, editorder.class);
					intent.putExtra("idx", idx);
					intent.putExtra("isnew", isnew);
					intent.putExtra("file_name", file_name);
					// No onActivityResult is defined here; the list refreshes through onResume
					// when editorder returns.
					startActivityForResult(intent, REQUEST_CODE);
							
				}// end of onItemClick 

			});	

			/**
			* Long click on listview remembers the record for the delete menu
			* */
			listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{

				public boolean onItemLongClick(AdapterView<?> arg0,
						View arg1,
						int arg2,
						long arg3)
				{
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) listView1.getItemAtPosition(arg2);
					DBID = map.get("Item_id");
					// Returning false leaves the long press unconsumed, so the context menu
					// registered below still opens with DBID already set.
					return false;
				}
			});


			listView1.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			    
 				public void onCreateContextMenu( ContextMenu menu,  View v,ContextMenu.ContextMenuInfo menuInfo) {
				// Item ids 0 and 1 select delete-one and delete-all in onContextItemSelected.
				menu.add(0, 0, 0, listview_menu[0]+DBID);
				menu.add(0, 1, 0, listview_menu[1]);
				}			
			});

			listView1.setOnHierarchyChangeListener
			(
				new ViewGroup.OnHierarchyChangeListener()
				{
					public void onChildViewAdded(View arg0, View arg1)
					{
						
					}
					public void onChildViewRemoved(View arg0, View arg1) 
					{
						
					}
				}
			);
		} 
		catch(Exception e)
		{			
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{			
			case 0:	
			{
				//delete this record from listview menu
				del_record(DBID);
				EditText EditText1=(EditText)findViewById(R.id.EditTextm1);
				String search_string=EditText1.getText().toString();
				set_listitem("orders",search_string);
			}
			break;
			case 1:
			{
				//delete all records from listview menu
				delallBtn();
				populateList();
			}
			break;
		
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	//动态更新列表LIST视图
	* */
	@Override
	public void onResume()
 	{ 
    	super.onResume(); 
    	// Reloading on every resume shows changes made in editorder and the other screens once the
    	// user comes back.
    	populateList();
 	}

	/**
	//查询列表LIST视图
	* */
  	private void populateList() 
	{ 

		try 
		{
			EditText EditText1=(EditText)findViewById(R.id.EditTextm1);
			String search_string=EditText1.getText().toString();
			set_listitem("orders",search_string);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
	}

	/**
	////查找数据库最大记录号
	* */
	public String Max_record()
	{
		try
		{
			int maxId;
			
			DatabaseHelper mOpenHelper = new DatabaseHelper(this);

			Configuration config = getBaseContext().getResources().getConfiguration();
			mOpenHelper.setconfig(config);
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			
			String strSql = "select max(id) AS maxId from orders";
			Cursor cur = db.rawQuery(strSql,null);
			cur.moveToFirst();
			// The single row holds max(id); incrementing it gives the next id for a new order.
			maxId = cur.getInt(cur.getColumnIndex("maxId"));
	        maxId++;
			cur.close();
		 	db.close();

			return Integer.toString(maxId);

		}
		catch(Exception e)
		{
			// The error is returned as text rather than thrown, so the caller gets a String either
			// way.
			return "error="+ e.getMessage();
		}
	}
	/**
	////load one column of the orders table
	* */
	public String[] loadData_name(String where_clause,int colu) 
 	{
		SQLiteDatabase db = null;
	    try 
		{	
			DatabaseHelper mOpenHelper = new DatabaseHelper(this);

			Configuration config = getBaseContext().getResources().getConfiguration();
			mOpenHelper.setconfig(config);
			db = mOpenHelper.getWritableDatabase();
			String  table="orders";
			String order="id desc";
	        String[] col={"*"};

	        // A null where clause selects all rows.
	        Cursor cur=db.query(table,col,where_clause,null,null,null,order);
		
			int n=cur.getCount();	
			// Sized from getCount so each row fills exactly one slot.
			String[] data=new String[n];//create data array after know the length
			int k=0;
			cur.moveToFirst(); // move cursor to the 1st one

	        while(!cur.isAfterLast())
			{
				String ss;
				// Column 9 is the signature BLOB; getString cannot read a BLOB, so that column is
				// returned as empty strings.
				if  (colu==9) //Signature blob at No. 9
				{
					   ss="";
				}
				else
				{

					 ss=cur.getString(colu);
				}
				data[k]=ss;		
				k++;
	            cur.moveToNext(); // move cursor to the next row
			}
			cur.close();
			db.close();


			return data;

	    }
	    catch(Exception e)
		{

			if (db != null) db.close();
			EditText EditText1=(EditText)findViewById(R.id.EditTextm1);
			EditText1.setText(e.getMessage());
			return null;

		}
 	}

	/**
	//删除数据库中的一条记录
	* */
	public void delBtn() 
	{
		// Acts on the row id from the last long press.
		del_record(DBID);

		return;
	}

	/**
	//删除数据库中的一条记录
	* */
	public void del_record(String id) 
 	{
			
			DatabaseHelper mOpenHelper = new DatabaseHelper(this);

			Configuration config = getBaseContext().getResources().getConfiguration();
			mOpenHelper.setconfig(config);
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();

			String table="orders";
			// The id is written straight into the clause, for example id "7" gives id=7.
			String whereClause="id="+id;
			String[] whereArg=null;
			db.delete(table,whereClause,whereArg);
      

			db.close();
			return;
 	}
	/**
	//删除数据库中的所有记录
	* */
	public void delallBtn() 
 	{
		DatabaseHelper mOpenHelper = new DatabaseHelper(this);

		Configuration config = getBaseContext().getResources().getConfiguration();
		mOpenHelper.setconfig(config);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Emptying works by dropping and recreating the table; the column order here fixes the
		// positions loadData_name reads (cust_id 1, time_start 2, signature 9, issign 10), so
		// reordering columns changes what the list shows.
		db.execSQL("DROP TABLE IF EXISTS orders");         				
		db.execSQL("CREATE TABLE orders(" +
			"id INTEGER PRIMARY KEY," +
			"cust_id TEXT," +
			"time_start DATETIME," +
			"time_end DATETIME," +
			"mileage_start INTEGER DEFAULT 0," +
			"mileage_end INTEGER," +
			"addr_start TEXT," +
			"addr_end TEXT," +
			"details TEXT," +
			"signature BLOB," +
			"issign TEXT DEFAULT false," +
			"notes TEXT," +
			"cust_phone TEXT," +
			"sign_datetime DATETIME," +
			"employee TEXT," +
			"print_name TEXT" +
			");");

		db.close();
		return;
	}

	
   
 	/**
 	 * Shows a confirm-quit dialog; the positive button dismisses it and finishes this activity,
 	 * the negative button only dismisses it.
 	 */
 	protected void dialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ralbenix.this);
		String confirmquit, title, confirm, cancel;

		confirmquit = getString(R.string.confirmquit);
		title = getString(R.string.title);
		confirm = getString(R.string.confirm);
		cancel = getString(R.string.cancel);

		builder.setMessage(confirmquit);
		builder.setTitle(title);
		
		builder.setPositiveButton(confirm, new android.content.DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();			
				ralbenix.this.finish();				
			}
		});

		builder.setNegativeButton(cancel, new android.content.DialogInterface.OnClickListener()
 		{     
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		builder.create().show();

	
		
	}

}
