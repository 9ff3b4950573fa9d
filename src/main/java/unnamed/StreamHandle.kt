package unnamed

/** The media stream id a published track is grouped under (LiveKit's publish option `stream`). */
typealias StreamHandle = String
