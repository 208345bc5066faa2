/*
 * Compares every role of two security contexts by name and collects all issues in one list. run()
 * takes the sorted union of role names, builds a Context for each name with the role found on each
 * side (null where that side lacks it), and hands it to RoleComparer. The returned builders have
 * been filled in, but none of their solvers have run yet.
 */
package ch.veltavan.ivy.security.internal.context.compare.role;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.context.compare.Issue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class RolesComparer
{
  private final ISecurityContext source;
  private final ISecurityContext target;
  /**
   * One list shared by all the Context objects. RoleComparer also reads its size to decide when to
   * stop comparing in detail.
   */
  private final List<Issue.Builder> issues = new ArrayList<>();

  public RolesComparer(ISecurityContext source, ISecurityContext target)
  {
    this.source = source;
    this.target = target;
  }

  public List<Issue.Builder> run()
  {
    // Sorting makes issues come out in alphabetical role-name order. distinct makes a name present
    // in both contexts compared only once.
    Stream.concat(toNames(source), toNames(target))
      .distinct()
      .sorted()
      .forEach(this::compare);
    return issues;
  }

  private void compare(String name)
  {
    // find returns null when a context has no role with this name. RoleComparer uses that null to
    // choose a CREATE or DELETE issue.
    IRole role1 = source.roles().find(name);
    IRole role2 = target.roles().find(name);
    var context = new Context(issues, name, source, role1, target, role2);
    new RoleComparer(context).run();
  }

  private Stream<String> toNames(ISecurityContext context)
  {
    return context.roles().all().stream().map(ISecurityMember::getName);
  }
}
