/*
 * SQLiteOpenHelper for the events table; the version passed in decides when onUpgrade runs.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the event store and creates its schema. */
public class EventSchemaManager extends SQLiteOpenHelper {
  public static final int SCHEMA_VERSION = 1;

  public EventSchemaManager(int version, Context context, String name) {
    // A null cursor factory selects the default cursor.
    super(context, name, null, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
        + " timestamp_ms INTEGER NOT NULL, payload BLOB)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // An upgrade drops the table along with every stored event, then recreates it empty.
    db.execSQL("DROP TABLE IF EXISTS events");
    onCreate(db);
  }
}
