package unnamed

/** core-telecom's CallException: the call could not be added; [code] is its error code (1 unknown, 2..6 Telecom's). */
class CallSetupException(val code: Int) : RuntimeException("Call setup failed: $code")
