/*
 * Lets a background thread run code as if it were on the thread that created this object. The
 * constructor captures that thread's Ivy thread context and current ULC session.
 * executeInUiThreadContext installs both around a callable and clears them afterwards. Nothing is
 * captured in the visual editor, where executing fails.
 */
package ch.veltavan.ivy.richdialog.widgets.internal;

import ch.veltavan.ivy.restricted.IvyThreadLocalNameConstants;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.IBackgroundToUiThreadContextChanger;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import com.solvozo.base.server.ULCSession;

import java.util.concurrent.Callable;

public class UlcBackgroundToUiThreadContextChanger implements IBackgroundToUiThreadContextChanger{

  private Object fThreadContext;
  private ULCSession fUlcSession;
  
  public UlcBackgroundToUiThreadContextChanger() {
    // In the visual editor both fields stay null, which executeInUiThreadContext detects through
    // fThreadContext.
    if (!RichDialogUtil.isRunningInVisualEditor()) {
      //only memorize the context at "runtime" not at "design time" 
      fThreadContext = IvyThreadContext.saveToMemento(IvyThreadLocalNameConstants.THREAD_LOCALS_EXCLUDED_FROM_THREAD_SWITCH);
      fUlcSession = ULCSession.currentSession();
    }
  }
  
  /* (non-Javadoc)
   * @see ch.veltavan.ivy.ulc.server.IBackgroundToUiThreadContextChanger#executeInUiThreadContext(java.util.concurrent.Callable)
   */
  public <T> T executeInUiThreadContext(Callable<T> callable) throws Exception {
    // A null memento means nothing was captured, so the call is refused before any thread state is
    // changed.
    if (fThreadContext == null) {
      throw new IllegalStateException("Do not call this method at design time (i.e. inside the VisualEditor).");
    }
    T result;
    IvyThreadContext.restoreFromMemento(fThreadContext);
    try {
      ULCSession.getCurrentSessionRegistry().setCurrentSession(fUlcSession);
      try {
        result = callable.call();
      }
      finally {
        // The nested finally blocks undo the setup in reverse order, so the worker thread keeps
        // neither the session nor the Ivy context, even when the callable throws. The exception
        // still reaches the caller.
        ULCSession.getCurrentSessionRegistry().setCurrentSession(null);
      }
    }
    finally {
      IvyThreadContext.remove();
    }
    return result;
  }
}
