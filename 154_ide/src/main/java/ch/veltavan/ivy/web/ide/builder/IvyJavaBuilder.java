package ch.veltavan.ivy.web.ide.builder;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class IvyJavaBuilder
{
  private IvyJavaBuilder()
  {   
  }

  public static void build(IProcessModelVersion pmv)
  {
    try
    {
      IIvyProject.of(pmv).build(new NullProgressMonitor());
    }
    catch (CoreException ex)
    {
      // CoreException is checked; wrapping it lets callers build without declaring it while
      // failures still propagate.
      throw new RuntimeException(ex);
    }
  }
}
