/*
 * Pairs a role with its depth, counted as the number of parent links walked up to a role without
 * parent.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.IRole;

record RoleHierarchyLevel(IRole role) {

  final int level() {
    var deep = 0;
    var r = role;
    while (r.getParent() != null) {
      deep++;
      r = r.getParent();
    }
    return deep;
  }
}
