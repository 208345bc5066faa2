package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import org.eclipse.core.resources.IFile;

/**
 * Represents an Axon.ivy Process (.p.json). Holding the process model.
 * Use the manager to access the data model
 *
 * <pre>
 * {@code
 * IProcessModelVersion pmv;
 * IProcessManager manager = IProcessManager.instance();
 * IProjectProcessManager projectManager = manager.getProjectDataModelFor(pmv);
 * IProcess process = projectManager.findProcess("...", true);
 * }
 * </pre>
 *
 * @see IProjectProcessManager
 * @see IProcessManager
 */
public interface IProcess extends ISavableResourceDataModel
{
  /**
   * The standard file extension of Axon.ivy processes
   */
  String PROCESSFILE_EXTENSION = ".p.json";

  /**
   * @return the model for this process. The model represents
   *         the content/definition of this process file resource.
   */
  ch.veltavan.ivy.process.model.Process getModel();

  /**
   * @return the identifier (uuid) unique across the IProcessModelVersion
   *         (jump request paths, ivy engine)
   */
  String getIdentifier();

  /**
   * gets the Type of the RDM.
   *
   * @return the fully qualified name of the data type of this process
   */
  String getType();

  /**
   * @return the Kind of this process. May change for the same instance
   *         if changed in UI
   *         Never NULL
   */
  ProcessKind getKind();

  /**
   * @return the group where this process is currently located in the
   *         process directory tree (computed path to process on server runtime)
   */
  String getProcessGroup();

  /**
   * DANGER !!! Not unique !!!
   * <ul>
   * <li> Two or more processes may have the same callByName/RequestPath
   * </ul>
   *
   * @return the (relative) callByName/RequestPath of this process.
   */
  String getPath();

  /**
   * The process name. ProcessRdm returns the file name without ".p.json" (e.g. "Main.p.json" gives
   * "Main"), or the storage name when the storage is not a workspace resource.
   */
  String getName();

  /**
   * @return the namespace/package that this process is currently located in
   *         (computed path on persisted process path)
   */
  String getNamespace();

  /**
   * @return the request path of this process.<br>
   *         For example:
   *         <code>process/subjob/web_dialog</code>
   */
  String getRequestPath();

  /**
   * Counts all process elements after creating a BaseElement Tree.
   * Does count all grouped elements.
   * Beware of expensive operations.
   *
   * @return the count of process elements of this process
   */
  int countProcessElements();

  /**
   * Gets the io process of the given IFile. Beware of expensive operations.
   * <br>
   * Only checks if it is in designated folder and correct file extension.
   * Does not check if resource exists or if it is correct JSON.
   *
   * @param resource the file to check
   *
   * @return the process of the given resource.
   *         Null if the resource is not a process or if the resource is not contained in designated folders
   */
  static IProcess of(IFile resource)
  {
    // Null for a null resource, for a file outside "src_hd" or "processes", and when loading
    // throws ResourceDataModelException. The call then resolves the manager through the global
    // injector.
    return ProcessNavigationUtil.getProcess(resource);
  }
}
