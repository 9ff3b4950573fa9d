package unnamed

/** A failed read with the version it was made at (androidx datastore's ReadException). */
class LoadError(val error: Throwable, val version: Int) : LoadResult()
