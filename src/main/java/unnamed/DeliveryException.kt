package unnamed

/** Data stream packets could not be delivered. */
class DeliveryException(message: String) : Exception(message)
