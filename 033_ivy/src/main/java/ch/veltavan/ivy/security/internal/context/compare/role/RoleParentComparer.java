/*
 * Compares the parent role names of the context's source and target roles. When they differ it
 * records one PARENT issue, with a solver that moves the target role under the target context's
 * role of the source parent's name. The solver returns a Result message, and changes nothing, when
 * that parent role does not exist in the target.
 */
package ch.veltavan.ivy.security.internal.context.compare.role;

import static ch.veltavan.ivy.security.context.compare.Issue.What.PARENT;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.UPDATE;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.context.compare.Solver;
import ch.veltavan.ivy.security.context.compare.Solver.Result;

import java.util.Objects;

public class RoleParentComparer
{
  private final Context context;

  public RoleParentComparer(Context context)
  {
    this.context = context;
  }

  public void compare()
  {
    // Having no parent maps to null, so a root role compared with a child role still counts as a
    // difference.
    var parentSource = this.toString(context.source().getParent());
    var parentTarget = this.toString(context.target().getParent());
    if (!Objects.equals(parentSource, parentTarget))
    {
      // Example: source parent "Managers" and target parent "Staff" give an issue whose solver
      // moves the target under the target context's "Managers".
      var solver = new Solver(UPDATE, () -> updateRoleParent(parentSource));
      this.context.issue(PARENT)
        .source(parentSource)
        .target(parentTarget)
        .solver(solver);
    }
  }

  private Result updateRoleParent(String roleName)
  {
    var newParent = context.findRoleInTarget(roleName);
    if (newParent.isEmpty())
    {
      return new Result("Role '" + roleName + "' must be created first in target security system.");
    }
    context.target().move(newParent.get());
    return Result.OK;
  }

  private String toString(IRole role)
  {
    return role == null ? null : role.getName();
  }
}
