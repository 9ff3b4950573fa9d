/*
 * Runs one of five suspendable bodies for room and call handling, picked by variant: watching a
 * subscribed remote publication, polling engine tasks every five seconds, sending an add-track
 * request for a local video track, publishing a local track, and tearing a room down under its
 * state lock. Each constructor stores its arguments in the shared fields owner, subject, detail,
 * key and option. create copies those fields into a fresh instance bound to a new completion, and
 * invoke calls create and then invokeSuspend with the unit value. Each body sets label before a
 * suspending call and returns the suspended marker when that call suspends, so the next resume
 * re-enters at the matching step.
 */
package unnamed

import java.util.concurrent.CancellationException

import io.livekit.android.room.track.RemoteTrackPublication as RemotePublication
import io.livekit.android.room.track.TrackPublication as Publication
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track.Kind as TrackKind
import io.livekit.android.room.track.Track.Source as TrackSource
import io.livekit.android.room.participant.TrackPublishOptions as PublishOptions
import io.livekit.android.room.ConnectionState
import io.livekit.android.events.DisconnectReason
import livekit.LivekitModels.TrackType as ProtoTrackType
import livekit.LivekitRtc.AddTrackRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body shared by several suspend lambdas of the room code; [variant] selects
 * which body runs and [label] holds the resume point of its state machine.
 */
class RoomConnectCoroutine : LambdaCoroutine, (Any?, Any?) -> Any? {
  /**
   * Zero means first entry; any label a body does not expect ends in an illegal-state error.
   */
  @JvmField var label: Int = 0
  /**
   * Fixed at construction; values 0 to 3 pick their own bodies, and any other value runs the
   * disconnect body.
   */
  @JvmField val variant: Int
  @JvmField val key: Any?
  @JvmField val option: Any?
  @JvmField var owner: Any? = null
  @JvmField var subject: Any? = null
  @JvmField var detail: Any? = null

  /**
   * Builds a variant 3 instance, which publishes a local track.
   */
  constructor(
    member: LocalMember?,
    name: String?,
    source: TrackSource?,
    options: PublishOptions?,
    request: AddTrackRequest.Builder?,
    completion: Resumable?,
  ) : super(2, completion) {
    variant = 3
    owner = member
    key = name
    subject = source
    detail = options
    option = request
  }

  /**
   * Builds a variant 1 instance; detail stays null until create stores the coroutine scope there.
   */
  constructor(
    watcher: CallController?,
    handle: MediaSession?,
    completion: Resumable?,
    room: Room?,
    trackKey: String?,
  ) : super(2, completion) {
    variant = 1
    owner = watcher
    subject = room
    option = handle
    key = trackKey
  }

  /**
   * Builds a variant 4 instance; owner, subject and detail are filled in by invokeSuspend once it
   * reaches the lock.
   */
  constructor(room: RoomSession?, cause: DisconnectReason?, completion: Resumable?) : super(2, completion) {
    variant = 4
    key = room
    option = cause
  }

  /**
   * General constructor, used by create for variants 0 and 2.
   */
  constructor(
    owner: Any?,
    subject: Any?,
    detail: Any?,
    key: Any?,
    option: Any?,
    completion: Resumable?,
    variant: Int,
  ) : super(2, completion) {
    this.variant = variant
    this.owner = owner
    this.subject = subject
    this.detail = detail
    this.key = key
    this.option = option
  }

  /**
   * The scope argument reaches create as its value, which only variant 1 keeps.
   */
  override fun invoke(scope: Any?, completion: Any?): Any? {
    val taskScope = scope as CoroutineScope?
    val continuation = completion as Resumable?
    return (create(continuation, taskScope) as RoomConnectCoroutine).invokeSuspend(UnitValue.INSTANCE)
  }

  override fun create(completion: Resumable?, value: Any?): Resumable {
    val variant = this.variant
    val option = this.option
    val key = this.key
    return when (variant) {
      0 -> RoomConnectCoroutine(
        owner as CallController?,
        subject as Room?,
        detail as Publication?,
        key as String?,
        option as MediaSession?,
        completion,
        0,
      )
      // Only this branch keeps value, as the scope that the polling loop checks on every pass.
      1 -> {
        val watcher = owner as CallController?
        val room = subject as Room?
        val next = RoomConnectCoroutine(watcher, option as MediaSession?, completion, room, key as String?)
        next.detail = value
        next
      }
      2 -> RoomConnectCoroutine(
        owner as LocalMember?,
        subject as LocalVideoTrack?,
        detail as LocalTrackPublication?,
        key as String?,
        option as AddTrackRequest.Builder?,
        completion,
        2,
      )
      // Goes through the publish constructor, which sets variant 3 itself.
      3 -> RoomConnectCoroutine(
        owner as LocalMember?,
        key as String?,
        subject as TrackSource?,
        detail as PublishOptions?,
        option as AddTrackRequest.Builder?,
        completion,
      )
      else -> RoomConnectCoroutine(key as RoomSession?, option as DisconnectReason?, completion)
    }
  }

