package ch.veltavan.ivy.workflow.task.original.impl;

import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

/**
 * <p>
 * <em>***THIS IS AN INTERNAL IMPLEMENTATION CLASS! DO NOT USE! API MAY BREAK WITHOUT NOTICE!***</em>
 * </p>
 * 
 * <p>Gives access to the original responsibles of a task.</p>
 */
public class Original {

  private final Task task;

  public Original(Task task) {
    super();
    this.task = task;
  }
  
  /**
   * <p>Method to access the original responsibles.</p>
   * 
   * @return the original responsibles
   */
  public ResponsiblesImpl responsibles() {
    // Creates a new accessor for ORIGINAL rows on each call, so changes emit original-responsible
    // events rather than current-responsible ones.
    return new ResponsiblesImpl(this.task, ResponsibleKind.ORIGINAL);
  }
}
