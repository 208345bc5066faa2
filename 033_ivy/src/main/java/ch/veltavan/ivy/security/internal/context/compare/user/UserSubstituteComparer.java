/*
 * Compares each user's substitutes as triples of role name, substitute user name and substitution
 * type, and records an issue for each triple present on one side only. A CREATE solver resolves
 * the names in the target context and adds the substitute to the target user, returning a message
 * result when a named user or role is missing there. A DELETE solver finds the matching live
 * substitute on the target user and removes it. Descriptions are not compared, and substitutes
 * created here get an empty description.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.SubstitutionType;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.context.compare.Solver;
import ch.veltavan.ivy.security.internal.user.User;

import java.util.List;
import java.util.stream.Stream;

public class UserSubstituteComparer {

  private final Context context;
  private final List<Substitue> source;
  private final List<Substitue> target;

  /**
   * Record equality over all three fields defines a match; either name may be null, e.g. a
   * substitute without a role becomes (null, userName, type).
   */
  private record Substitue(String role, String user, SubstitutionType type) { }

  public UserSubstituteComparer(Context context) {
    this.context = context;
    this.source = substitue(context.source());
    this.target = substitue(context.target());
  }

  private static List<Substitue> substitue(IUser user) {
    return user.getSubstitutes().stream()
    .map(UserSubstituteComparer::toSubstitute)
    .toList();
  }

  public void compare() {
    // Every entry of both lists is checked; a triple found on both sides produces no issue.
    Stream.concat(source.stream(), target.stream())
    .forEach(this::toIssue);
  }

  private void toIssue(Substitue substitute) {
    if (!source.contains(substitute) && target.contains(substitute)) { // only target
      Solver solver = new Solver(Solver.Type.DELETE, () -> {
        deleteSubstitute(substitute);
      });
      context.issue(Issue.What.SUBSTITUE)
        .target(substitute)
        .solver(solver);

    } else if (source.contains(substitute) && !target.contains(substitute)) { // only source
      Solver solver = new Solver(Solver.Type.CREATE, () -> createSubstitute(substitute));
      context.issue(Issue.What.SUBSTITUE)
          .source(substitute)
          .solver(solver);
    }
  }

  private Solver.Result createSubstitute(Substitue substitute) {
    IUser user = null;
    // A null user name stays a null user; the solver stops with a message only when a name is
    // given but not found in target.
    if (substitute.user() != null) {
      user = context.targetContext().users().find(substitute.user());
      if (user == null) {
        return new Solver.Result("User '"+substitute.user()+"' must be created first in target security system.");
      }
    }
    IRole role = null;
    // The role is resolved the same way and after the user, so a missing user is reported before a
    // missing role.
    if (substitute.role != null) {
      role = context.targetContext().roles()
          .find(substitute.role);
      if (role == null) {
        return new Solver.Result("Role '"+substitute.role()+"' must be created first in target security system.");
      }
    }
    ((User)context.target()).createSubstitute(user, role, "", substitute.type());
    return Solver.Result.OK;
  }

  private void deleteSubstitute(Substitue substitute) {
    // The live target entry is matched by user name, role name and type, the same fields
    // toSubstitute uses; orElseThrow raises NoSuchElementException if no such entry exists.
    IUserSubstitute substitue = context.target().getSubstitutes().stream()
    .filter(s -> sameSubstitute(substitute, s))
    .findAny()
    .orElseThrow();
    context.target().deleteSubstitute(substitue);
  }

  private boolean sameSubstitute(Substitue substitute, IUserSubstitute s) {
    if (sameUser(substitute, s) &&
        sameRole(substitute, s) &&
        s.getSubstitutionType() == substitute.type()) {
      return true;
    }
    return false;
  }

  private boolean sameUser(Substitue substitute, IUserSubstitute s) {
    // Two nulls match, and null against a name does not, mirroring the null names that
    // toSubstitute produces.
    if (s.getSubstituteUser() == null) {
      return substitute.user() == null;
    }
    return s.getSubstituteUser().getName().equals(substitute.user);
  }

  private boolean sameRole(Substitue substitute, IUserSubstitute s) {
    if (s.getSubstitutionRole() == null) {
      return substitute.role() == null;
    }
    return s.getSubstitutionRole().getName().equals(substitute.role);
  }

  /**
   * A missing role or user becomes a null name instead of failing, so such substitutes can still
   * be compared.
   */
  private static Substitue toSubstitute(IUserSubstitute a) {
    String roleName = null;
    if (a.getSubstitutionRole() != null) {
      roleName = a.getSubstitutionRole().getName();
    }
    String uName = null;
    if (a.getSubstituteUser() != null) {
      uName = a.getSubstituteUser().getName();
    }
    return new Substitue(roleName, uName, a.getSubstitutionType());
  }
}
