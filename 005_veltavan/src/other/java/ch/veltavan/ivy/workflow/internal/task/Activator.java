/*
 * Base for a task's activator kinds (current, expiry, original). Subclasses supply the stored
 * security member id and the write of a new member. This class resolves that id through the
 * security member repository into the member, names, availability, role or user checks and user
 * candidates. Every read goes back to the repository via getId, so nothing is cached between
 * calls. Writes run through set, which opens the task's transaction and passes it to the subclass
 * setActivator.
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
  /**
   * Fetched from the task's workflow manager at construction, so the task must already reach its
   * security manager when an activator is built.
   */
  private final ISecurityMemberRepository securityMemberRepo;
  protected final Task task;

  protected Activator(Task task)
  {
    this.task = task;
    this.securityMemberRepo = task.getWorkflowManager().getSecurityManager().securityMembers();
  }

  /**
   * Each shown subclass returns null here when no responsible of its kind is recorded.
   */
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
    // The subclass write receives the transaction, so its locking and writing happen in one unit
    // of work.
    task.tx().execute(t -> setActivator(t, activator));
  }

  @Override
  public String name()
  {
    // name and displayName return null, not an exception, when the id resolves to no internal
    // member.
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
    return securityMemberRepo.findInternalById(getId()).orElse(null);
  }

  @Override
  public boolean isMember(IUserToken userToken)
  {
    var activator = get();
    if (activator == null)
    {
      return false;
    }
    return activator.isMember(userToken);
  }

  @Override
  public IPagedIterable<IUser> userCandidatesPaged()
  {
    // Each call builds a fresh candidate lookup over this activator's current member.
    return new ActivatorUserCandidates(this).paged();
  }

  @Override
  public IPagedIterable<IUser> userCandidatesPaged(int pageSize)
  {
    return new ActivatorUserCandidates(this).paged(pageSize);
  }

  @Deprecated(since = "9.1", forRemoval = true)
  public List<IUser> userCandidates()
  {
    return new ActivatorUserCandidates(this).all();
  }

  @Override
  public boolean available()
  {
    // A missing member counts as unavailable; otherwise availability mirrors the member's enabled
    // flag.
    var activator = getInternal();
    if (activator != null)
    {
      return activator.isEnabled();
    }
    return false;
  }
  
  @Override
  public boolean isUser()
  {
    var activator = get();
    // isUser and isRole both return false when no member is set, so an empty activator is neither.
    if (activator != null && activator.isUser())
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isUser(IUser user)
  {
    API.checkParameterNotNull(user, "user");
    // Comparing from the argument side means a missing activator simply gives false; only the
    // argument must be non-null.
    return user.equals(get());
  }

  @Override
  public boolean isSystemUser()
  {
    // The system user comes from the task's security context, and the check reuses isUser(IUser).
    var systemUser =  task.getWorkflowContext().getSecurityContext().users().system();
    return isUser(systemUser);
  }

  @Override
  public boolean isRole()
  {
    var activator = get();
    if (activator != null && !activator.isUser())
    {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isRole(IRole role)
  {
    API.checkParameterNotNull(role, "role");
    return role.equals(get());
  }

  @Override
  public String toString()
  {
    return Objects.toString(name());
  }

  abstract ResponsibleKind kind();
}
