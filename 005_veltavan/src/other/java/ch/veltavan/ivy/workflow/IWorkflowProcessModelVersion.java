package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Describes the definition of workflow processes that are contained in a process repository.
 */
@PublicAPI
public interface IWorkflowProcessModelVersion
{

  /**
   * @param persistentName
   * @return the process start
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IProcessStart findProcessStart(String persistentName);

  /**
   * Tries to find a user friendly request path in the workflow engine, by it's persistent name.
   *
   * @param requestPath the request path to find the according start
   * @return the process start or the Webservice start or the Entry start or null if there was none found
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  IProcessStart findProcessStartByUserFriendlyRequestPath(final String requestPath);

  /**
   * List of all start elements of all ProcessStarts and WSProcessStarts and EntryStarts.
   *
   * @return list of start elements
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  List<IStartElement> getStartElements();

  /**
   * Find a start element by name in processStarts, wsProcessStarts and entryProcessStarts.
   *
   * @param name
   *
   * @return start element or null
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IStartElement findStartElement(String name);

  /**
   * Tries to find a user friendly request path in the workflow engine, by it's persistent name.
   * This method is CMS aware!
   *
   * @param requestPath the request path to find the element for
   * @return a start element matching the request path
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IStartElement findStartElementByUserFriendlyRequestPath(final String requestPath);

  /**
   * Gives back a list of IProcessStart objects that are available for the user.<br/>
   * <br/>
   * <b>We strongly discourage using this API.</b> The state of the startables is already in the used ivy version (otherwise you wouln't get them).
   * Maybe not the highest version but at least a released version.
   * Therefore trying to create compatibility to the version where the startable was first introduced will be only
   * possible by doing a shit ton of work! Use the very handy ivy 9.2 APIs on the Tasks, Cases and Processes instead!<br/>
   * <br/><br/>
   * @param user the user who is allowed to start the start processes.
   * @return list of process starts
   */
  List<IWebStartable> getStartables(final IUserToken user);

  /**
   * Gives back a Stream of IProcessStart objects that are available for the user. Also includes start-able
   * inplace forms that where introduced since ivy version 9.2.<br/>
   * <br/>
   * <b>We strongly discourage using this API.</b> The state of the startables is already in the used ivy version (otherwise you wouln't get them).
   * Maybe not the highest version but at least a released version.
   * Therefore trying to create compatibility to the version where the startable was first introduced will be only
   * possible by doing a shit ton of work! Use the very handy ivy 9.2 APIs on the Tasks, Cases and Processes instead!<br/>
   * <br/><br/>
   * @param user the user who is allowed to start the start processes.
   * @return stream of process starts
   */
  Stream<IWebStartable> getAllStartables(final IUserToken user);

  /**
   * Gives back a Stream of all IProcessStart objects of this workflow process model version.<br/>
   * <br/>
   * <b>We strongly discourage using this API.</b> The state of the startables is already in the used ivy version (otherwise you wouln't get them).
   * Maybe not the highest version but at least a released version.
   * Therefore trying to create compatibility to the version where the startable was first introduced will be only
   * possible by doing a shit ton of work! Use the very handy ivy 9.2 APIs on the Tasks, Cases and Processes instead!<br/>
   * <br/><br/>
   * <br/>
   * @return stream of all process starts
   */
  Stream<IWebStartable> getAllStartables();

  /**
   * List of contained process starts.
   *
   * @return list of process starts
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  List<IProcessStart> getProcessStarts();

  /**
   * @return the contained workflow context
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IWorkflowContext getWorkflowContext();

  /**
   * The application which contains the workflow process model version.
   *
   * @return the application
   */
  Application getApplication();

  /**
   * The application which contains the workflow process model version.
   *
   * <p>Alias for {@link #getApplication()} providing shorter syntax.</p>
   *
   * @return the application which contains the workflow process model
   */
  default Application app() { return getApplication(); }

  /**
   * @return the project model of PM
   */
  ProjectModel projectModel();

  /**
   * Returns a list of {@link IIntermediateEventElement} that are contained in this project.
   *
   * @return list of intermediate events
   * @deprecated since ivy 9.2, use {@link ch.veltavan.ivy.process.model.value.event.IntermediateEventStart} and
   * findIntermediateEvent in processModelVersion
   */
  @Deprecated(since = "9.2")
  List<IIntermediateEventElement> getIntermediateEventElements();

  /**
   * List of all WebService processes ({@link IWebServiceProcess})
   *
   * @return list of WebService processes
   * @deprecated since ivy 9.2
   */
  @Deprecated(since = "9.2")
  Set<IWebServiceProcess> getWebServiceProcesses();

  /**
   * Gets the workflow process model version of a specific project
   * @param apiHandle the project of the PMV.
   * @return the PMV of the project.
   * @deprecated use {@link #of(Project)}
   */
  @Deprecated(since = "9.2")
  static IWorkflowProcessModelVersion get(Project apiHandle)
  {
    // This only delegates, so the deprecated get behaves exactly like of, including returning null
    // for a null project.
    return of(apiHandle);
  }

  /**
   * Gets the workflow process model version of a specific project
   * @param apiHandle the project of the PMV.
   * @return the PMV of the project.
   */
  static IWorkflowProcessModelVersion of(Project apiHandle) {
    // A null project returns null here without asking the manager. The manager's lookup can also
    // return null for a real project, so callers must check for null either way.
    if (apiHandle == null) {
      return null;
    }
    // Nothing is cached at this level; each call goes through IWorkflowManager.instance() and the
    // global injector.
    return IWorkflowManager.instance().getWorkflowProcessModelVersion(apiHandle);
  }

  /**
   * @return the internal representation & API fascade of the project
   */
  Project project();

  /**
   * returns the project name of this PMV.
   * @return name of the project.
   * @deprecated Use {@link #getId} instead.
   */
  @Deprecated
  default String getName() {
    // The name is read from project() on every call, so it always matches the project that
    // project() currently returns. getId is the replacement.
    return project().name();
  }

  /**
   * returns the project id of this PMV.
   * @return id of the project.
   */
  default long getId() {
    // The id comes from the same project() handle as the name. It is a primitive long, so it
    // cannot be null.
    return project().id();
  }
}
