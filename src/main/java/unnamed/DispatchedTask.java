package unnamed;

import java.util.concurrent.CancellationException;

public abstract class DispatchedTask extends wc1 {
    public int resumeMode;

    public DispatchedTask(int resumeMode) {
        super(0L, false);
        this.resumeMode = resumeMode;
    }

    public abstract rj c();

    public void b(CancellationException cause) {
    }

    public Throwable getExceptionalResult(Object takenState) {
        // Only a wh state carries an exception; every other state counts as a successful result.
        wh wh1 = takenState instanceof wh ? (wh) takenState : null;
        if (wh1 != null) {
            return wh1.a;
        }
        return null;
    }

    public Object getSuccessfulResult(Object takenState) {
        return takenState;
    }

    public abstract Object takeState();

    public final void handleFatalException(Throwable th) {
        qk fatal = new qk("Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers", th);
        ui1.o(c().f(), fatal);
    }

    public final void run() {
        try {
            if (false) {
                throw (yr) null;
            }
            zr dispatched = (zr) c();
            tj delegate = dispatched.h;
            Object countOrElement = dispatched.j;
            yj context = delegate.f();
            // Thread context is swapped only when U returns something other than ag1.e, and only
            // then is an undispatched completion looked up.
            Object oldValue = ag1.U(context, countOrElement);
            q00 noThreadElements = ag1.e;
            ch1 undispatchedCompletion = oldValue != noThreadElements ? iq0.G(delegate, context, oldValue) : null;
            try {
                yj currentContext = delegate.f();
                Object state = takeState();
                Throwable exceptionalResult = getExceptionalResult(state);
                // The job is looked up only when there is no exception and resumeMode is 1 or 2;
                // otherwise the result is delivered without a cancellation check.
                p80 job = (exceptionalResult != null || ((this.resumeMode != 1 && this.resumeMode != 2) ? 0 : 1) == 0) ? null : (p80) currentContext.u(x30.l);
                if (job == null || job.b()) {
                    Object result;
                    if (exceptionalResult != null) {
                        result = new m11(exceptionalResult);
                    } else {
                        result = getSuccessfulResult(state);
                    }
                    delegate.i(result);
                } else {
                    // When job.b() is false, the task resumes with the job's cancellation instead
                    // of its result, and b is notified first.
                    CancellationException cancellation = job.v();
                    b(cancellation);
                    delegate.i(ag1.n(cancellation));
                }
            } catch (Throwable th) {
                // The old context is restored on both the normal and the throwing path, but only
                // when there is no undispatched completion or its s0 returns true.
                if (undispatchedCompletion == null || undispatchedCompletion.s0()) {
                    ag1.L(context, oldValue);
                }
                throw th;
            }
            if (undispatchedCompletion == null || undispatchedCompletion.s0()) {
                ag1.L(context, oldValue);
            }
        } catch (yr e) {
            ui1.o(c().f(), e.d);
        } catch (Throwable th2) {
            handleFatalException(th2);
        }
    }
}
