package unnamed

/** The RTC engine's video sources (RemoteAnswerHandler's `videoSources`): their registry. */
class EngineVideoSources {
    val registry = VideoSourceRegistry()
}
