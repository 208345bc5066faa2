/*
 * Finds differences in explicit permission accesses between the source and target members of a
 * CompareContext and records a PERMISSION issue for each one, with a solver that changes only the
 * target. The constructor reads both members' explicit accesses once as name/state pairs.
 * compare() walks their union, and toIssue chooses delete or create. The solvers run later and
 * look the permission up by name in the target member's descriptor at that time.
 */
package ch.veltavan.ivy.security.internal.context.compare.member;

import static ch.veltavan.ivy.security.context.compare.Issue.What.PERMISSION;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.CREATE;
import static ch.veltavan.ivy.security.context.compare.Solver.Type.DELETE;

import ch.veltavan.ivy.security.AccessState;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionAccess;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.context.compare.Solver;

import java.util.List;
import java.util.stream.Stream;

public class MemberPermissionComparer
{
  private final CompareContext context;
  /**
   * Name/state pairs read in the constructor. Later changes to the member are not seen by
   * compare().
   */
  private final List<Permission> source;
  private final List<Permission> target;

  public MemberPermissionComparer(CompareContext context)
  {
    this.context = context;
    this.source = explicitPermissions(context.sourceMember());
    this.target = explicitPermissions(context.targetMember());
  }

  /**
   * Inherited (non-explicit) accesses are dropped, so only grants and denies set directly on the
   * member are compared.
   */
  private static List<Permission> explicitPermissions(ISecurityMember member)
  {
    var descriptor = member.getSecurityContext().securityDescriptor();
    var explicitPermissions = descriptor.getPermissionAccesses(member).stream()
      .filter(IPermissionAccess::isExplicit)
      .map(p -> new Permission(p.getPermission().getName(), p.getAccessState()))
      .toList();
    return explicitPermissions;
  }

  /**
   * Source entries come first, then target entries. Record equality removes pairs present on both
   * sides, and shared pairs then produce no issue. Example: source (Read, EXPLICIT_GRANTED) and
   * target (Read, EXPLICIT_DENIED) are unequal records, so two issues result: CREATE grant, then
   * DELETE undeny.
   */
  public void compare()
  {
    Stream.concat(source.stream(), target.stream())
      .distinct()
      .forEach(this::toIssue);
  }

  /**
   * A pair only on the target side gets a DELETE issue, and a pair only on the source side gets a
   * CREATE issue.
   */
  private void toIssue(Permission p)
  {
    if (!source.contains(p) && target.contains(p))
    {
      // remove from target
      var solver = new Solver(DELETE, () -> {
        deletePermissionAccess(p);
      });
      context.issue(PERMISSION)
      .target(p)
      .solver(solver);
    }
    else if (source.contains(p) && !target.contains(p))
    {
      // add to target
      var solver = new Solver(CREATE, () -> {
        createPermissionAccess(p);
      });
      context.issue(PERMISSION)
      .source(p)
      .solver(solver);
    }
  }

  /**
   * Mirrors the source state on the target member. A state other than explicit granted or denied
   * throws IllegalStateException.
   */
  private void createPermissionAccess(Permission p)
  {
    var descriptor = context.targetMember().getSecurityContext().securityDescriptor();
    IPermission targetPermission = loadPermission(p, descriptor);
    switch (p.state)
    {
      case EXPLICIT_GRANTED:
        descriptor.grantPermission(targetPermission, context.targetMember());
        break;
      case EXPLICIT_DENIED:
        descriptor.denyPermission(targetPermission, context.targetMember());
        break;
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Reverses the target's explicit grant or deny that matches the pair's state.
   */
  private void deletePermissionAccess(Permission p)
  {
    var descriptor = context.targetMember().getSecurityContext().securityDescriptor();
    IPermission targetPermission = loadPermission(p, descriptor);
    switch (p.state)
    {
      case EXPLICIT_GRANTED ->
        descriptor.ungrantPermission(targetPermission, context.targetMember());
      case EXPLICIT_DENIED ->
        descriptor.undenyPermission(targetPermission, context.targetMember());
      default ->
        throw new IllegalStateException();
    }
  }

  /**
   * Matching is by name only. orElseThrow raises NoSuchElementException if the target descriptor
   * has no permission with that name.
   */
  private IPermission loadPermission(Permission p, ISecurityDescriptor descriptor)
  {
    return descriptor.getPermissions().stream()
    .filter(perm -> perm.getName().equals(p.name))
    .findAny().orElseThrow();
  }

  /**
   * Equality covers both name and state. contains and distinct rely on this.
   */
  private static record Permission(String name, AccessState state)
  {
  }
}
