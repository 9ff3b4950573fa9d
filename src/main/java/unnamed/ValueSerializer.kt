package unnamed

/** The store's serializer under the name SyncedFileWriter writes. */
typealias ValueSerializer = StreamParser
