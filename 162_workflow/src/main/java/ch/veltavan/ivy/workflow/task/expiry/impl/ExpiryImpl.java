package ch.veltavan.ivy.workflow.task.expiry.impl;

import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.task.expiry.Expiry;
import ch.veltavan.ivy.workflow.task.expiry.responsible.impl.ExpiryResponsiblesImpl;

/**
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 */
public class ExpiryImpl implements Expiry {

  private final Task task;

  public ExpiryImpl(Task task) {
    super();
    this.task = task;
  }

  /**
   * Each call returns a new accessor bound to this task; it caches no responsibles, so reads
   * always go to the database.
   */
  @Override
  public ExpiryResponsiblesImpl responsibles() {
    return new ExpiryResponsiblesImpl(this.task);
  }
}
