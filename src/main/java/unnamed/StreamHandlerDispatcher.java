/*
 * Routes newly opened text and byte streams from the native layer to handlers registered on
 * StreamEngine by topic. Each callback first pins the reader by raising its call counter with
 * compare-and-set, fetches the stream info over FFI, then lowers the counter and runs cleanup if
 * it reaches zero. The returned record is converted to an info object and the handler for its
 * topic is looked up. Either a dispatch task is launched on the engine's scope, or a warning is
 * logged and the reader destroyed. Generic stream events are ignored.
 */
package unnamed;

import io.livekit.android.util.LKLog;
import io.livekit.android.util.LoggingLevel;
import unnamed.UniffiRustCallStatus;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class StreamHandlerDispatcher implements StreamReaderListener {
   public final StreamEngine engine;

   public StreamHandlerDispatcher(StreamEngine engine) {
      this.engine = engine;
   }

   @Override
   public final void onTextStreamOpened(FfiTextStreamReader reader, String sender) {
      // Cleanup and counter are read once, before the loop; a counter of zero means the native
      // object is already destroyed.
      CleanupAction cleanup = reader.cleanup;
      AtomicLong counter = reader.callCounter;

      // Retries until a compare-and-set succeeds, re-reading the counter whenever another thread
      // changed it in between.
      while (true) {
         long cnt = counter.get();
         if (cnt == 0L) {
            break;
         }

         // Refusing to increment at Long.MAX_VALUE keeps cnt + 1 from wrapping negative; the
         // callback then returns without dispatching anything.
         if (cnt == Long.MAX_VALUE) {
            Logger.error(FfiTextStreamReader.class.getSimpleName().concat(" call counter would overflow"));
            return;
         }

         // Only a successful swap from the observed value enters the call; for example, 1 becomes
         // 2, and the finally block brings it back to 1.
         if (counter.compareAndSet(cnt, cnt + 1L)) {
            RustBuffer.ByValue buffer;
            try {
               // The info call uses a cloned handle and fills status, which checkCallStatus
               // inspects with the shared error handler before the buffer is used.
               long handle = reader.uniffiCloneHandle();
               FfiErrorHandler errorHandler = FfiErrors.handler;
               UniffiRustCallStatus status = new UniffiRustCallStatus();
               buffer = UniffiLib.a.uniffi_livekit_ffi_fn_method_textstreamreader_info(handle, status);
               FfiCalls.checkCallStatus(errorHandler, status);
            } finally {
               // the last finished call releases the native object
               if (counter.decrementAndGet() == 0L && cleanup != null) {
                  cleanup.clean();
               }
            }

            // The buffer is decoded after the counter has been released, since decoding no longer
            // touches the reader's handle.
            TextStreamRecord record = (TextStreamRecord) FfiConverters.lift(TextStreamRecord.CONVERTER, buffer);
            TextStreamInfo info = MathUtilsKt.toTextStreamInfo(record, MathUtilsKt.toAttributes(record.attributes));
            String topic = info.topic;
            StreamEngine engine = this.engine;
            // Text handlers are keyed by topic; a missing entry leaves the stream unhandled.
            StreamHandler handler = (StreamHandler) engine.textStreamHandlers.get(topic);
            if (handler == null) {
               LoggingLevel minLevel = LKLog.Companion.getLoggingLevel();
               LoggingLevel level = LoggingLevel.WARN;
               // The warning is built and logged only when WARN is at or above the configured
               // minimum level.
               if (level.compareTo(minLevel) >= 0) {
                  LKLog.Companion.getLogger().log(
                     level,
                     null,
                     "Received text stream for topic \"" + topic
                        + "\", but no handler was found. Ignoring. (stream " + info.streamId + " from " + sender + ")"
                  );
               }

               // An unhandled reader is destroyed here, because no task will take ownership of it.
               reader.destroy();
               return;
            }

            StreamDispatchTask task = new StreamDispatchTask(handler, info, engine, reader, sender, 1);
            // The handler runs asynchronously on the engine's scope, and this callback returns
            // without waiting for it.
            CoroutineUtilsKt.launch(engine.scope, null, task, 3);
            return;
         }
      }

      // Reached only after the loop observed a zero counter.
      Logger.error(FfiTextStreamReader.class.getSimpleName().concat(" object has already been destroyed"));
   }

   @Override
   public final void onByteStreamOpened(FfiByteStreamReader reader, String sender) {
      // Follows the same pin, call, release sequence as text streams, but uses the byte-stream
      // info call.
      CleanupAction cleanup = reader.cleanup;
      AtomicLong counter = reader.callCounter;

      while (true) {
         long cnt = counter.get();
         if (cnt == 0L) {
            break;
         }

         if (cnt == Long.MAX_VALUE) {
            Logger.error(FfiByteStreamReader.class.getSimpleName().concat(" call counter would overflow"));
            return;
         }

         if (counter.compareAndSet(cnt, cnt + 1L)) {
            RustBuffer.ByValue buffer;
            try {
               long handle = reader.uniffiCloneHandle();
               FfiErrorHandler errorHandler = FfiErrors.handler;
               UniffiRustCallStatus status = new UniffiRustCallStatus();
               buffer = UniffiLib.a.uniffi_livekit_ffi_fn_method_bytestreamreader_info(handle, status);
               FfiCalls.checkCallStatus(errorHandler, status);
            } finally {
               // the last finished call releases the native object
               if (counter.decrementAndGet() == 0L && cleanup != null) {
                  cleanup.clean();
               }
            }

            ByteStreamRecord record = (ByteStreamRecord) FfiConverters.lift(ByteStreamRecord.CONVERTER, buffer);
            StreamAttributes attributes = MathUtilsKt.toAttributes(record.attributes);
            SizeValue size = record.totalSize;
            Long totalSize;
            // An absent total size stays null in ByteStreamInfo instead of being defaulted to a
            // number.
            if (size != null) {
               totalSize = Long.valueOf(size.value);
            } else {
               totalSize = null;
            }

            ByteStreamInfo info = new ByteStreamInfo(
               record.streamId,
               record.topic,
               record.mimeType,
               totalSize,
               record.timestamp,
               record.name,
               record.metadata,
               attributes
            );
            StreamEngine engine = this.engine;
            // Byte handlers live in their own map, so the same topic can map to different text and
            // byte handlers.
            Map handlers = engine.byteStreamHandlers;
            String topic = info.topic;
            StreamHandler handler = (StreamHandler) handlers.get(topic);
            if (handler == null) {
               LoggingLevel minLevel = LKLog.Companion.getLoggingLevel();
               LoggingLevel level = LoggingLevel.WARN;
               if (level.compareTo(minLevel) >= 0) {
                  LKLog.Companion.getLogger().log(
                     level,
                     null,
                     "Received byte stream for topic \"" + topic
                        + "\", but no handler was found. Ignoring. (stream " + info.streamId + " from " + sender + ")"
                  );
               }

               // As with text streams, a reader with no handler is destroyed immediately.
               reader.destroy();
               return;
            }

            StreamDispatchTask task = new StreamDispatchTask(handler, info, engine, reader, sender, 0);
            CoroutineUtilsKt.launch(engine.scope, null, task, 3);
            return;
         }
      }

      Logger.error(FfiByteStreamReader.class.getSimpleName().concat(" object has already been destroyed"));
   }

   /**
    * Other stream events are accepted and dropped.
    */
   @Override
   public final void onStreamEvent(String event, String sender) {
   }
}
