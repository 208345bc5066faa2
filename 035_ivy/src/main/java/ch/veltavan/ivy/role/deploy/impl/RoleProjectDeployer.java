/*
 * Deploys the role tree from the project's config/roles.xml to the server's security context. For
 * each role below the root it creates the role, or corrects the display name and parent of a role
 * that already exists. It then synchronizes role members for every role or only for newly created
 * ones, depending on the deployment option. Existing roles whose members differ are logged as
 * warnings. Each deploy call uses a fresh PmvDeployer that holds the context, the parsed root and
 * a RoleDeployStatistic, so runs share no state, and any failure is rethrown as a
 * RuntimeException.
 */
package ch.veltavan.ivy.role.deploy.impl;

import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.role.internal.ProjectRolesSerializer;
import ch.veltavan.ivy.role.internal.model.Role;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.role.NewRole;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.collections4.CollectionUtils;

public class RoleProjectDeployer implements ProjectDeployer
{

  @Override
  public int priority()
  {
    return 2000;
  }

  @Override
  public void deploy(ProjectDeployerContext ctx)
  {
    new PmvDeployer(ctx).execute();
  }

  private class PmvDeployer
  {
    private final ProjectDeployerContext ctx;
    /**
     * Filled by synchronizeRole, then updated and read during member synchronization and the final
     * up-to-date log.
     */
    private final RoleDeployStatistic statistic = new RoleDeployStatistic();
    private Role rootRole;

    private PmvDeployer(ProjectDeployerContext ctx)
    {
      this.ctx = ctx;
    }

    public void execute()
    {
      try
      {
        ctx.log().info("Deploying roles ...");
        // A missing roles file gives null, so nothing is deployed but the success message is still
        // logged.
        this.rootRole = readRole();
        if (rootRole != null)
        {
          deploy();
        }
        ctx.log().info("Successfully deployed roles");
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Failed to deploy roles", ex);
      }
    }

    private Role readRole() throws JAXBException, IOException
    {
      FileResource file = ctx.projectRoot().file("config/roles.xml");
      if (!file.exists())
      {
        return null;
      }
      // Try-with-resources closes the stream once the XML has been parsed or parsing has failed.
      try (InputStream in = file.read().inputStream())
      {
        return new ProjectRolesSerializer().load(in);
      }
    }

    private void deploy()
    {
      // The root itself is never created on the server; only its descendants are synchronized.
      if (rootRole == null || rootRole.getSubRoles().isEmpty())
      {
        return;
      }
      var subRoles = rootRole.getSubRoles();
      for (Role subRole : subRoles)
      {
        synchronizeRoleAndSubRoles(subRole);
      }
      // Members are handled only after the whole tree is synchronized, so member lookups by
      // identifier can find roles created earlier in this run. With ALL, every recorded role gets
      // its members replaced; otherwise only created roles do, and existing roles are only
      // compared and warned about.
      if (ctx.options().roleMemberSynch() ==  DeploymentOptions.RoleMemberSynch.ALL)
      {
        synchMembers(statistic.getAllRoles());
      }
      else
      {
        synchMembers(statistic.getCreatedRoles());
        warningForNotSynchronizedRoles(statistic.getNotCreatedRoles());
      }
      logUpToDateRoles();
    }

    private void warningForNotSynchronizedRoles(Collection<Role> roles)
    {
      for (var role : roles)
      {
        warningIfRoleMembersAreNotUpDoDate(role);
      }
    }

    /**
     * The role is synchronized before its children, so findParentRole can find it on the server
     * when each child is processed.
     */
    private void synchronizeRoleAndSubRoles(Role role)
    {
      var subRoles = role.getSubRoles();
      synchronizeRole(role);
      for (Role subRole : subRoles)
      {
        synchronizeRoleAndSubRoles(subRole);
      }
    }

    private void synchronizeRole(Role role)
    {
      // A missing display name is treated as empty, so both creation and the comparison below use
      // "".
      var roleDisplayName = role.getDisplayName() == null ? "" : role.getDisplayName();
      var parentRoleOnServer = findParentRole(role);
      var existingRoleOnServer = findRole(role.getIdentifier());
      if (existingRoleOnServer == null)
      {
        final NewRole newRole =
                NewRole.create(role.getIdentifier())
                        .displayName(roleDisplayName)
                        .parentRole(parentRoleOnServer)
                        .staticRole()
                        .toNewRole();
        ctx.securityContext().roles().create(newRole);

        ctx.log().info("- Creating role '" + role.getIdentifier() + "'");
        statistic.addCreated(role);
      }
      else
      {
        var updated = false;
        // Objects.equals tolerates a null display name on the server role.
        if (!Objects.equals(existingRoleOnServer.getDisplayName(), roleDisplayName))
        {
          existingRoleOnServer.setDisplayName(roleDisplayName);
          ctx.log().info("- Updating role '" + role.getIdentifier() + "': Set display name to '" + roleDisplayName + "'");
          updated = true;
        }
        if (!existingRoleOnServer.getParent().equals(parentRoleOnServer))
        {
          // The old parent is captured before the move so the log can name both parents.
          var oldParentRoleOnServer = existingRoleOnServer.getParent();
          existingRoleOnServer.move(parentRoleOnServer);
          ctx.log()
                  .info("- Moving role '" + role.getIdentifier() + "': From parent role '" + oldParentRoleOnServer.getName()
                          + "' to parent role '" + parentRoleOnServer.getName() + "'");
          updated = true;
        }

        // A role counts as changed if either its display name or its parent changed; otherwise it
        // is recorded as up to date.
        if (updated)
        {
          statistic.addUpdated(role);
        }
        else
        {
          statistic.addUpToDate(role);
        }
      }
    }

