/*
 * Copies system administrators from the database into the legacy config writer. It first finds the
 * application named "system", then that application's "SystemAdministrator" role. It then checks
 * each user of that application for the role. Each user who has it is written under an
 * Administrators key. Each lookup returns Integer.MIN_VALUE when nothing matches, and execute
 * stops with a log message at the first missing step.
 */
package ch.veltavan.ivy.persistence.db.convert.admins;

import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AdministratorToYamlConverterJob extends DatabaseMigration
{
  public AdministratorToYamlConverterJob()
  {
    super("Export administrators to ivy.yaml");
  }

  @Override
  public int version()
  {
    return 64;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    Converter converter = new Converter(ctx, ctx.legacyConfigWriter());
    converter.execute();
  }

  /**
   * Does the same work as run, but callers outside the migration flow see only SQLException.
   */
  public static void convert(DatabaseMigrationContext ctx)
          throws SQLException
  {
    Converter converter = new Converter(ctx, ctx.legacyConfigWriter());
    converter.execute();
  }

  private static class Converter
  {
    private final DatabaseMigrationContext ctx;
    private final IConfigWriter configWriter;

    private Converter(DatabaseMigrationContext ctx, IConfigWriter configWriter)
    {
      this.ctx = ctx;
      this.configWriter = configWriter;
    }

    private void execute()
            throws SQLException
    {
      long systemApplicationId = getSystemApplicationId();
      ctx.log().info("System Application ID " + systemApplicationId);
      // Integer.MIN_VALUE is the not-found sentinel set by getSystemApplicationId, so no role or
      // user queries run.
      if (systemApplicationId == Integer.MIN_VALUE)
      {
        ctx.log().info("Administrators not migrated to ivy.yaml because system application not found.");
        return;
      }
      long systemAdministratorRoleId = getSystemAdministratorRoleId(systemApplicationId);
      ctx.log().info("System Application Role ID " + systemAdministratorRoleId);
      if (systemAdministratorRoleId == Integer.MIN_VALUE)
      {
        ctx.log().info("Administrators not migrated to ivy.yaml because system administrator role not found.");
        return;
      }
      exportSystemAdministratorUsers(systemApplicationId, systemAdministratorRoleId);
    }

    private long getSystemApplicationId()
            throws SQLException
    {
      // Names are matched case-insensitively in Java, and the first "system" row wins because of
      // the break.
      long applicationId = Integer.MIN_VALUE;
      try (Statement stmt = ctx.createStatement())
      {
        try (ResultSet result = stmt.executeQuery("SELECT Name, ApplicationId FROM IWA_Application"))
        {
          while (result.next())
          {
            String appName = result.getString(1);
            if ("system".equalsIgnoreCase(appName))
            {
              applicationId = result.getLong(2);
              break;
            }
          }
        }
      }
      return applicationId;
    }

    private long getSystemAdministratorRoleId(long systemAppId)
            throws SQLException
    {
      // The sentinel stays in place when the application has no role named "SystemAdministrator"
      // in any letter case.
      long roleId = Integer.MIN_VALUE;
      try (Statement stmt = ctx.createStatement())
      {
        try (ResultSet result = stmt.executeQuery("SELECT Name, RoleId FROM IWA_Role WHERE ApplicationId="
                + systemAppId))
        {
          while (result.next())
          {
            String roleName = result.getString(1);
            if ("SystemAdministrator".equalsIgnoreCase(roleName))
            {
              roleId = result.getLong(2);
              break;
            }
          }
        }
      }
      return roleId;
    }

    private void exportSystemAdministratorUsers(long systemAppId, long systemAdministratorRoleId)
            throws SQLException
    {
      try (Statement stmt = ctx.createStatement())
      {
        // For each user row, userHasSystemAdministratorRole opens and closes its own statement
        // while this result set stays open.
        try (ResultSet result = stmt.executeQuery("SELECT Name, UserPassword, EMailAddress, FullName, UserId FROM IWA_User"
                + " WHERE applicationId=" + systemAppId))
        {
          while (result.next())
          {
            // Column 5 is UserId in the select list above. The whole row is then passed to
            // writeToYaml, which reads the other columns by name.
            long userId = result.getLong(5);
            if (userHasSystemAdministratorRole(userId, systemAdministratorRoleId))
            {
              writeToYaml(result);
            }
          }
        }
      }
    }

    private boolean userHasSystemAdministratorRole(long userId, long systemAdministratorRoleId)
            throws SQLException
    {
      try (Statement stmt = ctx.createStatement())
      {
        // Every role of the user is scanned, and the first RoleId equal to the administrator role
        // returns true. A user with no role rows gives false.
        try (ResultSet result = stmt.executeQuery("SELECT RoleId, UserId FROM IWA_UserRole WHERE UserId=" + userId))
        {
          while (result.next())
          {
            long roleId = result.getLong(1);
            if (systemAdministratorRoleId == roleId)
            {
              return true;
            }
          }
        }
      }
      return false;
    }

    private void writeToYaml(ResultSet result) throws SQLException
    {
      String username = result.getString("Name");
      String password = result.getString("UserPassword");
      String email = result.getString("EMailAddress");
      String fullName = result.getString("FullName");

      // For username admin, the three keys become Administrators.'admin'.Password,
      // Administrators.'admin'.Email and Administrators.'admin'.FullName.
      String adminKey = "Administrators." + "'" + username + "'.";

      // The password is passed exactly as it is stored in UserPassword, with no change made here.
      configWriter.writeIfNotSet(adminKey + "Password", password);
      configWriter.writeIfNotSet(adminKey + "Email", email);
      configWriter.writeIfNotSet(adminKey + "FullName", fullName);
    }
  }
}
