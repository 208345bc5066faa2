/*
 * Creates the IProcessConfigurator for a given Eclipse project.
 */
package ch.veltavan.ivy.process;

import org.eclipse.core.resources.IProject;

public interface IProcessConfiguratorFactory
{
  public IProcessConfigurator createdProcessConfigurator(IProject p);
}
