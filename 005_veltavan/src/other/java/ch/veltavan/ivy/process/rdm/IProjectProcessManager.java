package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

/**
 * The data model access for all processes of an Axon.Ivy project.
 */
public interface IProjectProcessManager extends IProjectResourceDataModel<IProcess> {

  /**
   * Return all processes in the current project.
   * @return found processes
   */
  Stream<IProcess> getProcesses();

  Stream<IProcess> getAllProcesses();

  /**
   * Returns all process elements of a certain {@code kind}.
   * @param kind of the searched elements
   * @return all processes of this kind
   */
  Stream<IProcess> getProcesses(ProcessKind kind);

  Stream<IProcess> getAllProcesses(ProcessKind kind);

  /**
   * Finds a process within the current project.
   * @param guid the process id
   * @return found process
   */
  IProcess findProcess(String guid);

  /**
   * Finds a process within this project or a project it depends on.
   * @param guid the process id
   * @return found process
   */
  IProcess findProcessInRequired(String guid);

  /**
   * Search for the process with given name. Names can be non unique (subprocess). Use it if you don't know the id of the
   * process.
   * @param name of the process
   * @return a list of found process, can be multiple
   */
  List<IProcess> findAllProcesses(String name);

  /**
   * Finds a process within the current project.
   * @param requestPath the request path
   * @return found process
   */
  IProcess getProcessByPath(String requestPath);

  /**
   * Finds a process within the current project.
   * @param requestPath the request path
   * @return found process
   */
  IProcess findProcessByPath(String requestPath);

  /**
   * Creates a new process within the current project.
   * @param creationData parameters
   * @return created process
   */
  IProcess createProcess(ProcessCreator.ProcessCreationParameters creationData);

  /**
   * Return the still loaded processes of this data model.
   * <p>
   * This list contains only already loaded processes.
   * @return loaded processes
   */
  Stream<IProcess> getLoadedProcesses();

  /**
   * Search over the elements of this project's processes. The EnumSet overloads restrict the
   * search to the given process kinds.
   */
  By<BaseElement> search();

  By<BaseElement> search(EnumSet<ProcessKind> kinds);

  By<BaseElement> searchAll(EnumSet<ProcessKind> kinds);

  public static IProjectProcessManager of(ProjectModel project) {
    // Goes through the global IProcessManager, so it works from static code without injection.
    return IProcessManager.instance().getProjectDataModelFor(project);
  }

}
