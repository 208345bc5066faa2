/*
 * Brings the server's security roles into line with the role trees configured for a project
 * version during deployment. For each configured tree, a fresh RoleDeployer walks the sub-roles
 * parent first. It creates missing server roles or updates their display name and parent, and
 * records each outcome in a RoleDeployStatistic. Role members are synced only after every role of
 * the tree exists, since members are looked up as server roles; the RoleMemberSynch option decides
 * which roles get their members synced. The count of created or updated roles per tree is summed
 * into one summary log line.
 */
package ch.veltavan.ivy.role;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions.RoleMemberSynch;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.internal.RoleDeployStatistic;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.role.NewRole;
import ch.veltavan.util.StringUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

@SuppressWarnings("restriction")
public class RoleConfigurationDeployer implements IProjectResourceDeployer
{
  @Inject
  private IRoleConfigurationManager manager;
  
  /**
   * Private and injected: instances come only from the injection framework, which also fills the
   * manager field.
   */
  @Inject
  private RoleConfigurationDeployer(){}
  
  @Override
  public int priority()
  {
    return 500;
  }

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context)
  {
    try
    {
      IProjectRoleConfigurationManager roleManager = manager.getProjectDataModelFor(pmv);
      deploy(roleManager, context.options().roleMemberSynch(), context.logger());
    }
    catch (ResourceDataModelException ex)
    {
      // The checked data-model exception is rethrown unchecked with the version named, so this
      // method keeps the interface signature.
      throw new RuntimeException("Failed to deploy roles of " + pmv, ex);
    }
  }
  
  public static void deploy(IProjectRoleConfigurationManager roleManager, RoleMemberSynch roleMemberSynch, IDeploymentLogger logger) throws ResourceDataModelException
  {
    logger.info("Deploying roles ...");
    // Sums only created or updated roles, so a run where every role is already up to date reports
    // zero.
    int roleCount = 0;
    IApplication app = roleManager.getProcessModelVersion().getApplication();
    for (IRoleConfiguration roleConfig : roleManager.getRoleModels())
    {
      IRole rootRole = roleConfig.getRootRole();
      // Each root gets its own deployer and statistic, so outcomes from one tree do not mix with
      // the next.
      roleCount += deploy(rootRole, roleMemberSynch, logger, app.getSecurityContext());
    }
    // Summary message 
    String msg = MessageFormat.format(
    "{0,choice,0#No roles to deploy|1#Successful deployed one role|1<Successful deployed {0,number,integer} roles}.\r\n",
    roleCount);
    // The choice pattern picks the wording by count: 0 gives "No roles to deploy", 1 gives "one
    // role", and 4 gives "Successful deployed 4 roles", each ending with CRLF.
    logger.info(msg);
  }
  
  private static int deploy(IRole rootRole, RoleMemberSynch roleMemberSynch, IDeploymentLogger protocolWriter, ISecurityContext securityContext)
  {
    RoleDeployer deployer = new RoleDeployer(protocolWriter, securityContext);
    deployer.deployRolesToServer(rootRole, roleMemberSynch);
    // Created and updated roles form one set, so a role that is created and then given members
    // counts once.
    return deployer.statistic.getModifiedRoles().size();
  }
  
  private static class RoleDeployer
  {
    private final IDeploymentLogger logger;
    private final ISecurityContext securityContext;
    /**
     * Collects this run's outcome per role; later steps read it to choose which roles get their
     * members synced and which to report.
     */
    private final RoleDeployStatistic statistic = new RoleDeployStatistic();
    
    private RoleDeployer(IDeploymentLogger logger, ISecurityContext securityContext)
    {
      this.securityContext = securityContext;
      this.logger = logger;
    }

    private synchronized void deployRolesToServer(IRole rootRole, RoleMemberSynch roleMemberSynch)
    {
      // Nothing happens for a null root or one without sub-roles; the root itself is never created
      // or changed on the server, only its descendants.
      if (rootRole != null && !CollectionUtils.isEmpty(rootRole.getSubRoles()))
      {
        List<IRole> subRoles = rootRole.getSubRoles();
        try
        {
          for(IRole subRole : subRoles)
          {
            synchronizeRoleAndSubRoles(subRole);
          }
          // Members are handled after the whole tree so member roles of this tree already exist on
          // the server. ALL syncs members of every role; otherwise only newly created roles get
          // members, and existing ones are only checked and warned about.
          if (roleMemberSynch == RoleMemberSynch.ALL)
          {
            synchronizeRoleMembers(statistic.getAllRoles());
          }
          else
          {
            synchronizeRoleMembers(statistic.getCreatedRoles());
            warningForNotSynchronizedRoles(statistic.getNotCreatedRoles());
          }
          // Runs last because member updates and warnings may have removed roles from the
          // up-to-date set.
          logUpToDateRoles();
        }
        catch (Exception ex)
        {
          // Any failure, including from the server calls, is wrapped so the caller sees one
          // exception naming the role sync.
          throw new ResourceDataModelException("Could not synchronize roles with server", ex);
        }
      }
    }
    
    private void warningForNotSynchronizedRoles(Collection<IRole> roles)
    {
      for(IRole role : roles)
      {
        warningIfRoleMembersAreNotUpDoDate(role);
      }
    }

    private void synchronizeRoleAndSubRoles(IRole role) throws Exception
    {
      List<IRole> subRoles = role.getSubRoles();
      
      // Parent before children, so findParentRoleOnServer finds a parent that was created just
      // before.
      synchronizeRole(role);
      for(IRole subRole : subRoles)
      {
        synchronizeRoleAndSubRoles(subRole);
      }
    }
    
    private void synchronizeRole(IRole role)
    {
      // A null display name becomes an empty template, so it can be compared with and written to
      // the server role like any other value.
      String roleDisplayNameTemplate = role.getDisplayName()==null ? "" : role.getDisplayName();
      ch.veltavan.ivy.security.IRole parentRoleOnServer = findParentRoleOnServer(role);
      ch.veltavan.ivy.security.IRole existingRoleOnServer = findServerRole(role);
      
      if(existingRoleOnServer == null)
      {
        NewRole newRole = NewRole.create(role.getIdentifier()).displayName(roleDisplayNameTemplate).parentRole(parentRoleOnServer).staticRole().toNewRole();
        securityContext.roles().create(newRole);
        logger.info(MessageFormat.format("- Creating role ''{0}''.", role.getIdentifier()));
        statistic.addCreated(role);
      }
      else
      {
        boolean updated = false;
        // Display name and parent are checked separately; either change marks the role updated,
        // otherwise it is recorded as up to date.
        if(!Objects.equals(existingRoleOnServer.getDisplayNameTemplate(), roleDisplayNameTemplate))
        {
          existingRoleOnServer.setDisplayNameTemplate(roleDisplayNameTemplate);
          logger.info(MessageFormat.format("- Updating role ''{0}'': Set display name to ''{1}''.", role.getIdentifier(), roleDisplayNameTemplate));
          updated = true;
        }
        if(!existingRoleOnServer.getParent().equals(parentRoleOnServer))
        {
          ch.veltavan.ivy.security.IRole oldParentRoleOnServer = existingRoleOnServer.getParent();
          existingRoleOnServer.move(parentRoleOnServer);
          logger.info(MessageFormat.format("- Moving role ''{0}'': From parent role ''{1}'' to parent role ''{2}''.", role.getIdentifier(), oldParentRoleOnServer.getName(), parentRoleOnServer.getName()));
          updated = true;
        }
        if(updated)
        {
          statistic.addUpdated(role);
        }
        else
        {
          statistic.addUpToDate(role);
        }
      }
    }

   private void synchronizeRoleMembers(Collection<IRole> roles)
    {
      for (IRole role : roles)
      {
        synchronizeRoleMembers(role);
      }
    }
    
    private void synchronizeRoleMembers(IRole role)
    {
      ch.veltavan.ivy.security.IRole roleOnServer = findServerRole(role);
      // The |= makes both steps run; a short-circuit || would skip adding members once removal had
      // reported a change.
      boolean updated = removeNotConfiguredRoleMembers(role, roleOnServer);
      updated |= addConfiguredRoleMembers(role, roleOnServer);
      if(updated)
      {
        statistic.addUpdated(role);
        String roleMembers = toRoleNames(role.getRoleMembers());
        logger.info(MessageFormat.format("- Updating role ''{0}'': Set role members to ''{1}''.", role.getIdentifier(), roleMembers));
      }
    }

    private boolean removeNotConfiguredRoleMembers(IRole role, ch.veltavan.ivy.security.IRole roleOnServer)
    {
      boolean updated = false;
      // Server members are matched by name against configured identifiers; any server member not
      // in this list is removed.
      List<String> roleMemberIds = role.getRoleMembers().stream()
              .map(roleMember -> roleMember.getIdentifier())
              .collect(Collectors.toList());
      
      for(ch.veltavan.ivy.security.IRole roleMemberOnServer : roleOnServer.getRoleMembers())
      {
        if(!roleMemberIds.contains(roleMemberOnServer.getName()))
        {
          roleOnServer.removeRoleMember(roleMemberOnServer);
          updated = true;
        }
      }
      return updated;
    }
    
    private boolean addConfiguredRoleMembers(IRole role, ch.veltavan.ivy.security.IRole roleOnServer)
    {
      boolean updated = false;
      for(IRole roleMember : role.getRoleMembers())
      {
        // Expects the member role to exist on the server already, which the tree-first ordering
        // gives for members configured in the same tree.
        ch.veltavan.ivy.security.IRole roleMemberOnServer = findServerRole(roleMember);
        if(!roleOnServer.getRoleMembers().contains(roleMemberOnServer))
        {
          roleOnServer.addRoleMember(roleMemberOnServer);
          updated = true;
        }
      }
      return updated;
    }
    
    private void warningIfRoleMembersAreNotUpDoDate(IRole role)
    {
      if(!isRoleMembersUpToDate(role))
      {
        // Also removes the role from the up-to-date set, so logUpToDateRoles does not report it as
        // well.
        statistic.addNotUpToDate(role);
        logger.warning("- Role '" + role.getIdentifier() + "' is not up to date because of different role members but is not synchronized because role already existed on server.");
      }
    }
    
    private boolean isRoleMembersUpToDate(IRole role)
    {
      List<String> configRoleMembers = role.getRoleMembers().stream()
              .map(roleMember -> roleMember.getIdentifier())
              .collect(Collectors.toList());
      ch.veltavan.ivy.security.IRole roleOnServer = findServerRole(role);
      List<String> serverRoleMembers = roleOnServer.getRoleMembers().stream()
        .map(roleMember -> roleMember.getName())
        .collect(Collectors.toList());
      
      // Mutual containsAll compares as sets, ignoring order: config [A,B] against server [B,A] is
      // up to date, config [A] against server [A,B] is not.
      if (CollectionUtils.containsAll(configRoleMembers, serverRoleMembers) && CollectionUtils.containsAll(serverRoleMembers, configRoleMembers))
      {
        return true;
      }
      return false;
    }
    
    private void logUpToDateRoles()
    {
      for (IRole role : statistic.getUpToDateRoles())
      {
        logger.info(MessageFormat.format("- Role ''{0}'' is up to date.", role.getIdentifier()));
      }
    }
    
    private ch.veltavan.ivy.security.IRole findParentRoleOnServer(IRole role)
    {
      String parentRoleName = role.getParentRole().getIdentifier();
      // The configured parent "Everybody" maps to the server's top-level role instead of a lookup
      // by name.
      if(parentRoleName.equals("Everybody"))
      {
        return securityContext.roles().topLevel();
      }
      return securityContext.roles().find(parentRoleName);
    }
    
    private ch.veltavan.ivy.security.IRole findServerRole(IRole role)
    {
      return securityContext.roles().find(role.getIdentifier());
    }
    
    /**
     * @return a String joining the identifiers of all roles
     */
    private String toRoleNames(List<IRole> roles)
    {
      return StringUtil.join(roles, role -> role.getIdentifier());
    }
  }
}
