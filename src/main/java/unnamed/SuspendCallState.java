/*
 * Coroutine frame for a suspending SuspendingService call: it stores the resumed result and step
 * label, then re-enters the owner's execute with itself as the frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallState extends ContinuationImpl {
   public Object result;
   public int label;
   public final SuspendingService owner;
   public ContextHolder context;
   public boolean started;
   public SuspendingService stateMachine;

   public SuspendCallState(SuspendingService owner, SuspendContinuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // The resumption value is stored so that execute can read it when it continues.
      this.result = $result;
      // sign bit marks this state as resumed before re-entering the owner's state machine
      this.label |= Integer.MIN_VALUE;
      return this.owner.execute(false, this);
   }
}
