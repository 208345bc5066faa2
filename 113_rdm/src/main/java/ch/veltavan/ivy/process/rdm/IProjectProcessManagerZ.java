package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IContainer;

/**
 * Interface to access a project managed process RDM to process related data from
 * a Z-Object model
 *
 */
public interface IProjectProcessManagerZ
{

  /**
   * The ivy facade bridge
   * @return facade
   */
  ZFacade getZFacade();

  /** For an component module and root folder, create a new process that wraps this module and make it known to this project RDM.
  *
  * @param folderStore To store the process files.
  * @param zMod An module that holds the process contents
  * @return new created process RDM instance
  * @throws ResourceDataModelException When process could not be added to RDM
  */
 IProcess createProcess(IContainer folderStore, ComponentModule zMod) throws ResourceDataModelException;

}
