/*
 * Base class for the responsible security member of one kind on a task. Subclasses supply the
 * stored member id and the way a new member is persisted. This class resolves that id through the
 * security member repository on every query, with no caching. Setting runs inside a transaction
 * obtained from the task. Queries return null or false when no member is found. User candidates
 * are built by ActivatorUserCandidates, either paged or all at once.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.query.IPagedIterable;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.task.IActivator;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.List;
import java.util.Objects;

public abstract class Activator implements IActivator
{
  private final ISecurityMemberRepository securityMemberRepo;
  protected final Task task;

  protected Activator(Task task)
  {
    this.task = task;
    // The repository is taken once, at construction, from the task's workflow manager.
    this.securityMemberRepo = task.getWorkflowManager().getSecurityManager().securityMembers();
  }

  abstract String getId();

  abstract void setActivator(IPersistentTransaction tx, ISecurityMember activator);

  @Override
  public ISecurityMember get()
  {
    return securityMemberRepo.findById(getId());
  }

  @Override
  public void set(ISecurityMember activator)
  {
    // The subclass write runs in a transaction obtained from the task, with t passed on to
    // setActivator.
    task.tx().execute(t -> setActivator(t, activator));
  }

  @Override
  public String name()
  {
    // Gives null when the id matches no internal member.
    return securityMemberRepo.findInternalById(getId())
        .map(IInternalSecurityMember::getMemberName)
        .orElse(null);
  }

  @Override
  public String displayName()
  {
    return securityMemberRepo.findInternalById(getId())
        .map(IInternalSecurityMember::getDisplayName)
        .orElse(null);
  }

  public IInternalSecurityMember getInternal()
  {
    return securityMemberRepo.findInternalById(getId())
        .orElse(null);
  }

  @Override
  public boolean isMember(IUserToken userToken)
  {
    ISecurityMember activator = get();
    if (activator == null)
    {
      return false;
    }
    return activator.isMember(userToken);
  }

  @Override
  public IPagedIterable<IUser> userCandidatesPaged()
  {
    return new ActivatorUserCandidates(this).paged();
  }

  @Override
  public IPagedIterable<IUser> userCandidatesPaged(int pageSize)
  {
    return new ActivatorUserCandidates(this).paged(pageSize);
  }

  /**
   * Returns individual users and the users from all nested roles of this activator.
   * If the activator itself is a user, this user is the only result.
   *
   * BEWARE: Avoid this method because it loads all candidates into memory at once.
   * Use {@link Activator#userCandidatesPaged(int)} instead.
   *
   * @return all users which are candidates to work on this task.
   */
  @Deprecated(since="9.1", forRemoval=true)
  public List<IUser> userCandidates()
  {
    return new ActivatorUserCandidates(this).all();
  }

  @Override
  public boolean available()
  {
    // A missing member counts as unavailable; otherwise the member's enabled flag decides.
    IInternalSecurityMember activator = getInternal();
    if (activator != null)
    {
      return activator.isEnabled();
    }
    return false;
  }

  @Override
  public boolean isUser()
  {
    ISecurityMember activator = get();
    if (activator == null)
    {
      return false;
    }
    if (activator.isUser())
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isUser(IUser user)
  {
    API.checkParameterNotNull(user, "user");
    // Compared with equals against the resolved member, so a missing activator gives false.
    return user.equals(get());
  }

  @Override
  public boolean isSystemUser()
  {
    // The system user comes from the task's security context and is checked like any other user.
    IUser systemUser = task.getWorkflowContext().getSecurityContext().users().system();
    return isUser(systemUser);
  }

  @Override
  public boolean isRole()
  {
    // Any resolved member that is not a user counts as a role; a missing member counts as neither
    // a user nor a role.
    ISecurityMember activator = get();
    if (activator == null)
    {
      return false;
    }
    if (activator.isUser())
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isRole(IRole role)
  {
    API.checkParameterNotNull(role, "role");
    return role.equals(get());
  }

  /**
   * Tells which kind of responsible the subclass handles; each subclass in this package returns a
   * fixed value.
   */
  abstract ResponsibleKind kind();

  @Override
  public String toString()
  {
    // Objects.toString turns the null name of a missing member into the text 'null'.
    return Objects.toString(name());
  }
}
