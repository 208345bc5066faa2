/*
 * Describes a renderer that also supplies configuration meta information and can look up its
 * configuration class for a project, failing with persistence or service errors.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.service.ServiceException;

import org.eclipse.core.resources.IProject;

public interface IConfigurableRenderer extends IRenderer, IConfigurationClassMetaInformation
{
  IConfigurationClass getConfigurationClass(IProject project)
          throws PersistencyException, ServiceException;
}
