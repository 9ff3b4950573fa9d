package unnamed

/** The RTC engine's video sources (RemoteAnswerHandler's `g`): their registry. */
class EngineVideoSources {
    val registry = VideoSourceRegistry()
}
