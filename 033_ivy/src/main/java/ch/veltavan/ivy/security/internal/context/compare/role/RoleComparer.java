/*
 * Settles one role name between the source and target contexts. A role present only in the target
 * gets a DELETE issue. A role present only in the source gets a CREATE issue whose solver builds a
 * copy. When both exist, the attribute, parent, member, property and permission comparers run in
 * turn, and all of them append to the shared issue list.
 */
package ch.veltavan.ivy.security.internal.context.compare.role;

import static ch.veltavan.ivy.security.context.compare.Issue.What.ENTITY;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.CREATE;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.DELETE;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.context.compare.Solver;
import ch.veltavan.ivy.security.internal.context.compare.member.MemberPermissionComparer;
import ch.veltavan.ivy.security.internal.context.compare.member.MemberPropertyComparer;

public class RoleComparer
{
  private final Context context;

  public RoleComparer(Context context)
  {
    this.context = context;
  }

  public void run()
  {
    // The source context has no role with this name, so its solver deletes it by name from the
    // target role's own security context.
    if (context.source() == null)
    {
      var builder = context.issue(ENTITY)
              .target(context.roleName());
      var solver = new Solver(DELETE, () -> {
        context.target().getSecurityContext().roles().delete(context.roleName());
      });
      builder.solver(solver);
    }
    else if (context.target() == null)
    {
      var solver = new Solver(CREATE, () -> {
        createRole(context);
      });
      context.issue(ENTITY).source(context.roleName()).solver(solver);
    }
    else
    {
      // Once the shared list holds more than 10,000 issues, the detailed comparisons are skipped
      // for this role. Missing-role issues are still added for other names.
      if (context.issues().size() > 10_000)
      {
        return;
      }
      new RoleAttributeComparer(context).compare();
      new RoleParentComparer(context).compare();
      new RoleMemberComparer(context).compare();
      new MemberPropertyComparer(context).compare();
      new MemberPermissionComparer(context).compare();
    }
  }

  private static void createRole(Context context)
  {
    // Creating the role by name sets its name, so the duplicator does not copy the name.
    IRole target = context.targetContext().roles().create(context.roleName()); // target role
    new RoleDuplicator(context.source(), target).run(); // copy the source role into the target
  }

}
