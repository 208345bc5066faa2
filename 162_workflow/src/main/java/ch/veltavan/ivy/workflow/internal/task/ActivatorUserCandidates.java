/*
 * Collects the users who may work for an activator by passing its resolved member to
 * UserCandidates. A function is passed along that chooses how the users of a role are paged.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.persistence.query.IPagedIterable;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.user.IRoleUsers;
import ch.veltavan.ivy.security.user.UserCandidates;
import ch.veltavan.ivy.workflow.task.IActivator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ActivatorUserCandidates
{
  private final IActivator activator;

  ActivatorUserCandidates(IActivator activator)
  {
    this.activator = activator;
  }

  IPagedIterable<IUser> paged()
  {
    return IPagedIterable.of(() -> pagedStream(IRoleUsers::allPaged));
  }

  IPagedIterable<IUser> paged(int pageSize)
  {
    return IPagedIterable.of(() -> pagedStream(roleUsers -> roleUsers.allPaged(pageSize)));
  }

  List<IUser> all()
  {
    var result = pagedStream(IRoleUsers::allPaged);
    // Collecting into a set removes users reached through more than one role before the copy into
    // a list, so the list order is not defined.
    return new ArrayList<>(result.collect(Collectors.toSet()));
  }

  private Stream<IUser> pagedStream(Function<IRoleUsers, IPagedResult<IUser>> usersOfRolePaged)
  {
    ISecurityMember member = activator.get();
    // An activator that resolves to no member yields no candidates.
    if (member == null)
    {
      return Stream.empty();
    }
    return new UserCandidates(member).stream(usersOfRolePaged);
  }
}
