/*
 * Serves as a row mapper over a SQLite database for an event store, with kind selecting the query.
 * Kind 0 answers whether any event row exists for the context of the given event key. Any other
 * kind loads events for the key's priority first, fills the rest of the configured maximum from
 * the other priorities, then reads their metadata rows in one query and attaches them to each
 * event's payload. The result is the event list in load order.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public final class EventMetadataLoader implements RowMapper {

    public final int kind;
    public final EventStore database;
    public final EventKey eventKey;

    public EventMetadataLoader(EventStore eventStore, EventKey eventKey, int i) {
        kind = i;
        database = eventStore;
        this.eventKey = eventKey;
    }

    @Override // unnamed.RowMapper
    public final Object apply(Object db) {
        int i = this.kind;
        EventKey eventKey = this.eventKey;
        EventStore eventStore = this.database;
        switch (i) {
            case 0: {
                SQLiteDatabase contextDatabase = (SQLiteDatabase) db;
                eventStore.getClass();
                // With no context row for the key, the answer is FALSE without querying events.
                Long contextId = EventStore.getContextId(contextDatabase, eventKey);
                Boolean hasEventsOfContext = Boolean.FALSE;
                if (contextId == null) {
                    return hasEventsOfContext;
                }
                // LIMIT 1 keeps the lookup to one row, and moveToNext reports whether it exists.
                // The cursor is closed even if reading fails.
                Cursor cursor = eventStore.getDatabase().rawQuery(
                        "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                        new String[]{contextId.toString()});
                try {
                    hasEventsOfContext = Boolean.valueOf(cursor.moveToNext());
                } finally {
                    cursor.close();
                }
                return hasEventsOfContext;
            }
            default: {
                SQLiteDatabase eventsDatabase = (SQLiteDatabase) db;
                EventStore eventStore2 = eventStore;
                EventQueryLimit qosTierQueryMaxLimit = eventStore2.queryLimit;
                // The key's own priority is loaded first, up to maxEvents, so those events fill
                // the front of the list.
                ArrayList recordsWithQosTier = eventStore2.loadEvents(eventsDatabase, eventKey, qosTierQueryMaxLimit.maxEvents);
                // Each other priority, in enum declaration order, gets only the room still left.
                // For example, with maxEvents 100 and 60 events already loaded, the next priority
                // may add up to 40, and once the list holds 100 the later priorities are skipped.
                for (EventPriority lowerPriority : EventPriority.values()) {
                    if (lowerPriority != eventKey.priority) {
                        int limit = qosTierQueryMaxLimit.maxEvents - recordsWithQosTier.size();
                        if (limit > 0) {
                            // A key is built for the lower priority, with the same name and data
                            // as the requested key.
                            EventKeyBuilder eventKeyBuilder = EventKey.builder();
                            eventKeyBuilder.setName(eventKey.name);
                            if (lowerPriority == null) {
                                ErrorHelper.reportNull("Null priority");
                                return null;
                            }
                            eventKeyBuilder.priority = lowerPriority;
                            eventKeyBuilder.contents = eventKey.data;
                            EventKey lowerPriorityKey = eventKeyBuilder.build();
                            ArrayList lowerPriorityRecords = eventStore2.loadEvents(eventsDatabase, lowerPriorityKey, limit);
                            recordsWithQosTier.addAll(lowerPriorityRecords);
                        }
                    }
                }
                HashMap recordIdsToMetadata = new HashMap<>();
                StringBuilder recordIdsMatch = new StringBuilder("event_id IN (");
                int index = 0;
                // Builds one IN clause from the loaded event ids, with commas only between ids.
                // For example, ids 4, 7 and 9 give "event_id IN (4,7,9)".
                while (index < recordsWithQosTier.size()) {
                    recordIdsMatch.append(((EventRecord) recordsWithQosTier.get(index)).id);
                    if (index < recordsWithQosTier.size() - 1) {
                        recordIdsMatch.append(',');
                    }
                    index += 1;
                }
                recordIdsMatch.append(')');
                Cursor cursor = eventsDatabase.query(
                        "event_metadata", new String[]{"event_id", "name", "value"}, recordIdsMatch.toString(), null, null, null, null);
                try {
                    // Metadata rows are grouped by event id into sets. A name and value pair
                    // repeated for one event is stored once only if EventMetadataEntry defines
                    // equality by its fields.
                    while (cursor.moveToNext()) {
                        long recordId = cursor.getLong(0);
                        Set metadataEntries = (Set) recordIdsToMetadata.get(recordId);
                        if (metadataEntries == null) {
                            metadataEntries = new HashSet();
                            recordIdsToMetadata.put(recordId, metadataEntries);
                        }
                        metadataEntries.add(new EventMetadataEntry(cursor.getString(1), cursor.getString(2)));
                    }
                } finally {
                    cursor.close();
                }
                // Events without metadata are left as loaded. The others are replaced in place
                // through the list iterator, with a copy whose payload carries every metadata
                // pair, so the list keeps its order and size.
                ListIterator recordsIterator = recordsWithQosTier.listIterator();
                while (recordsIterator.hasNext()) {
                    EventRecord eventRecord = (EventRecord) recordsIterator.next();
                    long recordId2 = eventRecord.id;
                    if (!recordIdsToMetadata.containsKey(recordId2)) {
                    } else {
                        EventPayloadBuilder priorityMappingContextBuilder = eventRecord.payload.toBuilder();
                        for (EventMetadataEntry metadataEntry : (Set<EventMetadataEntry>) recordIdsToMetadata.get(recordId2)) {
                            priorityMappingContextBuilder.addMetadata(metadataEntry.name, metadataEntry.value);
                        }
                        EventRecord recordWithEnrichedContext = new EventRecord(recordId2, eventRecord.key, priorityMappingContextBuilder.build());
                        recordsIterator.set(recordWithEnrichedContext);
                    }
                }
                return recordsWithQosTier;
            }
        }
    }
}
