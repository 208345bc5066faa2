/*
 * Copies the users in a project's config/users.xml into the security context when test-user
 * deployment applies. Each deploy call builds a PmvDeployer around the context. That deployer
 * checks the option, loads the users, and for each user creates or updates the account, then syncs
 * roles, then properties, then the test-user mark. Any exception is wrapped in a RuntimeException
 * that stops the run, and users already processed keep their changes.
 */
package ch.veltavan.ivy.user.deploy.impl;

import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.user.internal.ProjectUsersSerializer;
import ch.veltavan.ivy.user.internal.model.AdditionalProperty;
import ch.veltavan.ivy.user.internal.model.User;
import ch.veltavan.util.io.resource.FileResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

/**
 * Deploys the users.xml file from a project.
 */
public class UserProjectDeployer implements ProjectDeployer {

  @Override
  public int priority() {
    return 3_000;
  }

  @Override
  public void deploy(ProjectDeployerContext ctx) {
    new PmvDeployer(ctx).execute();
  }

  private static class PmvDeployer {

    private final ProjectDeployerContext ctx;

    public PmvDeployer(ProjectDeployerContext ctx) {
      this.ctx = ctx;
    }

    public void execute() {
      if (!shouldDeployTestUsers()) {
        return;
      }

      ctx.log().info("Deploying users ...");
      try {
        for (User rdmUser : getUsers()) {
          deployUser(rdmUser);
        }
        ctx.log().info("Successfully deployed users");
      } catch (Exception ex) {
        throw new RuntimeException("Failed to deploy users", ex);
      }
    }

    private boolean shouldDeployTestUsers() {
      DeploymentOptions.TestUser shouldDeploy = ctx.options().deployTestUsers();
      // AUTO deploys only on a DEMO or DESIGNER_EMBEDDED engine whose security context is not
      // managed; TRUE always deploys, and any other value skips.
      if (shouldDeploy == DeploymentOptions.TestUser.AUTO) {
        if (isDevEngine() && !ctx.securityContext().managed()) {
          return true;
        }
        return false;
      }
      if (shouldDeploy == DeploymentOptions.TestUser.TRUE) {
        return true;
      }
      return false;
    }

    private List<User> getUsers() throws IOException, JAXBException {
      FileResource file = ctx.projectRoot().file("config/users.xml");
      if (!file.exists()) {
        // A missing file yields no users, yet success is still logged.
        return List.of();
      }
      try (InputStream in = file.read().inputStream()) {
        return new ProjectUsersSerializer().load(in).getUsers();
      }
    }

    private void deployUser(User rdmUser) {
      IUser securityUser = createOrUpdateUser(rdmUser);
      synchRoles(rdmUser, securityUser);
      synchProperties(rdmUser, securityUser);
      // The mark comes after synchProperties because that step removes every property absent from
      // the file, including an earlier ivyTestUser mark, which is then set again here.
      markTestUser(rdmUser, securityUser);
    }

    private void markTestUser(User rdmUser, IUser securityUser) {
      // Marks the user only on a dev engine and only if not already marked, when the password is
      // blank or equals the username, for example user "anna" with password "anna".
      if (isDevEngine()
              && securityUser.getProperty("ivyTestUser") == null
              && (isEmptyPassword(rdmUser) || rdmUser.getUsername().equals(rdmUser.getPassword()))) {
        securityUser.setProperty("ivyTestUser", "true");
      }
    }

    private boolean isDevEngine() {
      return EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED);
    }

    private IUser createOrUpdateUser(User rdmUser) {
      IUser user = ctx.securityContext().users().find(rdmUser.getUsername());
      if (user != null) {
        updateUser(rdmUser, user);
        return user;
      }
      return createUser(rdmUser);
    }

    private IUser createUser(User rdmUser) {
      ctx.log().info("- Create user "+rdmUser.getUsername());
      NewUser newUser = NewUser.create(rdmUser.getUsername())
        .fullName(rdmUser.getFullName())
        .clearTextPassword(rdmPassword(rdmUser))
        .mailAddress(rdmUser.getEmailAddress())
        .toNewUser();
      return ctx.securityContext().users().create(newUser);
    }

    private void updateUser(User rdmUser, IUser securityUser) {
      boolean changed = false;
      if (!Objects.equals(securityUser.getEMailAddress(), rdmUser.getEmailAddress())) {
        securityUser.setEMailAddress(rdmUser.getEmailAddress());
        changed = true;
      }
      if (!Objects.equals(securityUser.getFullName(), rdmUser.getFullName())) {
        securityUser.setFullName(rdmUser.getFullName());
        changed = true;
      }
      ((ch.veltavan.ivy.security.internal.user.User)securityUser).setClearTextPassword(rdmPassword(rdmUser));
      if (changed) {
        ctx.log().info("- Update user "+rdmUser.getUsername());
      }
    }

    private String rdmPassword(User rdmUser) {
      // On dev engines a blank password becomes the username, so "bob" with an empty password gets
      // "bob"; elsewhere the value passes unchanged, null included.
      if (isDevEngine() && isEmptyPassword(rdmUser)) {
        return rdmUser.getUsername();
      }
      return rdmUser.getPassword();
    }

    private boolean isEmptyPassword(User rdmUser) {
      return rdmUser.getPassword() == null || rdmUser.getPassword().isBlank();
    }

    private void synchRoles(User rdmUser, IUser securityUser) {
      // Working on a copy keeps rdmUser's role list untouched; roles are matched by name, and each
      // match removes one occurrence from the pending list.
      ArrayList<String> rolesToAdd = new ArrayList<>(rdmUser.getRoles());
      for (IRole secRole : securityUser.getRoles()) {
        if (rolesToAdd.contains(secRole.getName())) {
          rolesToAdd.remove(secRole.getName());
        }
        else {
          // the top level role has no parent and is never removed
          if (secRole.getParent() != null) {
            securityUser.removeRole(secRole);
          }
        }
      }
      for (String roleName : rolesToAdd) {
        IRole searchRole = ctx.securityContext().roles().find(roleName);
        if (searchRole != null) {
          securityUser.addRole(searchRole);
        }
        else {
          // An unknown role only produces a warning, and the rest of the deployment continues.
          ctx.log().warning("The role '" + roleName +
                            "' of user '" + rdmUser.getUsername() +
                            "' does not exist. Please remove that role from the user or create it.");
        }
      }
    }

    private void synchProperties(User rdmUser, IUser securityUser) {
      ArrayList<String> existingProps = new ArrayList<>();
      // Existing properties listed in the file take the file's value, and all others are removed.
      // If the file repeats a name, findAny picks one of the values.
      for (String propertyName : securityUser.getAllPropertyNames()) {
        if (rdmUser.getAdditionalProperties().stream().anyMatch(p -> p.getName().equals(propertyName))) {
          securityUser.setProperty(propertyName, rdmUser.getAdditionalProperties().stream().filter(p -> p.getName().equals(propertyName)).findAny().orElseThrow().getValue());
          existingProps.add(propertyName);
        }
        else {
          securityUser.removeProperty(propertyName);
        }
      }
      // Only names not handled above are added; when such a name repeats in the file, the last
      // value set wins.
      for (AdditionalProperty property : rdmUser.getAdditionalProperties()) {
        if (!existingProps.contains(property.getName())) {
          securityUser.setProperty(property.getName(), property.getValue());
        }
      }
    }

  }
}
