/*
 * Keeps panel records, and the named parts and zones that belong to each panel, in a local SQLite
 * database, with one small method for each column read or write. getInstance builds the single
 * shared object, and its constructor opens the database for writing through the inner helper.
 * Every other method then runs its own query, update or insert on that one handle. Panel rows are
 * found by name in some methods and by phone_number in others, so callers must keep both columns
 * pointing at the same row. Parts and zones link back to a panel only through copied panel_name
 * and phone_number text, so a rename or number change has to reach those tables as well.
 */
package pl.pelmebex.PrimaGO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * No table has a unique constraint on name or phone_number. Getters therefore read only the first
 * matching row, while setters and deletes change every matching row. Callers must avoid duplicates
 * themselves, for example by checking hasPanelByName or hasPanelByPhone before calling storePanel.
 */
public class PanelDatabase
{

	/**
	 * Created lazily by getInstance and then reused. It holds the Context that was passed on the
	 * first call.
	 */
	private static PanelDatabase sInstance;
	private PanelDatabaseHelper dbHelper;
	/**
	 * Opened once in the constructor and not closed anywhere in this class. Every query and update
	 * below runs on this handle.
	 */
	private SQLiteDatabase database;
    private Context context;
	/**
	 * Synchronized so that two threads calling at the same moment cannot each construct an
	 * instance and open the database twice. Once sInstance exists, the context argument of later
	 * calls is ignored.
	 */
	public static synchronized PanelDatabase getInstance(Context context) 
	{

	    if (sInstance == null) 
	    {
	      sInstance = new PanelDatabase(context);
	    }
	    return sInstance;
	}
	
	private PanelDatabase(Context context)
	{
		
		this.context = context;
		// SQLiteOpenHelper compares version 6 with the version stored in the file. A new file runs
		// onCreate and an older one runs onUpgrade. Raising this number therefore wipes all stored
		// panels, parts and zones on the next open.
		dbHelper = new PanelDatabaseHelper(context, "primago.db", null, 6);
		// getWritableDatabase runs the create or upgrade step here, so the schema exists before
		// any other method can be called. If it fails, the exception comes out of getInstance.
		database = dbHelper.getWritableDatabase();
	
	}
	
	
	
	/**
	 * A non-static inner class, so each helper keeps a reference to the enclosing PanelDatabase.
	 */
	private class PanelDatabaseHelper extends SQLiteOpenHelper 
	{

