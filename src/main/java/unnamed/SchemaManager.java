/*
 * Opens an SQLite database under a caller-given name and version, switches on foreign-key
 * enforcement for each connection, and, when the file is first created, builds four tables chained
 * by cascading foreign keys: transport contexts, their events, each event's metadata and each
 * event's payload rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * datatransport's SchemaManager: opens the events database (the library's file and schema version);
 * a new database gets the tables EventStore reads.
 */
public final class SchemaManager extends SQLiteOpenHelper {
    public static final int SCHEMA_VERSION = 7;

    /**
     * The version goes to SQLiteOpenHelper, which calls onCreate only when the database file is
     * new; the null cursor factory means default cursors.
     */
    public SchemaManager(int version, Context context, String name) {
        super(context, name, null, version);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off on each new connection, so without this the ON DELETE
        // CASCADE clauses below would not remove child rows; onConfigure runs before onCreate, so
        // creation is covered too.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras BLOB)");
        // Deleting a transport_contexts row removes its events, and through the next two tables
        // their metadata and payload rows as well.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER,"
                + " num_attempts INTEGER NOT NULL, payload_encoding TEXT, inline BOOLEAN NOT NULL DEFAULT 1,"
                + " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL,"
                + " value TEXT NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)");
        // The key pairs sequence_num with event_id, so one event may own several payload rows but
        // never two with the same sequence number.
        db.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL, bytes BLOB NOT NULL,"
                + " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE, PRIMARY KEY (sequence_num, event_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
