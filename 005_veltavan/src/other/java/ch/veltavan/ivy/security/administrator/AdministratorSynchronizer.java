/*
 * Keeps system-database administrators in line with the configured ones: each change under the
 * Administrators configuration reruns synchronize under Sudo, and only the master node acts. A
 * pass deletes non-external system users whose name is not configured, then creates or updates
 * every configured admin, skipping names owned by external users. In demo mode a built-in admin is
 * added when no configured admin is named admin.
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
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.Strings;

public class AdministratorSynchronizer
{
  private static final Logger LOGGER = Logger.getLogger(AdministratorSynchronizer.class);
  private final AdministratorService service;
  private final BooleanSupplier isMasterNode;

  private static final Administrator DEMO_ADMIN =
          Administrator.create()
                  .username("admin")
                  .password("$2a$10$CKeISzUyLv0cVo3oTVzgb.Js9xQ1hyylZkZoDTsbX0iEhZLxqiUMy")
                  .toAdministrator();

  public AdministratorSynchronizer(IConfiguration config, ISecurityContext systemAppSecurityContext, BooleanSupplier isMasterNode)
  {
    service = new AdministratorService(config, (SecurityContext)systemAppSecurityContext);
    this.isMasterNode = isMasterNode;
  }

  public void keepSynchronized()
  {
    // Registration only; each configuration change later runs synchronize with elevated rights via
    // Sudo.run.
    service.config().bind(() -> Sudo.run(this::synchronize));
  }
  
  void synchronize()
  {
    // only the master node writes administrators to the system database
    if (!isMasterNode.getAsBoolean())
    {
      return;
    }
    
    // The class-wide lock serializes passes across all instances, so overlapping change events
    // cannot delete and create the same users at once.
    synchronized (AdministratorSynchronizer.class)
    {
      List<Administrator> adminsFromSystemDb = service.db().all();
      List<Administrator> adminsFromConfiguration = fromConfig();
      
      // Names match ignoring case throughout, e.g. configured "Admin" keeps system user "admin".
      List<Administrator> stillExistingAdmins = deleteNonExistingAdmins(adminsFromSystemDb, adminsFromConfiguration);
      
      for (Administrator admin : adminsFromConfiguration)
      {
        Administrator user = stillExistingAdmins.stream()
                .filter(u -> u.username().equalsIgnoreCase(admin.username()))
                .findAny().orElse(null);
        
        // A configured name that belongs to an external system user is left to the identity
        // provider.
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
            .anyMatch(u -> u.external() && u.username().equalsIgnoreCase(user.username()));
  }

  private List<Administrator> fromConfig()
  {
    List<Administrator> admins = service.config().all();
    // The demo admin's password always comes from DEMO_ADMIN; its other fields come from any
    // config entry under that name.
    if (EngineMode.is(EngineMode.DEMO) && admins.stream().noneMatch(admin -> Strings.CI.equals(admin.username(), DEMO_ADMIN.username())))
    {
      var admin = loadAndMergeMissingDemoAdmin();
      admins.add(admin);
    }
    return admins;
  }

  private Administrator loadAndMergeMissingDemoAdmin()
  {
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

  /**
   * External system users are always kept; others stay only if a configured admin has the same
   * name ignoring case, and the rest are deleted and logged.
   */
  private List<Administrator> deleteNonExistingAdmins(List<Administrator> adminsFromSystemDb, List<Administrator> adminsFromConfiguration)
  {
    ArrayList<Administrator> existingAdmins = new ArrayList<>();
    for (Administrator admin : adminsFromSystemDb)
    {
      if (admin.external())
      {
        existingAdmins.add(admin);
        continue;
      }
      
      boolean adminExistInConfig = adminsFromConfiguration.stream().anyMatch(user -> user.username().equalsIgnoreCase(admin.username()));
      if (adminExistInConfig)
      {
        existingAdmins.add(admin);
        continue; 
      }
      
      String name = admin.username();
      LOGGER.info("Delete administrator " + name);
      service.db().delete(name);      
    }
    return existingAdmins;
  }

  /**
   * Admins that fail validate are skipped with a warning worded by whether the user exists; valid
   * ones are created when unmatched, otherwise updated.
   */
  private void createOrUpdateAdminUser(Administrator admin, Administrator user)
  {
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
