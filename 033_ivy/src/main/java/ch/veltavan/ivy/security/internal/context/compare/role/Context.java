package ch.veltavan.ivy.security.internal.context.compare.role;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.context.compare.Issue;
import ch.veltavan.ivy.security.context.compare.Issue.Builder;
import ch.veltavan.ivy.security.context.compare.Issue.Entity;
import ch.veltavan.ivy.security.context.compare.Issue.What;
import ch.veltavan.ivy.security.internal.context.compare.member.CompareContext;

import java.util.List;
import java.util.Optional;

/**
 * Holds the state for comparing one role name between two security contexts and adapts the two
 * roles to CompareContext for the shared member comparers. Either role may be null when that
 * context has no role with this name. The member accessors are reached only when both exist,
 * because RoleComparer runs the comparers only in that case. issues is the list shared by the
 * whole run.
 */
public record Context(
        List<Issue.Builder> issues,
        String roleName,
        ISecurityContext sourceContext,
        IRole source,
        ISecurityContext targetContext,
        IRole target
        ) implements CompareContext
{
  @Override
  public List<String> propertiesSource()
  {
    return source.getAllPropertyNames();
  }

  @Override
  public List<String> propertiesTarget()
  {
    return target.getAllPropertyNames();
  }

  @Override
  public String propertySource(String name)
  {
    return source.getProperty(name);
  }

  @Override
  public String propertyTarget(String name)
  {
    return target.getProperty(name);
  }

  @Override
  public ISecurityMember sourceMember()
  {
    return source;
  }

  @Override
  public ISecurityMember targetMember()
  {
    return target;
  }

  @Override
  public Builder issue(What what)
  {
    // Each builder is tagged as a ROLE issue for roleName and is appended to the shared list
    // before being returned. The caller fills in its details afterwards.
    var builder = Issue.create(Entity.ROLE, roleName).what(what);
    issues.add(builder);
    return builder;
  }

  @Override
  public void setProperty(String name, String value)
  {
    // A null value means the source lacks the property, so the target copy is removed rather than
    // set.
    if (value == null)
    {
      target.removeProperty(name);
    }
    else
    {
      target.setProperty(name, value);
    }
  }

  public Optional<IRole> findRoleInTarget(String name)
  {
    // Searches the target security context by role name, not inside the target role. It yields an
    // empty Optional when find returns null.
    return Optional.ofNullable(targetContext.roles().find(name));
  }
}
