package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.util.io.resource.FileResource;

/**
 * Resource model of a IvyScript process, which is declaratively defined within a {@code *.p.json} file.
 */
public interface IProcess extends ISavableResourceDataModel {

  /** The extension of a process resource file. */
  String PROCESSFILE_EXTENSION = ".p.json";

  /**
   * Access to the root of the process model, which allows to (lazily) load the whole process structures
   *
   * @return the model of the process resource
   */
  ch.veltavan.ivy.process.model.Process getModel();

  /**
   * @return the UUID of this process, see {@link Pid}
   */
  String getIdentifier();

  /**
   * @return type of this process
   */
  String getType();

  /**
   * @return the {@link ProcessKind}
   */
  ProcessKind getKind();

  /**
   *
   * @return the parent process group GUID
   */
  String getProcessGroup();

  /**
   * @return path to this process, see {@link ch.veltavan.ivy.process.model.Process#getPath()}
   */
  String getPath();

  /**
   * @return separater-less name of this process
   */
  String getName();

  /**
   * @return parent namespace of this process
   */
  String getNamespace();

  /**
   * @return the path, by which a caller requests the process via a URL
   */
  String getRequestPath();

  /**
   * Retrieves the process model elements of the given resource.
   *
   * @param project which contains the resource
   * @param resource to retrieve data model for
   * @return data-model, or {@code null} if none is available
   */
  static IProcess of(ProjectModel project, FileResource resource) {
    // Delegates to ProcessNavigationUtil, which returns null for a null resource, when no project
    // manager exists, or when the data model cannot be loaded. Callers must check the result for
    // null.
    return ProcessNavigationUtil.getProcess(project, resource);
  }

}
