package unnamed

/** The state of a data store read (androidx datastore's State). */
open class LoadResult
