/*
 * Opens the local SQLite database and creates its three tables from each model's creation SQL. Any
 * version change drops those tables and recreates them empty, so local rows don't survive an
 * upgrade.
 */
package Utils;

import Models.Inspection;
import Models.Service.Light;
import Models.Service.Service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SqlHelper extends SQLiteOpenHelper
{
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    private static final int DATABASE_VERSION = 17; // Change this to update db;
    private static final String DATABASE_NAME = "tcs_db.db";

    /**
     * Must name every table that get_databaseCreationText creates; a table missing here would be
     * left in place by onUpgrade.
     */
    private List<String> get_dbTables()
    {
        List<String> temp = new ArrayList<String>();
        temp.add("Services");
        temp.add("Inspections");
        temp.add("Lights");
        return temp;
    }

    private List<String> get_databaseCreationText()
    {
        List<String> temp = new ArrayList<String>();

        temp.add(Service.get_CreationText());
        temp.add(Inspection.get_CreationText());
        temp.add(Light.get_CreationText());
        return temp;
    }

    public SqlHelper(Context context)
    {
        super(  context, DATABASE_NAME,
                null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        for(String table_text : get_databaseCreationText())
        {
            Log.d("DB_TableCreation",table_text);
            database.execSQL(table_text);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w("DbUpdate", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        for(String table : get_dbTables())
        {
            Log.d("DB_TableCreation",table);
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Runs only after every drop has finished, so the creation statements meet a schema
        // without those tables.
        onCreate(db);
    }

}
