/*
 * ClipSession is just another name for VoiceRecorder.
 */
package unnamed

typealias ClipSession = VoiceRecorder
