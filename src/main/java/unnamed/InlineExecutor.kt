package unnamed

import java.util.concurrent.Executor

/** Runs each task at once on the calling thread (QuaberexBridge kind 4's continuations). */
class InlineExecutor(private val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
