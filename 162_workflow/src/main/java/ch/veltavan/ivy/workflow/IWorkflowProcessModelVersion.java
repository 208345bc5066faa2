package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.start.IWebStartable;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Represents the workflow aspects of a {@link IProcessModelVersion}. Use the
 * {@link IWorkflowProcessModelVersion#of(IProcessModelVersion)} method to retrieve a workflow
 * instance from a PMV.
 */
@PublicAPI
public interface IWorkflowProcessModelVersion extends IProcessModelVersion {

  /**
   * Deprecated for removal like the start element lookups below. No replacement is named here.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IProcessStart findProcessStart(String path);

  /**
   * Finds a process start via a requestPath. This does not contain any path configured by
   * plugin.xml, but only path added in the process editor of Designer (right-click in the editor -
   * Properties) , the path of the process start in the process hierarchy) and ending with the name
   * of the process start element.
   *
   * @param requestPath path of the process start
   * @return the process start which can be found with the given request path or null
   */
  @Deprecated(since = "12.0.0", forRemoval = true)
  IProcessStart findProcessStartByUserFriendlyRequestPath(final String requestPath);

  /**
   * Get all {@link IStartElement start elements} for this {@link IProcessModelVersion process model
   * version}.
   *
   * @return a list of all {@link IStartElement start elements} for this
   *         {@link IProcessModelVersion}. Returns an empty list if no {@link IStartElement} are
   *         available
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  List<IStartElement> getStartElements();

  /**
   * Find a {@link IStartElement} for this {@link IProcessModelVersion} by its name. The name of the
   * {@link IStartElement} is the user friendly request path. That means the path of the
   * {@link IStartElement} within the process hierarchy (i.e. the path of the {@link IProcess process}
   * within the process hierarchy) and ending with the name of the {@link IStartElement} (or
   * {@link IProcessStart} with a name with that name.
   *
   * @param name the path of the {@link IStartElement}
   * @return a {@link IStartElement} or null
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IStartElement findStartElement(String name);

  /**
   * Used to determine the pmv of a process element by calling obj.getProcessElement().getPmv().
   * Note, that in this type of a scenario the pid is needed to find the process element, not its
   * name. To retrieve a start element with its pid directly, use
   * {@link IWorkflowContext#findStartable(String)}
   *
   * @param userFriendlyRequestPath the user friendly request path is the name of the element, in
   *        most cases, there is no reason to access a start element via this method.
   * @return the IStartElement or null if none could be found.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IStartElement findStartElementByUserFriendlyRequestPath(final String userFriendlyRequestPath);

  /**
   * @return the available process starts of this process model version.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  List<IProcessStart> getProcessStarts();

  /**
   * @return a cached result which is not depending on the session of the given caller.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  IWorkflowContext getWorkflowContext();

  /**
   * Checks a {@link IUser} for all {@link IWebStartable} which are allowed to be executed in the
   * context of the {@link IProcessModelVersion}. Use this method to fine grain the scope of
   * {@link IWebStartable} to the ones which are known to be located within this
   * {@link IProcessModelVersion}.
   *
   * @param user the {@link IUser} to filter for {@link IWebStartable}
   * @return a list of {@link IWebStartable} that the given user is allowed to execute
   */
  List<IWebStartable> getStartables(IUserToken user);

  /**
   * Retrieves all web startables that can be mapped to this process model version. In contrast to
   * {@link #getStartables(IUserToken)}, this method does not check if the given user is authorized
   * for the web startables
   *
   * @param userToken - a filter for {@link IWebStartable} authorization
   * @return a stream with all web startables that can be mapped in this process model version and
   *         that are authorized for the given user
   */
  public Stream<IWebStartable> getAllStartables(IUserToken userToken);

  /**
   * Retrieves all {@link IWebStartable} that can be mapped to this {@link IProcessModelVersion}. In
   * contrast to {@link #getStartables(IUserToken)}, this method does not check if the given user
   * is authorized for the {@link IWebStartable}
   *
   * @return latest, changing result which is notVersionId dependent
   */
  Stream<IWebStartable> getAllStartables();

  /**
   * This deprecation and the one on getWebServiceProcesses are not marked for removal, unlike the
   * lookups above.
   */
  @Deprecated(since = "9.2")
  List<IIntermediateEventElement> getIntermediateEventElements();

  @Deprecated(since = "9.2")
  public Set<IWebServiceProcess> getWebServiceProcesses();

  /**
   * Only forwards to of, so a null pmv gives null here too.
   */
  @Deprecated(since = "9.2")
  static IWorkflowProcessModelVersion get(IProcessModelVersion pmv) {
    return of(pmv);
  }

  @PublicAPI
  static IWorkflowProcessModelVersion of(IProcessModelVersion pmv) {
    // A null pmv returns null and never reaches the manager, so callers may pass an absent
    // version.
    if (pmv == null) {
      return null;
    }
    // Resolves the manager through the global injector on each call.
    return IWorkflowManager.instance().getWorkflowProcessModelVersion(pmv);
  }

}