    private void synchMembers(Collection<Role> roles)
    {
      for (var role : roles)
      {
        synchMembers(role);
      }
    }

    private void synchMembers(Role role)
    {
      var roleOnServer = findRole(role.getIdentifier());
      var updated = removeNotConfiguredRoleMembers(role, roleOnServer);
      // The non-short-circuit | is used so that addConfiguredRoleMembers runs even when removal
      // already made a change.
      updated = updated | addConfiguredRoleMembers(role, roleOnServer);
      if (updated)
      {
        // addUpdated also drops the role from the up-to-date set, so logUpToDateRoles no longer
        // lists it.
        statistic.addUpdated(role);
        String roleMembers = toRoleNames(
                (role.getRoleMembers() == null ? List.of() : role.getRoleMembers().getRoles()));
        ctx.log().info("- Updating role '" + role.getIdentifier() + "': Set role members to '" + roleMembers + "'");
      }
    }

    private boolean removeNotConfiguredRoleMembers(Role role, IRole roleOnServer)
    {
      boolean updated = false;
      // Configured members are identifiers, so server members are matched by name; a role without
      // a members element is treated as having none.
      List<?> roleMemberIds = (role.getRoleMembers() == null ? List.of() : role.getRoleMembers().getRoles());
      for (var roleMemberOnServer : roleOnServer.getRoleMembers())
      {
        if (!roleMemberIds.contains(roleMemberOnServer.getName()))
        {
          roleOnServer.removeRoleMember(roleMemberOnServer);
          updated = true;
        }
      }
      return updated;
    }

    private boolean addConfiguredRoleMembers(Role role, IRole roleOnServer)
    {
      boolean updated = false;
      List<String> members = (role.getRoleMembers() == null ? List.of() : role.getRoleMembers().getRoles());
      for (String roleMember : members)
      {
        // Each configured member is resolved on the server by identifier and added only if the
        // server role does not already hold it.
        var roleMemberOnServer = findRole(roleMember);
        if (!roleOnServer.getRoleMembers().contains(roleMemberOnServer))
        {
          roleOnServer.addRoleMember(roleMemberOnServer);
          updated = true;
        }
      }
      return updated;
    }

    private void warningIfRoleMembersAreNotUpDoDate(Role role)
    {
      if (!isRoleMembersUpToDate(role))
      {
        statistic.addNotUpToDate(role);
        ctx.log()
                .warning("- Role '" + role.getIdentifier() + "' is not up to date because of different role members but is not deployed because role already exists");
      }
    }

    /**
     * Compares the members as sets, using containsAll in both directions, so order and duplicates
     * are ignored. For example, config [A, B] and server [B, A] give true, while config [A] and
     * server [A, B] give false.
     */
    private boolean isRoleMembersUpToDate(Role role)
    {
      List<?> configRoleMembers = (role.getRoleMembers() == null ? List.of() : role.getRoleMembers().getRoles());
      IRole roleOnServer = findRole(role.getIdentifier());
      List<String> serverRoleMembers = roleOnServer.getRoleMembers().stream()
              .map(ISecurityMember::getName).collect(Collectors.toList());

      if (CollectionUtils.containsAll(configRoleMembers, serverRoleMembers)
              && CollectionUtils.containsAll(serverRoleMembers, configRoleMembers))
      {
        return true;
      }
      return false;
    }

    /**
     * Runs last, so the set no longer holds roles that member synchronization changed or flagged.
     */
    private void logUpToDateRoles()
    {
      for (var role : statistic.getUpToDateRoles())
      {
        ctx.log().info("- Role '" + role.getIdentifier() + "' is up to date");
      }
    }

    /**
     * The parent is found in the config tree and then resolved on the server; the identifier
     * "Everybody" maps to the server's top-level role instead of a lookup by name.
     */
    private IRole findParentRole(Role role)
    {
      var parentRoleName = getParentRole(rootRole, role).getIdentifier();
      if ("Everybody".equals(parentRoleName))
      {
        return ctx.securityContext().roles().topLevel();
      }
      return ctx.securityContext().roles().find(parentRoleName);
    }

    private IRole findRole(String role)
    {
      return ctx.securityContext().roles().find(role);
    }

    private String toRoleNames(List<String> roles)
    {
      return roles.stream().collect(Collectors.joining(", "));
    }

    /**
     * Depth-first search for the node whose direct sub roles contain role, compared with equals.
     * For root→A→B and role B, A does not equal B, so the search recurses into A, finds B among
     * A's sub roles and returns A. Returns null if role is the root or is not in the tree.
     */
    public static Role getParentRole(Role rootRole, Role role)
    {
      if ((rootRole.getSubRoles() == null) || (rootRole.getSubRoles().size() == 0))
      {
        return null;
      }
      if (role == rootRole)
      {
        return null;
      }
      for (Role r : rootRole.getSubRoles())
      {
        if (r.equals(role))
        {
          return rootRole;
        }
        if ((r.getSubRoles() != null) && (r.getSubRoles().size() > 0))
        {
          Role result = getParentRole(r, role);
          if (result != null) {
            return result;
          }
        }
      }

      return null;
    }

  }
}
