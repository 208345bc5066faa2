package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.process.decorator.ISymbolResolver;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.impl.ProjectProcessManagerProvider;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.ProvidedBy;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;

/**
 * The manager is used to load, store, remove and change the process resources
 * of a project.
 *
 * @see IProcessManager
 */
@ProvidedBy(ProjectProcessManagerProvider.class)
public interface IProjectProcessManager extends IProjectResourceDataModel<IProcess>
{
  /**
   * Resolver for the symbols of this project's processes.
   */
  ISymbolResolver getSymbolResolver();

  /**
   * @return all processes of this manager
   */
  Set<IProcess> getProcesses();

  /**
   * @param folder all processes under this folder (while contained in the project of this process manager).
   * @return the processes under the given directory.
   */
  Set<IProcess> getProcesses(IContainer folder);

  /**
   * @return all processes from the explicit and imported resources (of this manager)
   */
  Set<IProcess> getAllProcesses();

  /**
   * @return the processes matching the kind
   */
  public Set<IProcess> getProcesses(ProcessKind kind);

  /**
   * @return all processes of of the same kind from the explicit and imported resources (of this manager)
   */
  public Set<IProcess> getAllProcesses(ProcessKind kind);

  /**
   * Finds a process by IProcess id (uuid).
   *
   * @param processId the uuid of the process (see {@link IProcess#getIdentifier()})
   * @param includeImports check imported resources too
   * @return the RDM contents loaded in memory of the process
   */
  IProcess findProcess(String processId, boolean includeImports);

  /**
   * @param guid the process id
   * @return the process of this project or of a project it requires, or null
   */
  default IProcess findProcessInRequired(String guid)
  {
    return findProcess(guid, true);
  }

  /**
   * Finds all processes similar to a given path search.
   *
   * @param search
   * @return the found processes
   *
   * @see #getProcessByPath(String)
   * @see #findProcessByPath(String)
   */
  List<IProcess> findProcesses(String search);


  /**
   * Gets the process by its request path.
   *
   * @param requestPath the request path of the process, e.g. /process/SomeProcess
   * @return the process of the given path
   */
  IProcess getProcessByPath(String requestPath);

  /**
   * Tries to find a process by path.
   *
   * @param requestPath the request path of the process, e.g. /process/SomeProcess
   * @return the found process
   */
  IProcess findProcessByPath(String requestPath);

  /**
   * Tries to find a process by path, respecting overrides.
   *
   * @param requestPath the request path of the process, e.g. /process/SomeProcess
   * @return the found process
   * @see #getProcessByPath(String)
   */
  IProcess findProcessByPathRespectOverrides(String requestPath);

  /**
   * @param parameters defines directory, name, namespace and process template
   * @return the new created but not yet saved process
   */
  IProcess createProcess(ProcessCreator.ProcessCreationParameters parameters)
          throws ResourceDataModelException;

  /**
   * Counts all ProcessElements of the processes. This is the sum of all processElements of all processes.
   *
   * @return the count of ProcessElements
   * @see #search()
   */
  int countProcessElements();

  /**
   * Searches all processes of this project
   *
   * @return the find all process elements of the given condition that are contained in all processes.
   */
  By<BaseElement> search();

  /**
   * Searches all processes of this project that match a type
   *
   * @param kinds the type of all included processes
   * @return the find all process elements of the given condition that are contained in processes of the given type.
   */
  By<BaseElement> search(EnumSet<ProcessKind> kinds);

  /**
   * Same kind filter as search(EnumSet). In this interface the "All" variants also cover imported
   * resources, as getAllProcesses does.
   */
  By<BaseElement> searchAll(EnumSet<ProcessKind> kinds);

  /**
   * Convenience Method.
   * Gets the process manager of the given project.
   *
   * @param project
   * @return the rdm of the project
   */
  static IProjectProcessManager of(Project project)
  {
    // Uses the Project overload. The process-model-version overload in
    // ProjectProcessManagerProvider throws a checked ResourceDataModelException.
    // ProcessNavigationUtil still checks the result for null.
    return IProcessManager.instance().getProjectDataModelFor(project);
  }

  static IProjectProcessManager of(ProjectModel project)
  {
    // Goes through the global IProcessManager, so it works from static code without injection.
    return IProcessManager.instance().getProjectDataModelFor(project);
  }
}
