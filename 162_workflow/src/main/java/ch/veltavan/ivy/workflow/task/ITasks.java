package ch.veltavan.ivy.workflow.task;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.ITask;

import java.util.List;

/**
 * Utility provider to retrieve all tasks
 */
@PublicAPI
public interface ITasks
{
  /**
   * @return all active and finished tasks.
   */
  @PublicAPI
  public List<ITask> all();

  /**
   * @return all active tasks.
   */
  @PublicAPI
  public List<ITask> allActive();

  /**
   * @return all tasks relevant for the current workflow session.
   */
  @PublicAPI
  public List<ITask> own();

  /**
   * @return all active tasks relevant for the current workflow session.
   */
  @PublicAPI
  public List<ITask> ownActive();
}
