/*
 * Makes m2e hand Maven projects packaged as "iar" or "iar-integration-test" to the IAR project
 * configurator and leave other packagings to the inherited mapping. Configuration is skipped for
 * projects that have no local location.
 */
package ch.veltavan.ivy.designer.java.m2e;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.configurator.AbstractCustomizableLifecycleMapping;
import org.eclipse.m2e.core.project.configurator.AbstractProjectConfigurator;
import org.eclipse.m2e.core.project.configurator.ILifecycleMapping;
import org.eclipse.m2e.core.project.configurator.ProjectConfigurationRequest;

public class IarLifecycleMapping extends AbstractCustomizableLifecycleMapping implements ILifecycleMapping
{
  /**
   * Packaging values are lower case because the packaging is lowercased before the lookup, so
   * "IAR" also matches.
   */
  private static final Set<String> IAR_PACKAGING = Set.of("iar", "iar-integration-test");

  @Override
  public List<AbstractProjectConfigurator> getProjectConfigurators(IMavenProjectFacade project, IProgressMonitor monitor)
  {
    // Only a matching packaging gets the IAR configurator, and it is the sole configurator; any
    // other packaging falls through to the superclass list.
    if (IAR_PACKAGING.contains(project.getPackaging().toLowerCase()))
    {
      return Collections.singletonList(new IarProjectConfigurator());
    }
    return super.getProjectConfigurators(project, monitor);
  }

  /**
   * Skips the configuration of projects that have no local file system location.
   */
  @Override
  public void configure(ProjectConfigurationRequest request, IProgressMonitor mon) throws CoreException
  {
    // A null location ends the request here, before any inherited configurator runs.
    if (request.mavenProjectFacade().getProject().getLocation() == null)
    {
      return;
    }
    super.configure(request, mon);
  }
}
