/*
 * Adapts one user pair, the same name looked up in a source and a target security context, to the
 * member-level CompareContext so that generic property and permission comparers can read both
 * sides and write to the target. Every issue built through it is appended to the issues list
 * passed in, which UsersComparer shares across all users. Either user may be null when the name
 * exists on one side only.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.internal.context.compare.member.CompareContext;

import java.util.List;
import java.util.Optional;

public record Context(List<Issue.Builder> issues, String userName,
    ISecurityContext sourceContext, IUser source,
    ISecurityContext targetContext, IUser target)
  implements CompareContext
{

  @Override
  public List<String> propertiesSource() {
    return source.getAllPropertyNames();
  }

  @Override
  public List<String> propertiesTarget() {
    return target.getAllPropertyNames();
  }

  @Override
  public String propertySource(String name) {
    return source.getProperty(name);
  }

  @Override
  public String propertyTarget(String name) {
    return target.getProperty(name);
  }

  @Override
  public ISecurityMember sourceMember() {
    return source;
  }

  @Override
  public ISecurityMember targetMember() {
    return target;
  }

  @Override
  public Issue.Builder issue(Issue.What what) {
    var builder = Issue.create(Issue.Entity.USER, userName).what(what);
    issues.add(builder);
    return builder;
  }

  @Override
  public void setProperty(String name, String value) {
    // A null value means the property should not exist in target, so it is removed instead of
    // stored.
    if (value == null) {
      target.removeProperty(name);
    } else {
      target.setProperty(name, value);
    }
  }

  public Optional<IRole> findRoleInTarget(String name) {
    return Optional.ofNullable(targetContext.roles().find(name));
  }

}
