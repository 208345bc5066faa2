/*
 * Copies every explicit grant and deny a source member holds onto a target member, matching
 * permissions by name in the target member's descriptor. It is a one-shot copy that makes no
 * comparison and removes nothing already on the target. create() is the single entry point.
 */
package ch.veltavan.ivy.security.internal.context.compare.member;

import ch.veltavan.ivy.security.IPermissionAccess;
import ch.veltavan.ivy.security.ISecurityMember;

public class MemberPermissionsDuplicator
{
  private final ISecurityMember source;
  private final ISecurityMember target;

  public MemberPermissionsDuplicator(ISecurityMember source, ISecurityMember target)
  {
    this.source = source;
    this.target = target;
  }

  /**
   * Processes permissions in the order the source descriptor returns them. The first name missing
   * from the target descriptor throws NoSuchElementException, and accesses copied before it stay
   * applied.
   */
  public void create()
  {
    var sourceDescriptor = source.getSecurityContext().securityDescriptor();
    var permissions = sourceDescriptor.getPermissionAccesses(source).stream()
      .filter(IPermissionAccess::isExplicit)
      .toList();
    for (var permission : permissions)
    {
      var descriptor = target.getSecurityContext().securityDescriptor();
      var targetPermission = descriptor.getPermissions().stream()
        .filter(p -> p.getName().equals(permission.getPermission().getName()))
        .findAny()
        .orElseThrow();
      switch (permission.getAccessState())
      {
        case EXPLICIT_GRANTED:
          descriptor.grantPermission(targetPermission, target);
          break;
        case EXPLICIT_DENIED:
          descriptor.denyPermission(targetPermission, target);
          break;
        default:
          // Explicit accesses are expected to be only granted or denied. Any other state stops the
          // copy here.
          throw new IllegalStateException();
      }
    }
  }
}
