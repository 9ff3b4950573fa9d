/*
 * Reads stored datatransport events from SQLite through the schema manager's writable database. A
 * transport context is found in transport_contexts by name, priority ordinal and Base64 extras.
 * Its id then selects rows of events, whose payload is either inline or rebuilt from
 * event_payloads chunks. loadActiveContexts lists the contexts that own events, runCriticalSection
 * wraps a callback in a transaction, and close closes the schema manager.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** datatransport's SQLiteEventStore: the stored events, read in batches. */
public final class EventStore implements PersistentStore {
    public final SchemaManager schema;
    public final EventQueryLimit queryLimit;

    public EventStore(SchemaManager schema, EventQueryLimit queryLimit) {
        this.schema = schema;
        this.queryLimit = queryLimit;
    }

    public SQLiteDatabase getDatabase() {
        return schema.getWritableDatabase();
    }

    /** The row id of the key's transport context, or null when it has none. */
    public static Long getContextId(SQLiteDatabase db, EventKey key) {
        // Extras are matched as Base64 text. A null key.data is matched with "is null" instead,
        // since SQL equality never matches a null column.
        String selection = "backend_name = ? and priority = ?";
        ArrayList<String> args = new ArrayList<>();
        args.add(key.name);
        // The priority is stored by ordinal; for example, VERY_LOW is bound as "1".
        args.add(String.valueOf(key.priority.ordinal()));
        if (key.data != null) {
            selection += " and extras = ?";
            args.add(Base64.encodeToString(key.data, Base64.DEFAULT));
        } else {
            selection += " and extras is null";
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, selection, args.toArray(new String[0]), null, null, null);
        try {
            // Only the first matching row is used, and no row gives null.
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Up to limit events of the key's context, oldest first. */
    public ArrayList<EventRecord> loadEvents(SQLiteDatabase db, EventKey key, int limit) {
        ArrayList<EventRecord> records = new ArrayList<>();
        Long contextId = getContextId(db, key);
        // An unknown context has no events, so an empty list comes back without querying events.
        if (contextId == null) {
            return records;
        }
        // The limit goes in as SQL LIMIT text, so at most that many rows return. The column
        // indexes read below follow this projection: 0 id, 1 transport name, 2 timestamp, 3
        // uptime, 4 encoding, 5 payload, 6 code, 7 inline flag.
        Cursor cursor = db.query("events",
                new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"},
                "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String encoding = cursor.getString(4);
                // A non-zero inline flag means the whole payload sits in the payload column;
                // otherwise it is reassembled from event_payloads.
                byte[] bytes = cursor.getInt(7) != 0 ? cursor.getBlob(5) : readPayload(db, id);
                EventInternal.Builder event = EventInternal.builder()
                        .setTransportName(cursor.getString(1))
                        .setEventMillis(cursor.getLong(2))
                        .setUptimeMillis(cursor.getLong(3))
                        .setEncodedPayload(new EncodedPayload(encoding == null ? Encoding.of("proto") : Encoding.of(encoding), bytes));
                // The code is optional and is set only when the column is not null.
                if (!cursor.isNull(6)) {
                    event.setCode(cursor.getInt(6));
                }
                records.add(new EventRecord(id, key, new EventPayload(event.build())));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private static byte[] readPayload(SQLiteDatabase db, long eventId) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Chunks are appended in sequence_num order. For example, chunks of 3 and 2 bytes give a
        // 5-byte payload, and no chunks give an empty array.
        Cursor cursor = db.query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
        try {
            while (cursor.moveToNext()) {
                byte[] chunk = cursor.getBlob(0);
                bytes.write(chunk, 0, chunk.length);
            }
        } finally {
            cursor.close();
        }
        return bytes.toByteArray();
    }

    /** The transport contexts that have stored events. */
    public ArrayList<EventKey> loadActiveContexts() {
        ArrayList<EventKey> keys = new ArrayList<>();
        // The join with events keeps only contexts that own at least one event, and distinct folds
        // a context with many events into one row.
        Cursor cursor = getDatabase().rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras"
                + " FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        try {
            while (cursor.moveToNext()) {
                String extras = cursor.getString(3);
                // The stored ordinal is mapped back through EventPriority.values(), and Base64
                // extras are decoded; a null column stays null.
                keys.add(new EventKey(cursor.getString(1), EventPriority.values()[cursor.getInt(2)],
                        extras == null ? null : Base64.decode(extras, Base64.DEFAULT)));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    /** Runs the section in one database transaction and answers its result. */
    public Object runCriticalSection(CallbackTask section) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The transaction commits only if the section returns. If it throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back, and the exception
            // propagates.
            Object result = section.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void close() {
        schema.close();
    }
}
