/*
 * Runs once per newly created target user. Attributes, properties and absences are copied
 * directly, absences with their full timestamps and descriptions. Substitutes and roles are
 * resolved by name in the target's security context, so anything with no same-name counterpart
 * there is skipped rather than created. Permissions are delegated to MemberPermissionsDuplicator.
 */
package ch.veltavan.ivy.security.internal.context.compare.user;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserAbsence;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.internal.context.compare.member.MemberPermissionsDuplicator;
import ch.veltavan.ivy.security.internal.user.User;

import java.util.Optional;

/**
 * Copies attributes, properties, absences, substitutes, permissions and roles
 * of a source user to a target user of another security context.
 */
public class UserDuplicator
{
  private final IUser source;
  private final IUser target;

  public UserDuplicator(IUser source, IUser target)
  {
    this.source = source;
    this.target = target;
  }

  public void run()
  {
    updateAttributes();
    createProperties();
    createAbsences();
    createSubstitutes();
    new MemberPermissionsDuplicator(source, target).create();
    addRoles();
  }

  private void updateAttributes()
  {
    target.setEMailAddress(source.getEMailAddress());
    target.setExternalName(source.getExternalName());
    target.setFullName(source.getFullName());
    target.setLanguage(source.getLanguage());
    target.setFormattingLanguage(source.getFormattingLanguage());
    // Only a disabled source changes the target; an enabled source leaves the target's enabled
    // state as it is.
    if (!source.isEnabled()) {
      target.disable();
    }
    ((User)target).setExternalId(source.getExternalId());
  }

  private void createProperties()
  {
    // Every source property is set on the target, overwriting any target property with the same
    // name.
    for (String property : source.getAllPropertyNames()) {
      var value = source.getProperty(property);
      target.setProperty(property, value);
    }
  }

  private void createAbsences()
  {
    for (IUserAbsence absence : source.getAbsences()) {
      // Unlike the absence comparer's solver, this keeps the exact timestamps and the description.
      target.createAbsence(absence.getStartTimestamp(), absence.getStopTimestamp(), absence.getDescription());
    }
  }

  private void createSubstitutes()
  {
    // A substitute is skipped when it has no user or its user has no same-name user in target, or
    // when its role has no same-name role in target. A null role is carried over as null.
    for (IUserSubstitute s : source.getSubstitutes()) {
      Optional<IUser> targetUser = findUser(s.getSubstituteUser());
      if (targetUser.isEmpty()) {
        continue;
      }
      IRole targetRole = null;
      if (s.getSubstitutionRole() != null) {
        Optional<IRole> targetRoleFound = findRole(s.getSubstitutionRole());
        if (targetRoleFound.isEmpty()) {
          continue;
        }
        targetRole = targetRoleFound.get();
      }
      ((User)target).createSubstitute(
              targetUser.get(),
              targetRole,
              s.getDescription(),
              s.getSubstitutionType());
    }
  }

  private void addRoles()
  {
    for (IRole sourceRole : source.getRoles()) {
      var targetRole = findRole(sourceRole);
      // Roles with no same-name role in target are skipped, and the has() check avoids adding a
      // role the target already holds.
      if (targetRole.isPresent() && !target.has().role(targetRole.get())) {
        target.addRole(targetRole.get());
      }
    }
  }

  private Optional<IUser> findUser(IUser sourceUser)
  {
    // A null substitute user gives an empty Optional, and so does a name missing in target,
    // because map turns find's null result into empty.
    return Optional.ofNullable(sourceUser).map(user -> target.getSecurityContext()
            .users().find(user.getName()));
  }

  private Optional<IRole> findRole(IRole sourceRole)
  {
    // Matching is by name only, so any target role with the same name is taken as the counterpart.
    return Optional.ofNullable(target.getSecurityContext()
            .roles().find(sourceRole.getName()));
  }
}
