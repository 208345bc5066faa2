/*
 * Mirrors the administrators defined in configuration into the user store of the system context.
 * keepSynchronized registers synchronize as a callback for configuration changes. synchronize
 * loads both sides, deletes local users that are missing from the configuration, then creates or
 * updates each configured administrator. Users marked external are neither deleted nor
 * overwritten. In demo and embedded designer modes, an administrator named admin is added when
 * none is configured.
 */
package ch.veltavan.ivy.security.administrator;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;

/**
 * Synchronize Administrators between configuration and system database
 */
public class AdministratorSynchronizer
{

  private final static Logger LOGGER = Logger.getLogger(AdministratorSynchronizer.class);
  private final AdministratorService service;

  /**
   * Fallback administrator for those modes; only its username and password are used.
   */
  private final static Administrator DEMO_ADMIN = Administrator.create()
          .username("admin")
          .password("$2a$10$CKeISzUyLv0cVo3oTVzgb.Js9xQ1hyylZkZoDTsbX0iEhZLxqiUMy")
          .toAdministrator();

  public AdministratorSynchronizer(IConfiguration config, ISecurityContext systemAppSecurityContext)
  {
    service = new AdministratorService(config, (SecurityContext) systemAppSecurityContext);
  }

  public void keepSynchronized()
  {
    // Each configuration change reruns synchronize through Sudo.run. Binding alone starts no
    // synchronization.
    service.config().bind(() -> Sudo.run(this::synchronize));
  }

  public void synchronize()
  {
    // Locking on the class object serializes runs across all synchronizer instances, so two change
    // callbacks cannot delete and create the same users at once.
    synchronized (AdministratorSynchronizer.class)
    {
      var adminsFromSystemDb = service.db().all();
      var adminsFromConfiguration = fromConfig();

      var stillExistingAdmins = deleteNonExistingAdmins(adminsFromSystemDb, adminsFromConfiguration);
      for (var admin : adminsFromConfiguration)
      {
        // Matches usernames case-insensitively, so a configured "Admin" updates a stored "admin"
        // instead of creating a second user.
        var user = stillExistingAdmins.stream()
                .filter(u -> u.username().equalsIgnoreCase(admin.username()))
                .findAny().orElse(null);

        // An external user in the store keeps its data even when the configuration lists the same
        // name.
        if (user != null && isExternal(adminsFromSystemDb, user))
        {
          continue;
        }
        createOrUpdateAdminUser(admin, user);
      }
    }
  }

  private boolean isExternal(List<Administrator> adminsFromSystemDb, Administrator user)
  {
    return adminsFromSystemDb.stream()
            .filter(Administrator::external)
            .anyMatch(u -> u.username().equalsIgnoreCase(user.username()));
  }

  private List<Administrator> fromConfig()
  {
    var admins = service.config().all();
    // The demo administrator is added only if no configured name equals "admin" ignoring case, so
    // a configured "Admin" takes its place.
    if (EngineMode.isAnyOf(EngineMode.DEMO, EngineMode.DESIGNER_EMBEDDED)
            && !admins.stream().anyMatch(admin -> Strings.CI.equals(admin.username(), DEMO_ADMIN.username())))
    {
      admins.add(loadAndMergeMissingDemoAdmin());
    }
    return admins;
  }

  private Administrator loadAndMergeMissingDemoAdmin()
  {
    // The password always comes from DEMO_ADMIN. Email, full name and languages come from whatever
    // is configured under the admin key.
    var configuredDemoAdminProperties = service.config().load(DEMO_ADMIN.username());
    return Administrator.create()
            .username(DEMO_ADMIN.username())
            .password(DEMO_ADMIN.password())
            .email(configuredDemoAdminProperties.email())
            .fullName(configuredDemoAdminProperties.fullName())
            .language(configuredDemoAdminProperties.language())
            .formattingLanguage(configuredDemoAdminProperties.formattingLanguage())
            .toAdministrator();
  }

  private List<Administrator> deleteNonExistingAdmins(List<Administrator> adminsFromSystemDb, List<Administrator> adminsFromConfiguration)
  {
    var existingAdmins = new ArrayList<Administrator>();
    for (Administrator admin : adminsFromSystemDb)
    {
      // External users are kept whether or not the configuration lists them.
      if (admin.external())
      {
        existingAdmins.add(admin);        
        continue;
      }
      var adminExistInConfig = adminsFromConfiguration.stream().anyMatch(user -> user.username().equalsIgnoreCase(admin.username()));
      if (adminExistInConfig)
      {
        existingAdmins.add(admin);
        continue;
      }
      
      var name = admin.username();
      LOGGER.info("Delete administrator " + name);
      service.db().delete(name);
    }
    return existingAdmins;
  }

  private void createOrUpdateAdminUser(Administrator admin, Administrator user)
  {
    // When validate() fails, nothing is written. The log tells apart a new administrator, which is
    // not created, from an existing one, whose stored data stays unchanged.
    if (!admin.validate())
    {
      if (user == null)
      {
        LOGGER.warn("Administrator " + admin.username() + " not activated because password is not set.");
      }
      else
      {
        LOGGER.warn("Administrator " + admin.username() + " password not changed because its empty.");
      }
      return;
    }

    if (user == null)
    {
      LOGGER.info("Create new administrator " + admin.username());
      service.db().create(admin);
    }
    else
    {
      service.db().update(admin);
    }
  }

}
