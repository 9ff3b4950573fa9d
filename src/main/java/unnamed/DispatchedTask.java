/*
 * Runs one dispatched coroutine resumption as a scheduler task: run takes the subclass's state,
 * splits it into an exception or a success value, and resumes the wrapped continuation with it
 * under that continuation's thread context. Subclasses supply getDelegate, which run casts to
 * DispatchedContinuation, and takeState; getExceptionalResult, getSuccessfulResult and
 * cancelCompletedResult are hooks they may override. Anything thrown while resuming ends in
 * handleFatalException or, for a DispatchException, the context's coroutine exception handler.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutinesInternalError;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.scheduling.Task;

public abstract class DispatchedTask extends Task {
    /**
     * Decides whether run checks the context's Job before resuming; only the values 1 and 2 do.
     */
    public int resumeMode;

    public DispatchedTask(int resumeMode) {
        super(0L, false);
        this.resumeMode = resumeMode;
    }

    public abstract Continuation getDelegate();

    /**
     * The default does nothing; run calls it only on the inactive-job path, with the job's
     * cancellation exception, just before resuming with that failure.
     */
    public void cancelCompletedResult(CancellationException cause) {
    }

    public Throwable getExceptionalResult(Object takenState) {
        // Only a CompletedExceptionally state carries an exception; every other state counts as a
        // successful result.
        CompletedExceptionally completed = takenState instanceof CompletedExceptionally ? (CompletedExceptionally) takenState : null;
        if (completed != null) {
            return completed.cause;
        }
        return null;
    }

    /**
     * The default passes the taken state through unchanged; subclasses can unwrap it here.
     */
    public Object getSuccessfulResult(Object takenState) {
        return takenState;
    }

    public abstract Object takeState();

    /**
     * Reports the error through the delegate context's handler instead of rethrowing, with this
     * task's toString in the message.
     */
    public final void handleFatalException(Throwable th) {
        CoroutinesInternalError fatal = new CoroutinesInternalError("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", th);
        CoroutineExceptionHandlerKt.handleCoroutineException(getDelegate().getContext(), fatal);
    }

    public final void run() {
        try {
            if (false) {
                throw (DispatchException) null;
            }
            // getDelegate must return a DispatchedContinuation; any other type throws
            // ClassCastException, which lands in the outer Throwable catch.
            DispatchedContinuation dispatched = (DispatchedContinuation) getDelegate();
            Continuation delegate = dispatched.continuation;
            // Passed to updateThreadContext; the old value it returns is kept so the same context
            // can be restored afterwards.
            Object countOrElement = dispatched.countOrElement;
            CoroutineContext context = delegate.getContext();
            // Thread context is swapped only when updateThreadContext returns something other than
            // NO_THREAD_ELEMENTS, and only then is an undispatched completion looked up.
            Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
            Symbol noThreadElements = ThreadContextKt.NO_THREAD_ELEMENTS;
            UndispatchedCoroutine undispatchedCompletion = oldValue != noThreadElements ? CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue) : null;
            try {
                CoroutineContext currentContext = delegate.getContext();
                // takeState is called once per run, and both result hooks work on that single
                // value.
                Object state = takeState();
                Throwable exceptionalResult = getExceptionalResult(state);
                // Example: resumeMode 1 with a state that is not CompletedExceptionally looks up
                // the Job; resumeMode 0, or any exceptional result, leaves job null and resumes
                // directly. A context without a Job also gives null.
                Job job = (exceptionalResult != null || ((this.resumeMode != 1 && this.resumeMode != 2) ? 0 : 1) == 0) ? null : (Job) currentContext.get(Job.Key);
                if (job == null || job.isActive()) {
                    Object result;
                    if (exceptionalResult != null) {
                        // The failure is wrapped so resumeWith receives a failed Result rather
                        // than a plain value.
                        result = ResultKt.createFailure(exceptionalResult);
                    } else {
                        result = getSuccessfulResult(state);
                    }
                    delegate.resumeWith(result);
                } else {
                    // When job.isActive() is false, the task resumes with the job's cancellation
                    // instead of its result, and cancelCompletedResult is notified first.
                    CancellationException cancellation = job.getCancellationException();
                    cancelCompletedResult(cancellation);
                    delegate.resumeWith(ResultKt.createFailure(cancellation));
                }
            } catch (Throwable th) {
                // The old context is restored on both the normal and the throwing path, but only
                // when there is no undispatched completion or its clearThreadContext returns true.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    ThreadContextKt.restoreThreadContext(context, oldValue);
                }
                // The rethrown error reaches the outer catch blocks after the context has been
                // handled.
                throw th;
            }
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (DispatchException e) {
            // A DispatchException is reported with its cause, not wrapped as a fatal internal
            // error.
            CoroutineExceptionHandlerKt.handleCoroutineException(getDelegate().getContext(), e.getCause());
        } catch (Throwable th2) {
            // Every other throwable, including one from resumeWith or the thread-context calls, is
            // treated as fatal.
            handleFatalException(th2);
        }
    }
}
