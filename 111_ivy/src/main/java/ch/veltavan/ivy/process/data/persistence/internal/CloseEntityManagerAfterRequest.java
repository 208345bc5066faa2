/*
 * Request lifecycle listener for a single entity manager. At request teardown it rolls back a
 * still-active transaction, then closes the manager if it is still open, and warns about each. If
 * either happened, the stack captured when the manager was created is logged at debug level.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.log.Logger;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;

import org.apache.commons.lang3.Strings;
import org.apache.log4j.Level;

public class CloseEntityManagerAfterRequest implements IRequestLifecycleListener {

  private final EntityManager em;
  private final Logger runtimeLog;
  private final StackTraceElement[] emCreationStackTrace;
  /**
   * Set only when a leftover transaction or open manager was found, so the creation stack is
   * logged just for leaks.
   */
  private boolean logCreationStack;

  public CloseEntityManagerAfterRequest(EntityManager em, Logger runtimeLog) {
    this.em = em;
    this.runtimeLog = runtimeLog;
    this.emCreationStackTrace = createStackForDebugLogging();
  }

  public String name() {
    return "Close open Entity Manager";
  }

  public void preDestroy(IRequest request) {
    try {
      rollbackActiveTransaction();
      closeOpenEntityManager();
      if (logCreationStack) {
        String stackTrace = createStackLogString();
        runtimeLog.debug("The entity manager was created at:\n{0}", stackTrace);
      }
    } catch (Exception ex) {
      // Exceptions are logged rather than thrown, so cleanup problems do not propagate out of
      // request teardown.
      runtimeLog.warn("Could not close entity manager", ex);
    }
  }

  /**
   * This runs before closing because the transaction is reached through the manager and must be
   * rolled back while the manager is open.
   */
  private void rollbackActiveTransaction() {
    EntityTransaction transaction = em.getTransaction();
    if (transaction != null && transaction.isActive()) {
      runtimeLog.warn("Active transaction detected for entity manager ''{0}''. Transaction is rollbacked now.", em);
      logCreationStack = true;
      transaction.rollback();
    }
  }

  private void closeOpenEntityManager() {
    if (em.isOpen()) {
      runtimeLog.warn("Open entity manager ''{0}'' detected. Entity manager will be closed now.", em);
      logCreationStack = true;
      em.close();
    }
  }

  private StackTraceElement[] createStackForDebugLogging() {
    Level logLevel = runtimeLog.getLevel();
    // the stack is only needed if debug messages are logged
    if (logLevel != null && !Level.DEBUG.isGreaterOrEqual(logLevel)) {
      return null;
    }
    return Thread.currentThread().getStackTrace();
  }

  private String createStackLogString() {
    if (emCreationStackTrace == null) {
      return "<unknown>";
    }
    StringBuilder stackTrace = new StringBuilder();
    // Index 0 is the getStackTrace frame itself. Frames of IvyEntityManager and of this class are
    // skipped so the output starts at the caller's code.
    for (int i = 1; i < emCreationStackTrace.length; i++) {
      StackTraceElement stElement = emCreationStackTrace[i];
      String stElementString = stElement.toString();
      if (Strings.CS.startsWith(stElementString, IvyEntityManager.class.getName())
              || Strings.CS.startsWith(stElementString, CloseEntityManagerAfterRequest.class.getName())) {
        continue;
      }
      stackTrace.append("  ").append(stElementString).append("\n");
    }
    return stackTrace.toString();
  }

}
