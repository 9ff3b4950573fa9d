/*
 * Suspend helpers for resources: one clears migrated legacy preferences, one loads from an async
 * source, and two pull the next item from native byte and text stream readers. The stream helpers
 * raise the reader's call counter while the native future is created and lower it right
 * afterwards. When the count falls to zero they run the reader's cleaner.
 */
package unnamed

import unnamed.UniffiLib

suspend fun ClearMigratedKeysCoroutine(migration: LegacyPrefsMigration) {
    val editor = migration.sharedPrefs.value.edit()
    val keys = migration.keysToMigrate
    // A null key list means the whole preferences file is cleared.
    if (keys == null) {
        editor.clear()
    } else {
        for (key in keys) {
            editor.remove(key)
        }
    }
    // commit writes synchronously. On failure the function aborts and returns, leaving the file
    // and the key list as they are.
    if (!editor.commit()) {
        Failures.abort("Unable to delete migrated keys from SharedPreferences.")
        return
    }
    // The file itself is deleted only when no keys remain in it.
    if (migration.sharedPrefs.value.all.isEmpty()) {
        PrefsFiles.delete(migration.context, migration.prefsName)
    }
    // The key list is emptied only after a successful commit.
    keys?.clear()
}

suspend fun LoadCoroutine(source: AsyncSource): Any? {
    return source.load()
}

suspend fun ByteStreamNextCoroutine(reader: FfiByteStreamReader): Any? {
    // Count the call so the native object is not released while it runs.
    do {
        val count = reader.callCounter.get()
        // A zero count means the object was already released, and MAX_VALUE stops an overflow. The
        // compareAndSet loop retries when another thread changed the counter between read and set.
        if (count == 0L) error(FfiByteStreamReader::class.java.simpleName + " object has already been destroyed")
        if (count == Long.MAX_VALUE) error(FfiByteStreamReader::class.java.simpleName + " call counter would overflow")
    } while (!reader.callCounter.compareAndSet(count, count + 1L))
    val future = try {
        UniffiLib.a.uniffi_livekit_ffi_fn_method_bytestreamreader_next(reader.uniffiCloneHandle())
    } finally {
        // The count is released once the future exists, not after polling it. If this call held
        // the last count, the cleaner runs here.
        if (reader.callCounter.decrementAndGet() == 0L) {
            reader.cleanup?.clean()
        }
    }
    return FfiCalls.callAsync(future, FuturePoll.forByteStream, FutureComplete.forByteStream, FutureFree.forByteStream, FutureLift.forByteStream, FfiErrors.handler)
}

suspend fun TextStreamNextCoroutine(reader: FfiTextStreamReader): ByteArray? {
    // Count the call so the native object is not released while it runs.
    do {
        val count = reader.callCounter.get()
        if (count == 0L) error(FfiTextStreamReader::class.java.simpleName + " object has already been destroyed")
        if (count == Long.MAX_VALUE) error(FfiTextStreamReader::class.java.simpleName + " call counter would overflow")
    } while (!reader.callCounter.compareAndSet(count, count + 1L))
    val future = try {
        UniffiLib.a.uniffi_livekit_ffi_fn_method_textstreamreader_next(reader.uniffiCloneHandle())
    } finally {
        // Same release rule as the byte stream: the last holder runs the cleaner.
        if (reader.callCounter.decrementAndGet() == 0L) {
            reader.cleanup?.clean()
        }
    }
    val text: String? = FfiCalls.callAsync(future, FuturePoll.forTextStream, FutureComplete.forTextStream, FutureFree.forTextStream, FutureLift.forTextStream, FfiErrors.handler)
    // A null result stays null; text is encoded as UTF-8.
    return text?.toByteArray(Charsets.UTF_8)
}
