package ch.veltavan.ivy.workflow.task;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IPagedIterable;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;

/**
 * Provides the possibilities to work with the activator of a task
 *
 * @deprecated this API is deprecated for removal
 */
@PublicAPI
@Deprecated(since = "13.1.0", forRemoval = true)
public interface IActivator
{
  /**
   * @deprecated
   * Returns the activator of the task. The activator is the user or role that can activate the task.
   *
   * @return The current activator of this task
   */
  @Deprecated
  @PublicAPI
  ISecurityMember get();

  /**
   * @deprecated
   * Sets the activator of the task. The activator is the user or role that can activate the task.
   *
   * @param activator The user or role that can activate the task.
   */
  @Deprecated
  @PublicAPI
  void set(ISecurityMember activator);

  /**
   * @deprecated
   * Returns the activator name of this task
   *
   * @return The activatorname
   */
  @Deprecated
  @PublicAPI
  String name();

  /**
   * @deprecated
   * Returns the localized activator name
   *
   * @return The localized activator name
   */
  @Deprecated
  @PublicAPI
  String displayName();

  /**
   * @deprecated
   * Get all users which could do and therefore could activate this task.
   *
   * @return all users which could do and therefore could activate this task.
   */
  @Deprecated
  @PublicAPI
  IPagedIterable<IUser> userCandidatesPaged();

  /**
   * @deprecated
   * Get all users which could do and therefore could activate this task.
   *
   * @param fetchSize number of entries per page
   * @return all users which could do and therefore could activate this task.
   */
  @Deprecated
  @PublicAPI
  IPagedIterable<IUser> userCandidatesPaged(int fetchSize);

  /**
   * @deprecated
   * Returns, whether there is an activator available
   *
   * @return Available means that the user or role can be obtained
   */
  @Deprecated
  @PublicAPI
  boolean available();

  /**
   * @deprecated
   * Returns, whether the parameter user is the activator of this task or has the role, which is the activator of this task
   *
   * @param user the user to test
   * @return true, if the user is the activator
   */
  @Deprecated
  @PublicAPI
  boolean isUser(IUser user);

  /**
   * @deprecated
   * Returns, whether the user of the current session is the activator of this task
   *
   * @return true, if the user, which has created this session is the activator of this task.
   */
  @Deprecated
  @PublicAPI
  boolean isUser();

  /**
   * @deprecated
   * Returns, whether the user of the current session is the system user and the activator of this task is the system
   * user
   *
   * @return see above
   */
  @Deprecated
  @PublicAPI
  boolean isSystemUser();

  /**
   * @deprecated
   * Returns, whether the parameter role is the activator of this task
   *
   * @param role the role to test
   * @return true, if the role is the activator
   */
  @Deprecated
  @PublicAPI
  boolean isRole(IRole role);

  /**
   * @deprecated
   * Returns, whether the user of the current session has the role, which is the activator of this task
   *
   * @return true, if the user has the role
   */
  @Deprecated
  @PublicAPI
  boolean isRole();

  /**
   * @deprecated
   * Returns, whether the parameter user is the activator of this task or has the role, which is the activator of this
   * task
   *
   * @param userToken the user to test
   * @return true, if the user is the activator
   */
  @Deprecated
  @PublicAPI
  boolean isMember(IUserToken userToken);
}
