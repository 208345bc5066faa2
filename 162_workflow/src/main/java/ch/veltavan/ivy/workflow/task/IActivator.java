package ch.veltavan.ivy.workflow.task;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IPagedIterable;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;

/**
 * The activator of a task defines the user(s)/role(s) who can potentially work
 * on the task. To work on a task the user must be resumed onto the task.
 * You can set a user, role or to 'unassigned' by using {@link #set(ISecurityMember)}.
 * 
 * If the activator is {@code null}, the task is offline (every user with the appropriate
 * role can call the task.
 *
 * @see ITask
 */
@PublicAPI
@Deprecated(since = "13.1.0", forRemoval = true)
public interface IActivator
{
  /**
   * The current set activator of the task.
   * @return current activator of the task. 
   * @return Null if unassigned.
   */
  @PublicAPI
  public ISecurityMember get();

  /**
   * Set or remove of the current activator.
   * @param member to be the new activator of a task. 
   *   Use null / or {@link ISecurityMember#UNASSIGNED} parameter to free the task. 
   */
  @PublicAPI
  public void set(ISecurityMember member);
  
  /**
   * The full name of the {@link #get()}ive {@link ISecurityMember} 
   * @return the {@link ISecurityMember#name()} of the {@link #get()}ive value.
   */
  @PublicAPI
  public String name();
  
  /**
   * The {@link #name()} but partly resolved by the {@link ISecurityMember#displayName()}
   * @return the {@link ISecurityMember#displayName()} of the current activator
   */
  @PublicAPI
  public String displayName();
  
  /**
   * Candidates in this matrix: Task(member) x Resume-Condition (user/session)
   * And: In case of role: User has active session or is AutoAssign.
   * And: In case of user: User has persisted AutoAssign or has active session.
   * @return a low memory load iterator for all matching candidates of this task.
   */
  @PublicAPI
  public IPagedIterable<IUser> userCandidatesPaged();
  
  
  /**
   * The same as {@link #userCandidatesPaged()} but custom page size.
   * @return iterator with custom paging for all matching candidates of this task.
   */
  @PublicAPI
  public IPagedIterable<IUser> userCandidatesPaged(int pageSize);

  /**
   * @return true if is a user or a role
   */
  @PublicAPI
  public boolean available();
  
  /**
   * @param user to check for {@link #isUser()} and {@link IUser#name()}. Can not be null.
   * @return true if && {@link #name()}.equals(param.{@link IUser#getName()})
   */
  @PublicAPI
  public boolean isUser(IUser user);

  /**
   * @return true if current Activator is a user (resumed on task)
   */
  @PublicAPI
  public boolean isUser();
  
  /**
   * @return true if current Activator is the system user (auto resumed on task)
   */
  @PublicAPI
  public boolean isSystemUser();

  /**
   * @param role to check for having the same {@link Role#name()}
   * @return trus if name equals. Does not verify the direct-permissions of
   * the {@link Role}
   */
  @PublicAPI
  public boolean isRole(IRole role);

  /**
   * @return true if current Activator is a role
   */
  @PublicAPI
  public boolean isRole();

  /*
   * @param userToken to verify authorization info to the role as _servlet-Authorization-object. 
   * {@link UserToken} will be ignored as result.
   * @return true if {@link IUserToken#isMemberOf(String)} is true for either {@link #isUser()} &
   * {@link IUser#name()} or {@link #isRole()} & {@link Role#name(). 
   */
  @PublicAPI
  public boolean isMember(IUserToken userToken);
}
