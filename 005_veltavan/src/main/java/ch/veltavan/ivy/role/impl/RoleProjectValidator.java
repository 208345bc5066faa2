/*
 * Checks a project's role configuration and reports problems as error messages keyed by role id
 * and field name. Each validate call builds a fresh Validator. The Validator first checks the flat
 * role list for parent and member ids that name no role of the same configuration. It then walks
 * the role tree from its root and compares each role's parent with the parent of the same-id role
 * in every other project. One message builder is shared by all checks of a run and turned into the
 * result at the end; a project without a role configuration yields an empty result.
 */
package ch.veltavan.ivy.role.impl;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.model.Role;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class RoleProjectValidator implements ProjectValidator<IRoleConfiguration>
{
  @Override
  public String id()
  {
    return "role";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx)
  {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IRoleConfiguration data)
  {
    return new Validator(ctx).validate(data);
  }

  /**
   * Holds the state of one validation run; the builder collects every message, so an instance
   * serves a single run only.
   */
  private static class Validator
  {
    private final ProjectValidatorContext ctx;
    private final ProjectValidatorResult.ResultBuilder result;

    private Validator(ProjectValidatorContext ctx)
    {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
    }

    private ProjectValidatorResult validate()
    {
      // A project without a roles model gives a null configuration, and the run then ends with no
      // file and no messages.
      IRoleConfiguration roleConfig = IProjectRoleConfigurationManager.of(ctx.project()).getSingleDataModel();
      if (roleConfig == null)
      {
        return result.toResult();
      }
      return validate(roleConfig);
    }

    private ProjectValidatorResult validate(IRoleConfiguration roleConfig)
    {
      // Binds the messages to the configuration's resource before any check adds one.
      result.file(roleConfig.resource().uri());
      validateConfig(roleConfig);
      // Other projects' configurations are gathered once and reused for every role of the
      // recursive walk.
      List<IRoleConfiguration> allOtherRoleConfigs = roleConfigsOf(ctx.allOtherProjects());
      validateRoles(roleConfig.getRootRole(), allOtherRoleConfigs);
      return result.toResult();
    }

    private void validateConfig(IRoleConfiguration roleConfig)
    {
      // Ids are taken from the whole list first, so a parent or member may refer to a role listed
      // after it.
      var roleIds = roleConfig.getRoles().stream().map(Role::id).toList();
      for (var role : roleConfig.getRoles())
      {
        validateParent(roleIds, role);
        validateMembers(roleIds, role);
      }
    }

    private void validateParent(List<String> roleIds, Role role)
    {
      // A null or blank parent is allowed and marks a top-level role; only a non-blank id absent
      // from the list is an error, e.g. parent "Sales" when no role "Sales" exists.
      if (role.parent()!=null && !role.parent().isBlank() && !roleIds.contains(role.parent()))
      {
        var msg = ProjectValidatorResult.Message.error(role.id(), "parent")
                .text("Role '"+role.id()+"' has an unknown parent '"+role.parent()+"'.");
        result.add(msg);
      }
    }
    
    private void validateMembers(List<String> roleIds, Role role)
    {
      for (var member : role.members())
      {
        // Each unknown member yields its own message, so a role with two unknown members gets two
        // errors; null or blank entries are skipped.
        if (member!=null && !member.isBlank() && !roleIds.contains(member))
        {
          var msg = ProjectValidatorResult.Message.error(role.id(), "members")
                  .text("Role '"+role.id()+"' has an unknown member '"+member+"'.");
          result.add(msg);
        }
      }
    }
    
    private List<IRoleConfiguration> roleConfigsOf(Stream<ProjectModel> otherProjects)
    {
      return otherProjects
              .map(project -> IProjectRoleConfigurationManager.of(project).getSingleDataModel())
              .filter(Objects::nonNull)
              .toList();
    }

    private void validateRoles(IRole role, List<IRoleConfiguration> allOtherRoleConfigs)
    {
      List<IRole> subRoles = role.getSubRoles();
      // At most one match per other project, since findRole stops at the first role with the same
      // id.
      List<IRole> otherRoles = findRoleInOtherProjects(role, allOtherRoleConfigs);

      for (IRole otherRole : otherRoles)
      {
        if (hasOtherParentRole(role, otherRole))
        {
          var msg = ProjectValidatorResult.Message.error(role.getIdentifier(), "parent")
                  .text("Role '" + role.getIdentifier()
                          + "' exists in multiple projects with a different parent role."
                          + " Maybe parent role should be '" + otherRole.getParentRole().getIdentifier()
                          + "' instead of '" + role.getParentRole().getIdentifier() + "'.");
          result.add(msg);
          // Keeps to one message per role, even when several projects disagree with its parent.
          break;
        }
      }

      // Recurses into every sub-role, so the whole tree below the root is compared.
      for (IRole childRole : subRoles)
      {
        validateRoles(childRole, allOtherRoleConfigs);
      }
    }

    private List<IRole> findRoleInOtherProjects(IRole findRole, List<IRoleConfiguration> allOtherRoleConfigs)
    {
      // For the root itself, findRole matches each other root at once and this filter drops it, so
      // the root "Everybody" is never reported; a role with that id found deeper in a tree is
      // dropped as well.
      return allOtherRoleConfigs.stream()
              .map(otherRoleConfig -> findRole(otherRoleConfig.getRootRole(), findRole))
              .filter(Objects::nonNull) // filter out projects without findRole
              .filter(role -> !"Everybody".equals(role.getIdentifier()))
              .toList();
    }

    /**
     * Depth-first search by identifier starting at the given role; returns the first match in
     * sub-role order, or null.
     */
    private IRole findRole(IRole role, IRole findRole)
    {
      if (role.getIdentifier().equals(findRole.getIdentifier()))
      {
        return role;
      }
      for (IRole childRole : role.getSubRoles())
      {
        IRole roleResult = findRole(childRole, findRole);
        if (roleResult != null)
        {
          return roleResult;
        }
      }
      return null;
    }

    /**
     * Two missing parents count as equal, two present parents are compared by identifier, and one
     * missing against one present counts as different.
     */
    private boolean hasOtherParentRole(IRole role, IRole otherRole)
    {
      IRole parent = role.getParentRole();
      IRole otherParent = otherRole.getParentRole();
      if (parent == null && otherParent == null)
      {
        return false;
      }
      if (parent != null && otherParent != null)
      {
        return !parent.getIdentifier().equals(otherParent.getIdentifier());
      }
      return true;
    }
  }
}
