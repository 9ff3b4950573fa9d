package unnamed

import kotlinx.coroutines.flow.Flow

/** The events collectEvents hands to its EventHandler until the feed ends. */
typealias EventFeed = Flow<Any?>
