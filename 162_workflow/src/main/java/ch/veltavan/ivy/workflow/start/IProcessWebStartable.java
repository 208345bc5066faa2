package ch.veltavan.ivy.workflow.start;

import ch.veltavan.ivy.process.model.value.PID;

/**
 * A {@link IWebStartable} which belongs to a process start identified by its {@link PID}.
 */
public interface IProcessWebStartable extends IWebStartable
{

  /**
   * The {@link PID} of the 'real' process start of this {@link IProcessWebStartable}
   */
  public PID pid();

}
