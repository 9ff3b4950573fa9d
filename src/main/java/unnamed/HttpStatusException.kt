package unnamed

import java.io.IOException

/** A response from the app's server with a status outside 2xx. */
class HttpStatusException(val status: Int) : IOException("HTTP $status")
