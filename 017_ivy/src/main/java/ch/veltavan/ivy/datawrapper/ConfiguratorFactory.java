/*
 * Builds a new Configurator per call for the project's IIvyProject adapter, obtained through
 * Eclipse's getAdapter.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.IProcessConfiguratorFactory;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.resources.IProject;

public class ConfiguratorFactory implements IProcessConfiguratorFactory {
  
  public IProcessConfigurator createdProcessConfigurator(IProject project)
  {
    return new Configurator((IIvyProject) project.getAdapter(IIvyProject.class));
  }
}
