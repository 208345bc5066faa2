/*
 * Makes a newly created target role match a source role by copying its attributes, properties,
 * explicit permissions, direct role members and parent. Members and the parent are found by name
 * in the target role's security context. Names the target lacks are skipped without error, so the
 * copy can be partial when related roles do not exist there yet.
 */
package ch.veltavan.ivy.security.internal.context.compare.role;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.internal.context.compare.member.MemberPermissionsDuplicator;

import java.util.Optional;

public class RoleDuplicator
{
  private final IRole source;
  private final IRole target;

  public RoleDuplicator(IRole source, IRole target)
  {
    this.source = source;
    this.target = target;
  }

  /**
   * Any permission name missing from the target descriptor makes MemberPermissionsDuplicator
   * throw, and then no members or parent are set.
   */
  public void run()
  {
    updateAttributes();
    createProperties();
    new MemberPermissionsDuplicator(source, target).create();
    addMembers();
    setParent();
  }

  private void updateAttributes()
  {
    target.setDisplayName(source.getDisplayName());
    target.setDescription(source.getDescription());
    target.setExternalName(source.getExternalName());
  }

  private void createProperties()
  {
    var properties = source.getAllPropertyNames();
    for (var prop : properties)
    {
      var value = source.getProperty(prop);
      // Every source property is written to the target. A target property the source lacks is left
      // alone.
      target.setProperty(prop, value);
    }
  }

  private void addMembers()
  {
    var members = source.getRoleMembers();
    for (var member : members)
    {
      var roleInTarget = findRole(member);
      if (roleInTarget.isPresent())
      {
        target.addRoleMember(roleInTarget.get());
      }
    }
  }

  private void setParent()
  {
    // A role with no parent and a parent not found in the target both leave the target where it
    // is.
    var newParent = Optional.ofNullable(source.getParent()).flatMap(this::findRole);
    if (newParent.isPresent())
    {
      target.move(newParent.get());
    }
  }

  private Optional<IRole> findRole(IRole elem)
  {
    // Matching is by name only, so the role found belongs to the target context and not the
    // source.
    return Optional.ofNullable(target.getSecurityContext().roles().find(elem.getName()));
  }
}
