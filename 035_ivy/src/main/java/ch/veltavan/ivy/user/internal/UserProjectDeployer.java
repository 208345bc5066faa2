/*
 * Deploys the users defined in a project's user configurations into its application's security
 * context when test-user deployment is enabled. deploy hands each process model version to a new
 * PmvDeployer. That deployer checks the deployment options and the engine mode, and then gathers
 * the users of all the project's configurations into one set. For each user it creates or updates
 * the security user, then syncs that user's roles and properties. The security context is kept in
 * a field that deployUser sets before the helpers read it. A ResourceDataModelException is
 * rethrown as IvyRuntimeException.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class UserProjectDeployer implements IProjectResourceDeployer
{
  private static final Logger LOGGER = Logger.getPackageLogger(UserProjectDeployer.class);

  @Inject
  private IUserConfigurationManager userManager;

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context)
  {
    // A fresh PmvDeployer per call keeps pmv and the fetched security context local to this
    // deployment instead of on the injected outer deployer.
    new PmvDeployer(pmv).deploy(context);
  }

  private class PmvDeployer
  {
    private final IProcessModelVersion pmv;
    /**
     * Null until deployUser runs; createOrUpdateUser and synchronizeUserRoles rely on it being set
     * first.
     */
    private ISecurityContext securityContext;

    public PmvDeployer(IProcessModelVersion pmv)
    {
      this.pmv = pmv;
    }

    public void deploy(DeploymentContext ctx)
    {
      // When disabled, nothing is read or logged.
      if (!shouldDeployTestUsers(ctx))
      {
        return;
      }

      ctx.logger().info("Deploying users ...");
      try
      {
        // Collecting into a Set means a user that equals another across configurations is deployed
        // once.
        var users = getUsers();

        deployUsers(users, ctx);

        // The choice pattern picks the text from the count: 0 gives "No users to deploy", 1 gives
        // "Successful deployed one user", 3 gives "Successful deployed 3 users". The count is the
        // set size, not how many users were created or changed.
        ctx.logger().info(MessageFormat.format(
                "{0,choice,0#No users to deploy|1#Successful deployed one user|1<Successful deployed {0,number,integer} users}.\r\n",
                users.size()));
      }
      catch (ResourceDataModelException ex)
      {
        throw new IvyRuntimeException("Failed to synchronize users with server", ex);
      }
    }

    private boolean shouldDeployTestUsers(DeploymentContext ctx)
    {
      DeploymentOptions.TestUser shouldDeployTestUsers = ctx.options().deployTestUsers();
      // AUTO deploys only in DEMO or DESIGNER_EMBEDDED mode, TRUE always deploys, and any other
      // value skips deployment.
      if(shouldDeployTestUsers == DeploymentOptions.TestUser.AUTO)
      {
        return EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED);
      }
      else if (shouldDeployTestUsers == DeploymentOptions.TestUser.TRUE)
      {
        return true;
      }
      else{
        return false;
      }
    }

    private Set<IUser> getUsers()
    {
      // flatMap merges the user lists of every configuration into one stream.
      return getUserConfigurations().stream()
              .flatMap(userConfiguration -> userConfiguration.getUsers().stream())
              .collect(Collectors.toSet());

    }

    private Set<IUserConfiguration> getUserConfigurations() throws ResourceDataModelException
    {
      // The project data model must be an IProjectUserConfigurationManager, or this fails.
      return userManager.getProjectDataModelFor(pmv.project()).getUserModels();
    }

    private void deployUsers(Set<IUser> users, DeploymentContext ctx)
    {
      for (var user : users)
      {
        deployUser(user, ctx);
      }
    }

    private void deployUser(IUser rdmUser, DeploymentContext ctx)
    {
      // Refetched for each user; later steps read the field.
      securityContext = pmv.getApplication().getSecurityContext();
      // The security user must exist before its roles and properties can be synced.
      var securityUser = createOrUpdateUser(rdmUser, ctx.logger());
      synchronizeUserRoles(rdmUser, securityUser);
      synchronizeUserProperties(rdmUser, securityUser);
    }

    private ch.veltavan.ivy.security.IUser createOrUpdateUser(IUser rdmUser, IDeploymentLogger logger)
    {
      // A null result means no user with this name exists yet, so one is created.
      var securityUser = securityContext.users().find(rdmUser.getUsername());
      if(securityUser == null)
      {
        securityUser = createUser(rdmUser, logger);
      }
      else
      {
        updateUser(rdmUser, securityUser, logger);
      }

      return securityUser;
    }

    private ch.veltavan.ivy.security.IUser createUser(IUser rdmUser, IDeploymentLogger logger)
    {
      logger.info(MessageFormat.format("- Create user ''{0}''", rdmUser.getUsername()));
      NewUser newUser = NewUser.create(rdmUser.getUsername())
              .fullName(rdmUser.getFullName())
              .clearTextPassword(rdmUser.getPassword())
              .mailAddress(rdmUser.getEmailAddress())
              .toNewUser();

      ch.veltavan.ivy.security.IUser securityUser;
      securityUser = securityContext.users().create(newUser);
      return securityUser;
    }

    private void updateUser(IUser rdmUser, ch.veltavan.ivy.security.IUser securityUser, IDeploymentLogger logger)
    {
      // Only the e-mail and full name set this flag; the password is reset on every update without
      // counting as a change, so it never triggers the log line on its own.
      boolean changed = false;

      // Set E-Mail-Address
      if (!Objects.equals(securityUser.getEMailAddress(), rdmUser.getEmailAddress()))
      {
        securityUser.setEMailAddress(rdmUser.getEmailAddress());
        changed = true;
      }

      // Set Full Name
      if (!Objects.equals(securityUser.getFullName(), rdmUser.getFullName()))
      {
        securityUser.setFullName(rdmUser.getFullName());
        changed = true;
      }

      // Update password
      ((User)securityUser).setClearTextPassword(rdmUser.getPassword());
      if(changed)
      {
        logger.info(MessageFormat.format("- Changed information of user ''{0}''",rdmUser.getUsername()));
      }
    }

    private void synchronizeUserRoles(IUser rdmUser, ch.veltavan.ivy.security.IUser securityUser)
    {
      // Starts as the configured role names; each name already held by the user is removed,
      // leaving only the roles to add. Example: configured {A, B} and user holds A and C, where C
      // has a parent: C is removed and B is added.
      var rolesToAdd = new ArrayList<String>();
      rolesToAdd.addAll(rdmUser.getRoles());
      // Synchronize roles
      List<IRole> secRoles = securityUser.getRoles();

      for (var secRole : secRoles)
      {
        if (rolesToAdd.contains(secRole.getName()))
        {
          rolesToAdd.remove(secRole.getName());
        }
        else
        {
          // The top level role (without parent) is never removed
          if(secRole.getParent() != null)
          {
            // Roles without a parent stay on the user even when they are not configured.
            securityUser.removeRole(secRole);
          }
        }
      }

      // Add roles that are not in the current set
      for (String roleName : rolesToAdd)
      {
        // A role that is not found is logged as a warning and skipped, so deployment continues.
        IRole searchRole = securityContext.roles().find(roleName);
        if (searchRole != null)
        {
          securityUser.addRole(searchRole);
        }
        else
        {
          LOGGER.warn("The role '" + roleName + "' of user '" + rdmUser.getUsername()
                  + "' does not exist. Please remove that role from the user or create it.");
        }
      }
    }

    private void synchronizeUserProperties(IUser rdmUser, ch.veltavan.ivy.security.IUser securityUser)
    {
      // Records property names already set from the configuration, so the second loop adds only
      // the new ones.
      var existingProps = new ArrayList<String>();
      List<String> secProps = securityUser.getAllPropertyNames();
      // Change existing properties
      for (String propName : secProps)
      {
        // Properties the configuration lacks are removed, so afterwards the user has exactly the
        // configured properties.
        if (rdmUser.hasAdditionalProperty(propName))
        {
          securityUser.setProperty(propName, rdmUser.getAdditionalProperty(propName).getValue());
          existingProps.add(propName);
        }
        else
        {
          securityUser.removeProperty(propName);
        }
      }

      // Add properties that are not in the current set
      for (var prop : rdmUser.getAdditionalProperties())
      {
        // Example: user has x and y, configuration has x and z: x is updated, y removed, and z
        // added here.
        if (!existingProps.contains(prop.getName()))
        {
          securityUser.setProperty(prop.getName(), prop.getValue());
        }
      }
    }
  }
}
