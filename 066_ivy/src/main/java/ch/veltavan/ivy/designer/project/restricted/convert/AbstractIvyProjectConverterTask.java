/*
 * Base for one conversion step that tracks its own lifecycle and failures. The converter calls the
 * final, package-private convertProject, which sets the state to RUNNING, delegates to the
 * subclass's doConvertProject, and ends in FINSIHED or FAILED. Any throwable is added to errors
 * and rethrown, and the monitor is always marked done. Nothing resets the state or errors, so a
 * repeated run keeps earlier failures.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.eclipse.util.EclipseUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractIvyProjectConverterTask implements IIvyProjectConverterTask
{

  private final String description;
  /**
   * Returned directly by getErrors; one entry is added per failed run.
   */
  private final List<Throwable> errors = new ArrayList<>();
  private final boolean isCritical;
  private State state = State.READY;
  
  protected AbstractIvyProjectConverterTask(String description, boolean isCritical)
  {
    this.description = description;
    this.isCritical = isCritical;
  }
  
  @Override
  public String getDescription()
  {
    return description;
  }
  
  @Override
  public List<Throwable> getErrors()
  {
    return errors;
  }
  
  @Override
  public State getState()
  {
    return state;
  }
  
  @Override
  public boolean isCritical()
  {
    return isCritical;
  }
  
  final void convertProject(IIvyProjectConverterLog log, 
          IProgressMonitor monitor,
          IIvyProjectConverter converter) throws Throwable
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    state = State.RUNNING;
    try
    {
      doConvertProject(log, monitor, converter);
      state = State.FINSIHED;
    }
    catch (Throwable t) 
    { 
      state = State.FAILED;
      errors.add(t);
      // Rethrown so that the converter aborts the remaining tasks.
      throw t;
    }
    finally
    {
      monitor.done();
    }
  }
  
  protected abstract void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor progressMonitor, IIvyProjectConverter converter) throws Exception;

  @Override
  public String toString()
  {
    return getDescription();
  }
}
