/*
 * A converter task that does no conversion work. doConvertProject only obtains a progress monitor
 * and marks it done, so the project is left untouched while the task still runs under its
 * description.
 */
package ch.veltavan.ivy.designer.project.internal.convert.tasks;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import org.eclipse.core.runtime.IProgressMonitor;

public class DummyIvyProjectConverterTask extends AbstractIvyProjectConverterTask
{
  public DummyIvyProjectConverterTask()
  {
    super("Setup project version in project settings", false);
  }

  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor,
          IIvyProjectConverter converter) throws Exception
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.done();
  }
}
