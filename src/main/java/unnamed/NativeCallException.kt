package unnamed

/** An error answered to the Dart side (Pigeon's FlutterError): code, message and details. */
class NativeCallException(
    @JvmField val code: String,
    message: String?,
    @JvmField val details: Any?,
) : RuntimeException(message)
