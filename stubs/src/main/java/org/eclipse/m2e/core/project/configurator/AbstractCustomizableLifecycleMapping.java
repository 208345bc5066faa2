// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project.configurator;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

/**
 * A lifecycle mapping that subclasses customize. The stand-in reads no lifecycle-mapping metadata,
 * so it brings no configurators of its own; configure runs the configurators of
 * getProjectConfigurators one after the other.
 */
public abstract class AbstractCustomizableLifecycleMapping implements ILifecycleMapping
{
  @Override
  public List<AbstractProjectConfigurator> getProjectConfigurators(IMavenProjectFacade project, IProgressMonitor monitor)
  {
    return List.of();
  }

  @Override
  public void configure(ProjectConfigurationRequest request, IProgressMonitor monitor) throws CoreException
  {
    for (AbstractProjectConfigurator configurator : getProjectConfigurators(request.mavenProjectFacade(), monitor))
    {
      configurator.configure(request, monitor);
    }
  }
}
