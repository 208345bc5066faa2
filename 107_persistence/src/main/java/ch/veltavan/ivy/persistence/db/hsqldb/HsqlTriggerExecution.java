package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pending triggers for one transaction.<br>
 * <br>
 * 
 * Pending triggers are stored in a thread local, so they can be added in HsqlTrigger.fire() and executed
 * before the transaction is committed.
 */
public class HsqlTriggerExecution {
  /**
   * Per-thread holder for the pending triggers; null means nothing is being recorded on this
   * thread.
   */
  private final static IIvyThreadLocal<HsqlTriggerExecution> pendingTriggersExecutions = IvyThreadContext.createNewIvyThreadLocal(
          "ch.veltavan.ivy.persistence.db.hsqldb.pendingTriggerExecutions", false, null);
  
  /**
   * Keeps firing order and duplicates, so a trigger fired for several rows runs its SQL that many
   * times.
   */
  private List<HsqlTrigger> pendingTriggers = new ArrayList<HsqlTrigger>();

  public static void startRecordingPendingTriggers() {
    // Replaces any earlier holder, discarding triggers that were recorded but not yet executed.
    pendingTriggersExecutions.set(new HsqlTriggerExecution());
  }

  public static void addPendingTrigger(HsqlTrigger trigger) {
    HsqlTriggerExecution pendingTriggersExecution = pendingTriggersExecutions.get();
    if (pendingTriggersExecution != null) {
      pendingTriggersExecution.add(trigger);
    }
  }
  
  public static boolean hasPendingTriggers() {
    HsqlTriggerExecution pendingTriggersExecution = pendingTriggersExecutions.get();
    if (pendingTriggersExecution == null) {
      return false;
    }
    return pendingTriggersExecution.hasTriggers();
  }

  public static void executePendingTriggers(IDatabaseConnection dbConnection) throws PersistencyException {
    HsqlTriggerExecution pendingTriggersExecution = pendingTriggersExecutions.get();
    if (pendingTriggersExecution != null) {
      pendingTriggersExecution.execute(dbConnection);
      // Clearing happens only after every trigger succeeded; if one throws, the holder and its
      // list stay in place.
      clearPendingTriggers();
    }
  }

  public static void clearPendingTriggers() {
    pendingTriggersExecutions.set(null);
  }

  private void add(HsqlTrigger trigger) {
    pendingTriggers.add(trigger);
  }

  private boolean hasTriggers() {
    return ! pendingTriggers.isEmpty();
  }

  /**
   * Runs the triggers in the order they were added and stops at the first one that throws
   * PersistencyException.
   */
  private void execute(IDatabaseConnection dbConnection) throws PersistencyException {
    for (HsqlTrigger trigger : pendingTriggers) {
      trigger.execute(dbConnection);
    }
  }
}
