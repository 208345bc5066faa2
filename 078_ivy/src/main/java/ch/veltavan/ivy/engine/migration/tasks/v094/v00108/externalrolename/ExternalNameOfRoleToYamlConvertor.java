/*
 * Copies each role's external security name from the database into configuration, grouped by
 * security system. Execute runs one join query over roles and their security systems and collects
 * the non-empty external names into one map per security system name. It then issues one write per
 * system under SecuritySystems.<system>.Roles, with the role-to-external-name map as the value.
 */
package ch.veltavan.ivy.engine.migration.tasks.v094.v00108.externalrolename;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ExternalNameOfRoleToYamlConvertor implements MigrationTask {

  @Override
  public String name() {
    return "Exports external role names to ivy.yaml";
  }

  @Override
  public String description() {
    return "Reads <code>IWA_Role.ExternalSecurityName</code> and moves it to <code>ivy.yaml</code> in <code>SecuritySystems.[name].Role</code>";
  }

  @Override
  public int version() {
    return 108;
  }

  @Override
  public void run(MigrationContext ctx) {
    new Converter(ctx).execute();
  }

  private final class Converter {
    private final MigrationContext ctx;

    private Converter(MigrationContext ctx) {
      this.ctx = ctx;
    }

    private void execute() {
      var query =
              """
              SELECT ExternalSecurityName, IWA_Role.Name as RoleName, IWA_SecuritySystem.Name as SecuritySystemName
              FROM IWA_Role INNER JOIN IWA_SecuritySystem
              ON IWA_Role.SecuritySystemId = IWA_SecuritySystem.SecuritySystemId""";
      ctx.log().info(query);
      try (var stmt = ctx.db().createStatement()) {
        try (var result = stmt.executeQuery(query)) {
          // The outer key is the security system name and the inner map goes from role name to
          // external name; if a role name appears twice in the same system, the later row's value
          // replaces the earlier one.
          var rolesPerSecuritySystem = new HashMap<String, Map<String, String>>();

          while (result.next()) {
            var securitySystemName = result.getString("SecuritySystemName");
            var roleName = result.getString("RoleName");
            var externalName = result.getString("ExternalSecurityName");

            // Null or empty external names are skipped, so a system whose roles all lack one gets
            // no map and no write.
            if (StringUtils.isNotEmpty(externalName)) {
              rolesPerSecuritySystem.computeIfAbsent(securitySystemName, name -> new HashMap<>())
                      .put(roleName, externalName);
            }
          }
          for (var entry : rolesPerSecuritySystem.entrySet()) {

            var write = ConfigWriter.Write.create()
                    .key(ConfigKey.create("SecuritySystems").append(entry.getKey()).append("Roles"))
                    .value(entry.getValue());

            // Only writes where the key is not already set, so an existing value in the
            // configuration wins over the database values.
            ctx.configWriter().writeIfNotSet(write);
          }
        }
      } catch (SQLException ex) {
        // SQL failures are rethrown unchecked, which ends this task with the exception.
        throw new RuntimeException(ex);
      }
    }
  }
}
