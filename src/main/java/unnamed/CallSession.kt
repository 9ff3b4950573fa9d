package unnamed

/** The call controller, as VoiceRecorder and MessagingServiceJob name it. */
typealias CallSession = CallController