		public PanelDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// _id is an integer primary key, so SQLite assigns it on insert, and no other column
			// is unique. data_expiration_time_millis is declared text, although setExpirationTime
			// writes a long into it and getExpirationTime reads it with getLong.
			String sql = "create table gsm_panels " +
					"(_id integer primary key, " +
					"idn text, " +
					"name text, " +
					"phone_number text, " +
					"output_a text, " +
					"output_b text, " +
					"output_c text, " +
					"output_d text, " +
					"output_a_state integer, " +
					"output_b_state integer, " +
					"output_c_state integer, " +
					"output_d_state integer, " +
					"currentState1 integer, " +
					"currentState2 integer, " +
					"currentState3 integer, " +
					"currentState4 integer, " +
					"state integer, " +
					"data_expiration_time_millis text, " +
					"error text, " +
					"auth text, " +
					"lastPartitionIndex integer, " +
					"menuPartitionIndex integer, " +
                    "lastAskedPartName integer, " +
                    "lastAskedZoneName integer, " +
					"lastSystemStatePayload text, " +
					"lastSystemStateCode integer, " +
					"lastSystemStateLength integer);";
			_db.execSQL(sql);
			// zones and parts share one layout: a name and a payload string, tied to a panel by
			// copies of panel_name and phone_number rather than by the panel's _id.
			_db.execSQL("create table zones " +
					"(_id integer primary key, " +
					"panel_name text, " +
					"phone_number text, " +
					"name text, " +
					"payload text);");
			_db.execSQL("create table parts " +
					"(_id integer primary key, " +
					"panel_name text, " +
					"phone_number text, " +
					"name text, " +
					"payload text);");
			
			
			}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables with their rows and rebuilds the empty schema.
        // No data is carried over.
        db.execSQL("DROP TABLE IF EXISTS gsm_panels");
        db.execSQL("DROP TABLE IF EXISTS zones");
        db.execSQL("DROP TABLE IF EXISTS parts");
    	 onCreate(db);
    }

	}

	public int getPanelCount()
	{
		// Counts rows by fetching every name; the ORDER BY has no effect on the count. An empty
		// table gives 0.
		String sql ="SELECT name FROM gsm_panels ORDER BY name ASC";
		Cursor cursor = database.rawQuery(sql, null);
		int value = cursor.getCount();
		cursor.close();
		return value;
	}
	
	public List<String> getPanelNames()
	{
		// Returned list is empty, never null, when the table has no rows. A name stored twice
		// appears twice.
		List<String> results = new ArrayList<String>();
		
		// Sorts with SQLite's default binary collation, so uppercase names come before lowercase
		// ones.
		String sql ="SELECT name FROM gsm_panels ORDER BY name ASC";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		// moveToFirst returns false on an empty result, which skips the do-while. Without this
		// guard, getString would be called on an invalid position.
		if(cursor.moveToFirst())
		{
			do
			{
				results.add(cursor.getString(0));
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return results;

	}


    
	/**
	 * Matches on phone_number, while getExpirationTime looks up by name, so a stored time is read
	 * back only if both keys find the same row. When no row matches, nothing changes and nothing
	 * is reported.
	 */
	public void setExpirationTime(String num, long value)
	{
		String[] params = new String[1];
		// Concatenating with "" turns a null argument into the text "null", so no null is ever
		// bound. Such a call matches only rows whose column holds that text. Most lookups below
		// use the same idiom.
		params[0] = "" + num;
		ContentValues values = new ContentValues();
		values.put("data_expiration_time_millis", value);
		database.update("gsm_panels", values, "phone_number=?", params);
	}
	
	/**
	 * Returns 0 when no row has this name or the read throws, so 0 cannot be told apart from a
	 * stored value of 0.
	 */
	public long getExpirationTime(String name)
	{
		long value = 0l;
		String[] params = new String[1];
		params[0] = "" + name;
		Cursor cursor = database.query("gsm_panels", new String[] {"data_expiration_time_millis"}, "name=?", params, null, null, null);
		
		if(cursor.moveToFirst())
		{
			try
			{
				value = cursor.getLong(0);
			} 
			catch (Exception e)
			{
				return value;
			}
			
		}
		cursor.close();
		return value;
	}
	
	/**
	 * There are three outcomes: 0 when no row matches, -1 when reading the column throws, and
	 * otherwise the stored integer. setState writes by phone_number, so a value it stores shows up
	 * here only if this name finds the same row.
	 */
	public int getState(String name)
	{

		int value = 0;
		
		String[] params = new String[1];
		params[0] = "" + name;
		
		Cursor cursor = database.query("gsm_panels", new String[] {"state"}, "name=?", params, null, null, null);
		
		if(cursor.moveToFirst())
		{
			try
			{
				value = cursor.getInt(0);
			} 
			catch (Exception e)
			{
				value = -1;
				return value;
			}
			
		}
		cursor.close();
		return value;
		
	}
    
	/**
	 * True when at least one row has this number. All columns are selected only to test whether a
	 * row exists.
	 */
	public boolean hasPanelByPhone(String phone_number)
	{
		String[] params = new String[1];
		params[0] = "" + phone_number;
		Cursor cursor = database.query("gsm_panels", null, "phone_number=?", params, null, null, null);
		
		boolean value = cursor.moveToFirst();
		cursor.close();
		return value;
	}

    /**
     * Same existence test as hasPanelByPhone, keyed on name instead.
     */
    public boolean hasPanelByName(String name)
    {
        String[] params = new String[1];
        params[0] = "" + name;
        Cursor cursor = database.query("gsm_panels", null, "name=?", params, null, null, null);
        boolean value = cursor.moveToFirst();
        cursor.close();
        return value;
    }

    /**
     * Removes only panel rows. Parts and zones with a matching panel_name stay until
     * deletePartsByPanel and deleteZonesByPanel are called with the same name.
     */
    public void deletePanel(String name)
    {
        String sql = "DELETE FROM  gsm_panels where name=?";
        database.execSQL(sql, new Object[] {"" + name});
    }
	
    /**
     * Returns "" only when no row matches. A matching row whose output_a is NULL gives back
     * whatever getString returns for NULL. getOutputB, getOutputC and getOutputD behave the same
     * way for their columns.
     */
    public String getOutputA(String name)
    {
	    String value = "";
	    String[] params = new String[1];
	    params[0] = "" + name;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_a"}, "name=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	value = cursor.getString(0);
	    }
	    cursor.close();
	    return value;
    }
    
    
    /**
     * Looked up by phone_number, unlike getOutputA, which uses name. Returns 0 both for a missing
     * row and for a read that throws. The B, C and D variants below follow the same rule.
     */
    public int getOutputAState(String phone_number)
    {
	    int value = 0;
	    String[] params = new String[1];
	    params[0] = "" + phone_number;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_a_state"}, "phone_number=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	try
			{
	    		value = cursor.getInt(0);
			} 
			catch (Exception e)
			{
				return value;
			}
	    }
	    cursor.close();
	    return value;
    }
    
    public int getOutputBState(String phone_number)
    {
	    int value = 0;
	    String[] params = new String[1];
	    params[0] = "" + phone_number;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_b_state"}, "phone_number=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	try
			{
	    		value = cursor.getInt(0);
			} 
			catch (Exception e)
			{
				return value;
			}
	    }
	    cursor.close();
	    return value;
    }
    
    public int getOutputCState(String phone_number)
    {
	    int value = 0;
	    String[] params = new String[1];
	    params[0] = "" + phone_number;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_c_state"}, "phone_number=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	try
			{
	    		value = cursor.getInt(0);
			} 
			catch (Exception e)
			{
				return value;
			}
	    }
	    cursor.close();
	    return value;
    }
    
    public int getOutputDState(String phone_number)
    {
	    int value = 0;
	    String[] params = new String[1];
	    params[0] = "" + phone_number;
	    Cursor cursor = database.query("gsm_panels",new String[] {"output_d_state"}, "phone_number=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	try
			{
	    		value = cursor.getInt(0);
			} 
			catch (Exception e)
			{
				return value;
			}
	    }
	    cursor.close();
	    return value;
    }
    
    
    
    public String getOutputB(String name)
    {
	    String value = "";
	    String[] params = new String[1];
	    params[0] = "" + name;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_b"}, "name=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	value = cursor.getString(0);
	    }
	    cursor.close();
	    return value;
    }
    
    
    
    
    public String getOutputC(String name)
    {
	    String value = "";
	    String[] params = new String[1];
	    params[0] = "" + name;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_c"}, "name=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	value = cursor.getString(0);
	    }
	    cursor.close();
	    return value;
    }
    
    
    
    public String getOutputD(String name)
    {
	    String value = "";
	    String[] params = new String[1];
	    params[0] = "" + name;
	    Cursor cursor = database.query("gsm_panels", new String[] {"output_d"}, "name=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	value = cursor.getString(0);
	    }
	    cursor.close();
	    return value;
    }
    
    /**
     * getIdn and getIdnByPhone read the same column and differ only in the key. When rows are
     * duplicated, each returns the first row its key finds.
     */
    public String getIdn(String name)
    {
    	String value = "";
    	String[] params = new String[1];
    	params[0] = "" + name;
    	Cursor cursor = database.query("gsm_panels", new String[] {"idn"}, "name=?", params, null, null, null);
    	if(cursor.moveToFirst())
    	{
    		value = cursor.getString(0);
    	}
        cursor.close();
        return value;
    }
    
    public String getIdnByPhone(String phoneNr)
    {
    	String value = "";
    	String[] params = new String[1];
    	params[0] = "" + phoneNr;
    	Cursor cursor = database.query("gsm_panels", new String[] {"idn"}, "phone_number=?", params, null, null, null);
    	if(cursor.moveToFirst())
    	{
    		value = cursor.getString(0);
    	}
    	cursor.close();
    	return value;
    }

	/**
	 * Returns "" when no panel has this name. getNameByPhone below performs the reverse lookup.
	 */
	public String getPhoneNumber(String name)
    {
	    String value = "";
	    String[] params = new String[1];
	    params[0] = "" + name;
	    Cursor cursor = database.query("gsm_panels", new String[] {"phone_number"}, "name=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	value = cursor.getString(0);
	    }
	    cursor.close();
	    return value;
    }
    
    /**
     * Returns the name of the first row with this number, or "" when there is none.
     */
    public String getNameByPhone(String phone_number)
    {
	    String value = "";
	    String[] params = new String[1];
	    params[0] = "" + phone_number;
	    Cursor cursor = database.query("gsm_panels", new String[] {"name"}, "phone_number=?", params, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	value = cursor.getString(0);
	    }
	    cursor.close();
	    return value;
    }
    
    /**
     * Each of the four currentState columns has a by-name and a by-phone reader, and every one
     * returns 0 for a missing row or a failed read. The matching setters write only by
     * phone_number.
     */
    public int getCurrentState1(String name)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + name;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState1"}, "name=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState1ByPhone(String phone)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + phone;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState1"}, "phone_number=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState2ByPhone(String phone)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + phone;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState2"}, "phone_number=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState3ByPhone(String phone)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + phone;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState3"}, "phone_number=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState4ByPhone(String phone)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + phone;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState4"}, "phone_number=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState2(String name)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + name;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState2"}, "name=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState3(String name)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + name;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState3"}, "name=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }
    
    public int getCurrentState4(String name)
    {
 	 int value = 0;
 	 String[] params = new String[1];
 	 params[0] = "" + name;
 	 Cursor cursor = database.query("gsm_panels", new String[] {"currentState4"}, "name=?", params, null, null, null);
 	 if(cursor.moveToFirst())
 	    {
 		  try
 		  {
 			 value = cursor.getInt(0);
 		  }
 		  catch(Exception e)
 		  {
 			 return value;
 		  }
 	    	
 	    }
 	 cursor.close();
 	return value;
    }

    /**
     * Read by name but written by setLastAskedPartName through phone_number, so both keys must
     * reach the same row. Returns 0 when nothing is found or the read throws; getLastAskedZoneName
     * behaves the same.
     */
    public int getLastAskedPartName(String name)
    {
        int value = 0;
        String[] params = new String[1];
        params[0] = "" + name;
        Cursor cursor = database.query("gsm_panels", new String[] {"lastAskedPartName"}, "name=?", params, null, null, null);
        if(cursor.moveToFirst())
        {
            try
            {
                value = cursor.getInt(0);
            }
            catch(Exception e)
            {
                return value;
            }

        }
        cursor.close();
        return value;
    }

    public int getLastAskedZoneName(String name)
    {
        int value = 0;
        String[] params = new String[1];
        params[0] = "" + name;
        Cursor cursor = database.query("gsm_panels", new String[] {"lastAskedZoneName"}, "name=?", params, null, null, null);
        if(cursor.moveToFirst())
        {
            try
            {
                value = cursor.getInt(0);
            }
            catch(Exception e)
            {
                return value;
            }

        }
        cursor.close();
        return value;
    }
    
    /**
     * The two fallbacks differ. No row with this number gives "", while a row whose auth is NULL
     * gives the fixed default string assigned below. A row inserted by storePanel has a NULL auth,
     * so it reads as the default until setAuth is called.
     */
    public String getAuth(String phone_number)
    {
    	 String value = "";
    	 String[] params = new String[1];
    	 params[0] = "" + phone_number;
    	 Cursor cursor = database.query("gsm_panels", new String[] {"auth"}, "phone_number=?", params, null, null, null);
    	 if(cursor.moveToFirst())
    	    {
    		 value = cursor.getString(0);
    	    }
    	 if(value==null) value = "01234567";
    	 cursor.close();
    	 return value;
    }
    
    
    /**
     * A missing row, a NULL column and an empty string all come back as "". Callers therefore
     * receive a string from this method, never null.
     */
    public String getLastSystemStatePayload(String phone_number)
    {
    	 String value = "";
    	 String[] params = new String[1];
    	 params[0] = "" + phone_number;
    	 Cursor cursor = database.query("gsm_panels", new String[] {"lastSystemStatePayload"}, "phone_number=?", params, null, null, null);
    	 if(cursor.moveToFirst())
    	    {
    		 value = cursor.getString(0);
    	    }
    	 if(value==null || value.isEmpty()) value = "";
    	 cursor.close();
    	 return value;
    }
    
    
    
   
    /**
     * Returns 0 for a missing row or a failed read. The column is written by setMenuPartitionIndex
     * through the same phone_number key.
     */
    public int getMenuPartitionIndex(String phone_number)
    {
    	 int value = 0;
    	 String[] params = new String[1];
    	 params[0] = "" + phone_number;
    	 Cursor cursor = database.query("gsm_panels", new String[] {"menuPartitionIndex"}, "phone_number=?", params, null, null, null);
    	 if(cursor.moveToFirst())
    	    {
    		 try
    		 {
    			 value = cursor.getInt(0);
    		 }
    		 catch(Exception e)
    		 {
    			 return value;
    		 }
    	 	
    	    }
    	 cursor.close();
    	return value;
    }
    
    
    
    /**
     * storePanel and storePanelFull do not fill this column or lastSystemStateLength, so both keep
     * whatever their setters last wrote. A row those setters never reached holds NULL.
     */
    public int getLastSystemStateCode(String phone_number)
    {
     	 int value = 0;
     	 String[] params = new String[1];
     	 params[0] = "" + phone_number;
     	 Cursor cursor = database.query("gsm_panels", new String[] {"lastSystemStateCode"}, "phone_number=?", params, null, null, null);
     	 if(cursor.moveToFirst())
     	    {
     		 try
     		 {
     			 value = cursor.getInt(0);
     		 }
     		 catch(Exception e)
     		 {
     			 return value;
     		 }
     	 	
     	    }
     	 cursor.close();
     	return value;
    }
    
    public int getLastSystemStateLength(String phone_number)
    {
     	 int value = 0;
     	 String[] params = new String[1];
     	 params[0] = "" + phone_number;
     	 Cursor cursor = database.query("gsm_panels", new String[] {"lastSystemStateLength"}, "phone_number=?", params, null, null, null);
     	 if(cursor.moveToFirst())
     	    {
     		 try
     		 {
     			 value = cursor.getInt(0);
     		 }
     		 catch(Exception e)
     		 {
     			 return value;
     		 }
     	 	
     	    }
     	 cursor.close();
     	return value;
    }
    
    
    
    /**
     * Each setter in this group is a single UPDATE keyed by phone_number. With no match nothing
     * changes and no error is raised; with duplicate numbers, every matching row is changed.
     */
    public void setError(String phone_number, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("error", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
   
    
    public void setMenuPartitionIndex(String phone_number, int value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("menuPartitionIndex", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    
    
    public void setLastPartitionIndex(String phone_number, int value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("lastPartitionIndex", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    
    public void setAuth(String phone_number, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("auth", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    

    /**
     * Renames the panel row only. To keep parts and zones linked, also call setPartsPanelName and
     * setZonesPanelName with the same old and new names. The three updates are separate
     * statements, so an interruption between them leaves some rows under the old name.
     */
    public void setPanelName(String name, String value)
    {
        String[] params = new String[1];
        params[0] = "" + name;
        ContentValues values = new ContentValues();
        values.put("name", value);
        database.update("gsm_panels", values, "name=?", params);
    }

    /**
     * Moves every part from the old panel_name to the new one. Rows under other names are
     * untouched.
     */
    public void setPartsPanelName(String panel, String value)
    {
        String[] params = new String[1];
        params[0] = "" + panel;
        ContentValues values = new ContentValues();
        values.put("panel_name", value);
        database.update("parts", values, "panel_name=?", params);
    }

    public void setZonesPanelName(String panel, String value)
    {
        String[] params = new String[1];
        params[0] = "" + panel;
        ContentValues values = new ContentValues();
        values.put("panel_name", value);
        database.update("zones", values, "panel_name=?", params);
    }

    /**
     * Keyed by name, while setIdnByPhone writes the same column by phone_number.
     */
    public void setIdn(String name, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + name;
   	 	ContentValues values = new ContentValues();
   	 	values.put("idn", value);
   	 	database.update("gsm_panels", values, "name=?", params);
    }
    
    public void setIdnByPhone(String phoneNr, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phoneNr;
   	 	ContentValues values = new ContentValues();
   	 	values.put("idn", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }

    /**
     * Changes only gsm_panels. Parts and zones keep the phone_number they were stored with, so
     * getPartNamesByPhone, getZoneNamesByPhone and getPartPayloadByPhone still match the old
     * number.
     */
    public void setPhoneNumber(String name, String value)
    {
        String[] params = new String[1];
        params[0] = "" + name;
        ContentValues values = new ContentValues();
        values.put("phone_number", value);
        database.update("gsm_panels", values, "name=?", params);
    }


    

	/**
	 * Written by phone_number, the same key getOutputAState reads with. The four output state
	 * setters differ only in their column.
	 */
	public void setOutputAState(String phone_number, int value)
	{
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_a_state", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setOutputBState(String phone_number, int value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_b_state", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setOutputCState(String phone_number, int value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_c_state", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setOutputDState(String phone_number, int value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + phone_number;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_d_state", value);
   	 	database.update("gsm_panels", values, "phone_number=?", params);
    }
    
	
    /**
     * Output labels are keyed by name, while the output states above are keyed by phone_number.
     */
    public void setOutputA(String name, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + name;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_a", value);
   	 	database.update("gsm_panels", values, "name=?", params);
    }
    
    public void setOutputB(String name, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + name;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_b", value);
   	 	database.update("gsm_panels", values, "name=?", params);
    }
    
    public void setOutputC(String name, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + name;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_c", value);
   	 	database.update("gsm_panels", values, "name=?", params);
    }
    
    public void setOutputD(String name, String value)
    {
    	String[] params = new String[1];
   	 	params[0] = "" + name;
   	 	ContentValues values = new ContentValues();
   	 	values.put("output_d", value);
   	 	database.update("gsm_panels", values, "name=?", params);
    }
    
    /**
     * Takes a String for an integer column. SQLite's integer affinity stores numeric text such as
     * "3" as the integer 3, which getState then reads back; non-numeric text is stored as text.
     */
    public void setState(String number, String value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("state", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    /**
     * The setters for currentState1 to currentState4 are keyed only by phone_number, but each
     * column has readers for both keys.
     */
    public void setCurrentState1(String number, int value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("currentState1", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setCurrentState2( String number, int value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("currentState2", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setCurrentState3( String number, int value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("currentState3", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setCurrentState4( String number, int value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("currentState4", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }

    public void setLastAskedPartName( String number, int value)
    {
        String[] params = new String[1];
        params[0] = "" + number;
        ContentValues values = new ContentValues();
        values.put("lastAskedPartName", value);
        database.update("gsm_panels", values, "phone_number=?", params);
    }

    public void setLastAskedZoneName( String number, int value)
    {
        String[] params = new String[1];
        params[0] = "" + number;
        ContentValues values = new ContentValues();
        values.put("lastAskedZoneName", value);
        database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setLastSystemStatePayload( String number, String value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("lastSystemStatePayload", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setLastSystemStateCode( String number, int value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("lastSystemStateCode", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }
    
    public void setLastSystemStateLength( String number, int value)
    {
   	 String[] params = new String[1];
   	 params[0] = "" + number;
   	 ContentValues values = new ContentValues();
   	 values.put("lastSystemStateLength", value);
   	 database.update("gsm_panels", values, "phone_number=?", params);
    }


	/**
	 * Inserts a new panel with only its identity and output labels, so the state, auth and payload
	 * columns start as NULL. insertOrThrow raises on failure, but the catch logs the exception and
	 * continues, so the caller cannot tell whether the row was added.
	 */
	public void storePanel(String idn, String name, String phone_number, String outputA, String outputB, String outputC, String outputD)
    {
   	 	
   	 
   	 ContentValues values = new ContentValues();

   	 // endTransaction runs after the catch, so an insert failure never leaves the transaction open
   	 // on this thread.
   	 database.beginTransaction();

   	 try
   		 {
   		 values.put("idn", idn);
   		 values.put("name", name);
   		 values.put("phone_number", phone_number);
   		 values.put("output_a", outputA);
   		 values.put("output_b", outputB);
   		 values.put("output_c", outputC);
   		 values.put("output_d", outputD);
   		 database.insertOrThrow("gsm_panels", null, values);
   		 }
   		 catch(Exception e)
   		 {
   			 Log.e("primagolog", "Exception at storeSettingsForGsmPanel : " + e.getClass() + ", " + e.getMessage());
   			 e.printStackTrace();
   		 }
   	 // Runs even after a caught exception, marking the transaction successful. endTransaction then
   	 // commits whatever was written, which is nothing when the insert failed.
   	 database.setTransactionSuccessful();
   	 database.endTransaction();
   	 
    }


	/**
	 * Inserts a panel with most columns filled in one step. state, lastPartitionIndex, the four
	 * output state columns, lastSystemStateCode and lastSystemStateLength are not set and start as
	 * NULL. Failures are logged and swallowed as in storePanel.
	 */
	public void storePanelFull(String idn, String name, String phone_number, String outputA, String outputB, String outputC, String outputD, int currentState1, int currentState2, int currentState3, int currentState4, String data_expiration_time_millis, String error, String auth, int menuPartitionIndex, int lastAskedPartName, int lastAskedZoneName, String lastSystemStatePayload)
	{

		ContentValues values = new ContentValues();

		database.beginTransaction();

		try
		{
			values.put("idn", idn);
			values.put("name", name);
			values.put("phone_number", phone_number);
			values.put("output_a", outputA);
			values.put("output_b", outputB);
			values.put("output_c", outputC);
			values.put("output_d", outputD);
			values.put("currentState1", currentState1);
			values.put("currentState2", currentState2);
			values.put("currentState3", currentState3);
			values.put("currentState4", currentState4);
			// Passed as a String into the text column. getExpirationTime later reads this column
			// with getLong.
			values.put("data_expiration_time_millis", data_expiration_time_millis);
			values.put("error", error);
			values.put("auth", auth);
			values.put("menuPartitionIndex", menuPartitionIndex);
			values.put("lastAskedPartName", lastAskedPartName);
            values.put("lastAskedZoneName", lastAskedZoneName);
			values.put("lastSystemStatePayload", lastSystemStatePayload);
			database.insertOrThrow("gsm_panels", null, values);
		}
		catch(Exception e)
		{
			Log.e("primagolog", "Exception at storeSettingsForGsmPanel : " + e.getClass() + ", " + e.getMessage());
			e.printStackTrace();
		}
		database.setTransactionSuccessful();
		database.endTransaction();

	}


	/**
	 * Removes every part whose panel_name matches. Matching uses panel_name only, so parts stored
	 * under other panel names remain.
	 */
	public void deletePartsByPanel(String panel_name)
    {
        String sql = "DELETE FROM  parts where panel_name=?";
        database.execSQL(sql, new Object[] {"" + panel_name});
    }

    /**
     * Lists part names for this number in ascending order. The list is empty, never null, when
     * nothing matches.
     */
    public List<String> getPartNamesByPhone(String phone)
    {
        List<String> results = new ArrayList<String>();
        String sql = "SELECT name FROM parts where phone_number=? ORDER BY name ASC";
        Cursor cursor = database.rawQuery(sql, new String[] {"" + phone});
        if(cursor.moveToFirst())
        {
            do
            {
                results.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Same listing as getPartNamesByPhone, keyed by panel_name. After a rename, it returns results
     * only once setPartsPanelName has been called.
     */
    public List<String> getPartNamesByPanel(String panel)
    {
        List<String> results = new ArrayList<String>();
        String sql = "SELECT name FROM parts where panel_name=? ORDER BY name ASC";
        Cursor cursor = database.rawQuery(sql, new String[] {"" + panel});
        if(cursor.moveToFirst())
        {
            do
            {
                results.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Lists the zone names stored under this panel_name. The list is empty when none match.
     */
    public List<String> getZoneNamesByPanel(String panel)
    {
        List<String> results = new ArrayList<String>();
        String sql = "SELECT name FROM zones where panel_name=? ORDER BY panel_name ASC";
        Cursor cursor = database.rawQuery(sql, new String[] {"" + panel});
        if(cursor.moveToFirst())
        {
            do
            {
                results.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Deletes rows that match both name and phone_number, so a part with the same name under
     * another number is kept.
     */
    public void deletePart(String name, String phone)
    {
        String[] args = new String[2];
        args[0] = name;
        args[1] = "" + phone;
        database.delete("parts", "name=? AND phone_number=?", args);
    }

    /**
     * Tests for a part by name plus panel_name. storePart performs no such check itself, so
     * calling hasPart first is how callers avoid duplicate part rows.
     */
    public boolean hasPart(String name, String panel)
    {
        String[] params = new String[2];
        params[0] = "" + name;
        params[1] = "" + panel;
        Cursor cursor = database.query("parts", null, "name=? AND panel_name=?", params, null, null, null);
        boolean value = cursor.moveToFirst();
        cursor.close();
        return value;
    }

    /**
     * Returns "" when no part matches. A matched row's NULL payload is returned as getString gives
     * it.
     */
    public String getPartPayloadByPhone(String phone, String name)
    {
        String value = "";
        String[] params = new String[2];
        params[0] = "" + phone;
        params[1] = "" + name;
        Cursor cursor = database.query("parts", new String[] {"payload"}, "phone_number=? AND name=?", params, null, null, null);
        if(cursor.moveToFirst())
        {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Same lookup keyed by panel_name instead of phone_number. It is the reader for values written
     * by setPartPayload.
     */
    public String getPartPayload(String panel, String name)
    {
        String value = "";
        String[] params = new String[2];
        params[0] = "" + panel;
        params[1] = "" + name;
        Cursor cursor = database.query("parts", new String[] {"payload"}, "panel_name=? AND name=?", params, null, null, null);
        if(cursor.moveToFirst())
        {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Updates every part with this panel and name. Nothing is inserted when no such row exists, so
     * a new part must first go through storePart.
     */
    public void setPartPayload(String panel, String name, String value)
    {
        String[] params = new String[2];
        params[0] = panel;
        params[1] = "" + name;
        ContentValues values = new ContentValues();
        values.put("payload", value);
        database.update("parts", values, "panel_name=? AND name=?", params);
    }

    /**
     * Inserts one part row inside its own transaction. An insert failure is logged, and the empty
     * transaction is still committed, so the method does not throw for it.
     */
    public void storePart(String panel, String phone_number, String name, String payload)
    {

        ContentValues values = new ContentValues();

        database.beginTransaction();

        try
        {
            values.put("panel_name", panel);
            values.put("phone_number", phone_number);
            values.put("name", name);
            values.put("payload", payload);
            database.insertOrThrow("parts", null, values);
        }
        catch(Exception e)
        {
            Log.e("primagolog", "Exception at storeSettingsForGsmPanel : " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();

    }

    /**
     * Zone counterpart of deletePartsByPanel. deletePanel leaves zone rows in place, so this must
     * be called separately to clear them.
     */
    public void deleteZonesByPanel(String panel_name)
    {
        String sql = "DELETE FROM  zones where panel_name=?";
        database.execSQL(sql, new Object[] {"" + panel_name});
    }

    /**
     * Lists zone names for this number in ascending order, or an empty list when nothing matches.
     */
    public List<String> getZoneNamesByPhone(String phone)
    {
        List<String> results = new ArrayList<String>();
        String sql = "SELECT name FROM zones where phone_number=? ORDER BY name ASC";
        Cursor cursor = database.rawQuery(sql, new String[] {"" + phone});
        if(cursor.moveToFirst())
        {
            do
            {
                results.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Deletes zones that match both name and phone_number, mirroring deletePart.
     */
    public void deleteZone(String name, String phone)
    {
        String[] args = new String[2];
        args[0] = name;
        args[1] = "" + phone;
        database.delete("zones", "name=? AND phone_number=?", args);
    }

    /**
     * Existence test on name plus panel_name, used before storeZone to avoid duplicate zone rows.
     */
    public boolean hasZone(String name, String panel)
    {
        String[] params = new String[2];
        params[0] = name;
        params[1] = "" + panel;
        Cursor cursor = database.query("zones", null, "name=? AND panel_name=?", params, null, null, null);
        boolean value = cursor.moveToFirst();
        cursor.close();
        return value;
    }

    /**
     * Returns "" when no zone with this panel and name exists.
     */
    public String getZonePayload(String panel, String name)
    {
        String value = "";
        String[] params = new String[2];
        params[0] = "" + panel;
        params[1] = "" + name;
        Cursor cursor = database.query("zones", new String[] {"payload"}, "panel_name=? AND name=?", params, null, null, null);
        if(cursor.moveToFirst())
        {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Like setPartPayload, this only updates an existing zone row and never creates one.
     */
    public void setZonePayload(String panel, String name, String value)
    {
        String[] params = new String[2];
        params[0] = panel;
        params[1] = "" + name;
        ContentValues values = new ContentValues();
        values.put("payload", value);
        database.update("zones", values, "panel_name=? AND name=?", params);
    }

    /**
     * Follows the same pattern as storePart for the zones table. Failures are logged and
     * swallowed, and the transaction is always committed.
     */
    public void storeZone(String panel, String phone_number, String name, String payload)
    {

        ContentValues values = new ContentValues();

        database.beginTransaction();

        try
        {
            values.put("panel_name", panel);
            values.put("phone_number", phone_number);
            values.put("name", name);
            values.put("payload", payload);
            database.insertOrThrow("zones", null, values);
        }
        catch(Exception e)
        {
            Log.e("primagolog", "Exception at storeSettingsForGsmPanel : " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();

    }
	
	
}
