/*
 * Decides, for one user name, whether the user is missing on one side or present on both, and
 * reports accordingly. A user only in target gets a DELETE solver, and a user only in source gets
 * a CREATE solver that creates the user and copies its data through UserDuplicator. A user on both
 * sides is handed to each detail comparer in turn, all sharing the same Context and issue list.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.context.compare.Solver;
import ch.veltavan.ivy.security.internal.context.compare.member.MemberPermissionComparer;
import ch.veltavan.ivy.security.internal.context.compare.member.MemberPropertyComparer;

public class UserComparer
{
  private final Context context;

  public UserComparer(Context context)
  {
    this.context = context;
  }

  public void run()
  {
    if (context.source() == null) {// only in target
      var solver = new Solver(Solver.Type.DELETE, () -> {
        context.targetContext().users()
          .delete(context.userName());
      });
      context.issue(Issue.What.ENTITY)
        .target(context.userName())
        .solver(solver);

    } else if (context.target() == null) { // only in source
      var solver = new Solver(Solver.Type.CREATE, this::createUser);
      context.issue(Issue.What.ENTITY)
          .source(context.userName())
          .solver(solver);
    } else if (context.issues().size() > 10_000) {
      return;
    } else { // compare deep
      new UserAttributeComparer(context).compare();
      new UserAbsenceComparer(context).compare();
      new UserSubstituteComparer(context).compare();
      new UserRoleComparer(context).compare();
      new MemberPropertyComparer(context).compare();
      new MemberPermissionComparer(context).compare();
    }
  }

  private void createUser() {
    // The target user has to exist before the duplicator can copy anything onto it.
    IUser target = context.targetContext().users().create(context.userName());
    new UserDuplicator(context.source(), target).run();
  }
}
