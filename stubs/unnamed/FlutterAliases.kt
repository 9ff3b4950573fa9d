// Stand-in for Flutter's embedding: the names under which the project's Kotlin files refer to its
// BinaryMessenger, MethodChannel and MethodCall.
package unnamed

/** io.flutter.plugin.common.BinaryMessenger (QuaberexBridge). */
typealias MessengerHandle = MessageChannelHandler

/** io.flutter.plugin.common.BinaryMessenger (VoiceRecorder). */
typealias PluginMessenger = MessageChannelHandler

/** io.flutter.plugin.common.MethodChannel (QuaberexBridge, VoiceRecorder). */
typealias NativeChannel = PlatformChannel

/** io.flutter.plugin.common.MethodCall (SuspendBlock.kt). */
typealias ChannelCall = MethodInvocation

/** io.flutter.plugin.common.MethodCall (QuaberexBridge). */
typealias PlatformCall = MethodInvocation