  /**
   * Dispatches on variant, then on label, to resume the matching body.
   */
  override fun invokeSuspend(result: Any?): Any? {
    when (variant) {
      0 -> {
        val key = this.key as String
        val room = subject as Room
        val watcher = owner as CallController
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val state = label
        // On first entry, returns unit at once if the watcher has moved to another room or no
        // longer watches this key and session.
        if (state == 0) {
          ResultChecks.throwOnFailure(result)
          if (watcher.currentRoom !== room || !CallController.isWatching(watcher, option as MediaSession, key)) {
            return UnitValue.INSTANCE
          }
        } else if (state != 1 && state != 2) {
          Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
          return null
        }
        // Failures from refresh and flush, other than cancellation, are caught below and end the
        // body with unit.
        try {
          if (state == 0) {
            // Only audio publications are logged; every kind still goes on to refresh and flush.
            if ((detail as RemotePublication).kind == TrackKind.AUDIO) {
              watcher.logEvent(key, room, "remoteSubscribed")
            }
            // Set before the call, so a resume after refresh lands in state 1 and continues to
            // flush.
            label = 1
            if (watcher.refresh(key, room, this) === suspended) {
              return suspended
            }
          } else {
            // Resumed from refresh or flush; a failure they reported is rethrown here and caught
            // below.
            ResultChecks.throwOnFailure(result)
          }
          // State 2 means flush has already finished, so the body goes straight to the unit
          // result.
          if (state != 2) {
            label = 2
            if (watcher.flush(this) === suspended) {
              return suspended
            }
          }
        } catch (e: CancellationException) {
          // Cancellation is rethrown so the coroutine still cancels instead of being swallowed.
          throw e
        } catch (e: Exception) {
          // Any other failure ends the work quietly.
        }
        return UnitValue.INSTANCE
      }
      1 -> {
        val room = subject as Room
        val key = this.key as String
        val handle = option as MediaSession
        val watcher = owner as CallController
        val scope = detail as CoroutineScope
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val state = label
        // States 0 and 1 share the loop; state 1 means the five-second delay has just resumed.
        if (state == 0 || state == 1) {
          ResultChecks.throwOnFailure(result)
          // Re-runs both engine tasks every five seconds while the watch is still current.
          do {
            // The loop ends when the scope is no longer active, the watch has ended, or the
            // watcher's room has changed.
            if (!ScopeUtils.isActive(scope) || !CallController.isWatching(watcher, handle, key) || watcher.currentRoom !== room) {
              return UnitValue.INSTANCE
            }
            // While paused, no tasks are submitted but the loop keeps waiting and checking.
            if (!watcher.paused) {
              val first = WatcherTask(watcher, room, key, handle, 0)
              val engine = room
              // Two engine tasks are submitted per pass, tagged 0 and 1, each wrapping a watcher
              // task with the same index.
              Launcher.submit(EngineTask(engine, first, null, 0))
              val second = WatcherTask(watcher, room, key, handle, 1)
              val secondEngine = room
              Launcher.submit(EngineTask(secondEngine, second, null, 1))
            }
            // Stored again so that a resume after the delay finds the scope in detail.
            detail = scope
            label = 1
          } while (Delays.delay(5000L, this) !== suspended)
          return suspended
        }
        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      2 -> {
        val state = label
        if (state == 0) {
          ResultChecks.throwOnFailure(result)
          val engine = (owner as LocalMember).engine
          val trackId = (subject as LocalVideoTrack).rtcTrack.id()
          val options = detail as LocalTrackPublication
          val name = options.name
          // Maps the publication kind by ordinal: 0 gives AUDIO, 1 gives VIDEO, 2 gives
          // UNRECOGNIZED.
          val kind = when (options.kind.ordinal) {
            0 -> ProtoTrackType.AUDIO
            1 -> ProtoTrackType.VIDEO
            2 -> ProtoTrackType.UNRECOGNIZED
            else -> {
              // Any other ordinal raises the no-branch error.
              Failures.noWhenBranch()
              return null
            }
          }
          val request = option as AddTrackRequest.Builder
          label = 1
          // Returns either the engine's result directly or the suspended marker, in which case the
          // body resumes in state 1.
          return engine.addTrackWithContinuation(trackId, name, kind, null, request, this)
        }
        if (state == 1) {
          ResultChecks.throwOnFailure(result)
          // The value the engine resumed with becomes this coroutine's result.
          return result
        }
        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      3 -> {
        val state = label
        // Same two-step shape as variant 2: state 1 only rethrows a failure or passes the result
        // through.
        if (state != 0) {
          if (state == 1) {
            ResultChecks.throwOnFailure(result)
            return result
          }
          Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
          return null
        }
        ResultChecks.throwOnFailure(result)
        val member = owner as LocalMember
        val name = key as String
        val source = subject as TrackSource
        val options = detail as PublishOptions
        val request = option as AddTrackRequest.Builder
        label = 1
        // Returns publish's result, or the suspended marker when publish suspends.
        return LocalMember.publish(member, name, source, options, request, this)
      }
      else -> {
        val unit = UnitValue.INSTANCE
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val state = label
        val room: RoomSession
        val lock: AsyncLock
        // State 2 resumes after the disconnect event is joined; the lock is still held, so a
        // failure releases it before rethrowing.
        if (state == 2) {
          room = subject as RoomSession
          lock = owner as AsyncLock
          try {
            ResultChecks.throwOnFailure(result)
          } catch (e: Throwable) {
            lock.unlock(null)
            throw e
          }
        } else {
          // State 1 resumes after the lock was acquired; room and lock come back from the fields
          // saved in state 0.
          if (state == 1) {
            room = subject as RoomSession
            lock = owner as AsyncLock
            ResultChecks.throwOnFailure(result)
          } else if (state == 0) {
            // Room, lock and cause are saved in fields before locking, so a resume in state 1 can
            // recover them.
            ResultChecks.throwOnFailure(result)
            room = key as RoomSession
            lock = room.stateMutex
            val cause = option as DisconnectReason
            owner = lock
            subject = room
            detail = cause
            label = 1
            if (lock.lock(this) === suspended) {
              return suspended
            }
          } else {
            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          var alreadyDisconnected = false
          var joined: Any? = null
          try {
            val disconnected = ConnectionState.DISCONNECTED
            // A room that is already disconnected only releases the lock and returns unit, with no
            // teardown.
            if (room.currentState() == disconnected) {
              alreadyDisconnected = true
            } else {
              // Teardown runs in this order: stop the monitor, mark the room inactive, set the
              // disconnected state, clean up, close the engine and clear listeners, and only then
              // post the event.
              room.monitor.stop()
              room.active = false
              room.updateState(disconnected)
              room.cleanup()
              val engine = room.engine
              engine.close("Normal Closure")
              room.listeners.clear()
              val bus = room.eventBus
              val event = DisconnectedEvent()
              val scope = room.coroutineScope
              // An uninitialized scope raises an error here, and the catch below releases the
              // lock.
              if (scope == null) {
                InitChecks.throwUninitialized("coroutineScope")
                throw NullPointerException()
              }
              val pending = bus.postAsync(event, scope)
              owner = lock
              subject = room
              detail = null
              label = 2
              // Waits for the posted event with label 2, so a suspension here resumes in the state
              // 2 branch.
              joined = pending.join(this)
            }
          } catch (e: Throwable) {
            // Any failure during teardown releases the lock before rethrowing.
            lock.unlock(null)
            throw e
          }
          if (alreadyDisconnected) {
            lock.unlock(null)
            return unit
          }
          if (joined === suspended) {
            return suspended
          }
        }
        // Every path that reaches here has finished the join, so the room scope is cancelled only
        // after the posted event completes.
        try {
          val scope = room.coroutineScope
          if (scope == null) {
            InitChecks.throwUninitialized("coroutineScope")
            throw NullPointerException()
          }
          ScopeUtils.cancel(scope)
        } catch (e: Throwable) {
          lock.unlock(null)
          throw e
        }
        // The lock is released on success too, so each path through this body unlocks exactly
        // once.
        lock.unlock(null)
        return unit
      }
    }
  }
}
