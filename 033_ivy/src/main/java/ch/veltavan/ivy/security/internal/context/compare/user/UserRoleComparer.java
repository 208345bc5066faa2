/*
 * Compares the roles directly assigned to each user, by name, and records a ROLE issue for each
 * name held on one side only. A CREATE solver assigns the same-name role of the target context to
 * the target user, or returns a message result when no such role exists there. A DELETE solver
 * removes the same-name role from the target user.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.context.compare.Solver;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class UserRoleComparer {

  private final Context context;
  private final List<String> source;
  private final List<String> target;

  public UserRoleComparer(Context context) {
    this.context = context;
    this.source = directRoles(context.source());
    this.target = directRoles(context.target());
  }

  /**
   * Role names are the comparison key, so roles of the two contexts match when their names are
   * equal.
   */
  private static List<String> directRoles(IUser user) {
    return user.getRoles().stream()
    .map(ISecurityMember::getName)
    .toList();
  }

  public void compare() {
    // distinct keeps a name listed on both sides from being checked twice; a name on both sides
    // raises no issue.
    Stream.concat(source.stream(), target.stream())
    .distinct()
    .forEach(this::toIssue);
  }

  private void toIssue(String role) {
    if (!source.contains(role) && target.contains(role)) { // only target
      var solver = new Solver(Solver.Type.DELETE, () -> {
        delete(role);
      });
      context.issue(Issue.What.ROLE)
        .target(role)
        .solver(solver);

    } else if (source.contains(role) && !target.contains(role)) { // only source
      var solver = new Solver(Solver.Type.CREATE, () -> create(role));
      context.issue(Issue.What.ROLE)
          .source(role)
          .solver(solver);
    }
  }

  private Solver.Result create(String roleName) {
    Optional<IRole> role = context.findRoleInTarget(roleName);
    if (role.isEmpty()) {
      // A non-OK result lets the solver report that the change could not be applied instead of
      // throwing.
      return new Solver.Result("Role '"+roleName+"' must be created first in target security system.");
    }
    context.target().addRole(role.get());
    return Solver.Result.OK;
  }

  private void delete(String roleName) {
    Optional<IRole> role = context.findRoleInTarget(roleName);
    context.target().removeRole(role.get());
  }
}
