package ch.veltavan.ivy.process;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A process holds all elements that are logically related.
 */
public interface IProcess extends ISavableResourceDataModel
{
  /**
   * maps a .p.json-file to a IProcess
   */
  static IProcess of(IFile file)
  {
    // Resolution is left to ProcessNavigationUtil. The file is expected to end in
    // PROCESSFILE_EXTENSION, which ProcessNameExtensions.isProcess checks ignoring case.
    return ProcessNavigationUtil.getProcess(file);
  }
  
  /**
   * The process extension 
   */
  String PROCESSFILE_EXTENSION = ".p.json";
  
  /**
   * Get the {@link ComponentModule} for this IProcess
   *
   * @return the component module
   */
  ComponentModule getComponentModule();
  
  /**
   * Get the root {@link ZObject} of this process
   */
  ZObject getModRootZObject();

  /**
   * Access to the read-only model object for this process
   * 
   * @return the model of this process
   */
  ch.veltavan.ivy.process.model.Process getModel();

  /**
   * Get the unique identifier of the IProcess.
   *
   * @return the identifier
   */
  String getIdentifier();

  /**
   * Get the type of the IProcess.
   *
   * @return the type
   */
  String getType();

  /**
   * @return the kind of this process module
   */
  ProcessKind getKind();

  /**
   * Get the groupName of this IProcess. 
   *
   * @return name of the group
   */
  String getProcessGroup();

  /**
   * Get the path of this IProcess.
   *
   * @return the path
   */
  String getPath();

  /**
   * Get the name of this IProcess.
   */
  String getName();
  
  /**
   * Get the namespace of this IProcess.
   */
  String getNamespace();

  /**
   * Get the path under which this process is requested.
   */
  String getRequestPath();

  /**
   * Number of all process elements of this process
   */
  int countProcessElements(IProgressMonitor monitor);

  /**
   * access to the {@link ZFacade} of this process
   */
  ZFacade getZFacade();

}
