/*
 * An Exception subclass that carries only a message and no cause.
 */
package unnamed

class DataStreamException(message: String) : Exception(message)
