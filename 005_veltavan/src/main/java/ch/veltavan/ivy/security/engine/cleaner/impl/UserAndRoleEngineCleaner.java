/*
 * Deletes every user except the one named "Developer" and every role except "Everybody" from the
 * current security context, and does nothing when no context is current; id and name return fixed
 * identifiers for the cleaner.
 */
package ch.veltavan.ivy.security.engine.cleaner.impl;

import ch.veltavan.ivy.engine.cleanup.EngineCleaner;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;

import java.util.List;

public class UserAndRoleEngineCleaner implements EngineCleaner {

  @Override
  public String id() {
    return "user-role";
  }

  @Override
  public String name() {
    return "userAndRole";
  }

  @Override
  public void clean() {
    ISecurityContext context = ISecurityContext.current();
    if (context == null) {
      // no security context -> nothing to do
      return;
    }
    for (IUser user : context.users().paged()) {
      if (!"Developer".equals(user.getName())) {
        context.users().delete(user.getName());
      }
    }

    // Role names are collected into a list first, so the deletions run after the role collection
    // has been fully read rather than while it is being streamed.
    List<String> roleNames = context.roles().all().stream()
        .map(ISecurityMember::getName)
        .toList();
    for (var roleName : roleNames) {
      if (!"Everybody".equals(roleName)) {
        context.roles().delete(roleName);
      }
    }
  }

}
