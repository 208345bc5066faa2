/*
 * Compares the direct role members of the context's source and target roles by name and records a
 * MEMBER issue for each name that only one side has. The constructor reads both member lists once.
 * compare() walks their union. Each solver then resolves the member by name in the target security
 * context when it runs. Create returns a Result message when the role does not exist there yet, so
 * missing roles are reported instead of created.
 */
package ch.veltavan.ivy.security.internal.context.compare.role;

import static ch.veltavan.ivy.security.context.compare.Issue.What.MEMBER;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.CREATE;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.DELETE;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.context.compare.Solver;
import ch.veltavan.ivy.security.context.compare.Solver.Result;

import java.util.List;
import java.util.stream.Stream;

public class RoleMemberComparer
{
  private final Context context;
  private final List<String> source;
  private final List<String> target;

  public RoleMemberComparer(Context context)
  {
    this.context = context;
    this.source = directRoleMembers(context.source());
    this.target = directRoleMembers(context.target());
  }

  /**
   * Lists only direct members, by name, so nested membership is not compared.
   */
  private static List<String> directRoleMembers(IRole role)
  {
    return role.getRoleMembers().stream()
      .map(m -> m.getName())
      .toList();
  }

  public void compare()
  {
    // Source names come first, then target names. A name present on both sides produces no issue.
    Stream.concat(source.stream(), target.stream())
      .distinct()
      .forEach(this::toIssue);
  }

  /**
   * Example: source members [A, B] and target members [B, C] give CREATE for A and DELETE for C.
   */
  private void toIssue(String role)
  {
    if (!source.contains(role) && target.contains(role))
    {
      // remove from target
      var solver = new Solver(DELETE, () -> {
        delete(role);
      });
      context.issue(MEMBER)
      .target(role)
      .solver(solver);
    }
    else if (source.contains(role) && !target.contains(role))
    {
      // add to target
      var solver = new Solver(CREATE, () -> create(role));
      context.issue(MEMBER)
      .source(role)
      .solver(solver);
    }
  }

  private Result create(String name)
  {
    var newRoleMember = context.findRoleInTarget(name);
    if (newRoleMember.isEmpty())
    {
      // Leaves the target unchanged and explains that the member role has to exist in the target
      // first.
      return new Result("Role '" + name + "' must be created first in target security system.");
    }
    context.target().addRoleMember(newRoleMember.get());
    return Result.OK;
  }

  private void delete(String s)
  {
    // Optional.get() throws NoSuchElementException if the target context no longer has a role with
    // this name when the solver runs.
    var roleMemberToRemove = context.findRoleInTarget(s);
    context.target().removeRoleMember(roleMemberToRemove.get());
  }
}
