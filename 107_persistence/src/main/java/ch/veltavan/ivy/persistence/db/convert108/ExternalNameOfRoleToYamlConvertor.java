/*
 * Reads each role's ExternalSecurityName with its role name and security system name through an
 * inner join, so roles without a matching security system are dropped. Non-empty external names
 * are grouped into one map per security system, keyed by role name. Each map is then passed to the
 * config writer's writeIfNotSet under a key built from the system name.
 */
package ch.veltavan.ivy.persistence.db.convert108;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This job exports role config of roles by writing them to the ivy.yaml config of the engine
 *
 * This configuration was set using the field 'IWA_Role.ExternalSecurityName' and is now transformed into ivy.yaml.
 */
public class ExternalNameOfRoleToYamlConvertor extends DatabaseMigration {

  public ExternalNameOfRoleToYamlConvertor() {
    super("Exports external role names to ivy.yaml");
  }

  @Override
  public int version() {
    return 108;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    new Converter(ctx).execute();
  }

  /**
   * Table names shared by the join query.
   */
  private interface Table {
    String ROLE = "IWA_Role";
    String SECURITY_SYSTEM = "IWA_SecuritySystem";
  }

  private final class Converter {

    private final DatabaseMigrationContext ctx;

    private Converter(DatabaseMigrationContext ctx) {
      this.ctx = ctx;
    }

    private void execute() throws SQLException {
      String query =
              "SELECT ExternalSecurityName, "
              + Table.ROLE + ".Name as RoleName, "
              + Table.SECURITY_SYSTEM + ".Name as SecuritySystemName FROM "
              + Table.ROLE + " INNER JOIN " + Table.SECURITY_SYSTEM + "\n"
              + "ON " + Table.ROLE + ".SecuritySystemId=" + Table.SECURITY_SYSTEM + ".SecuritySystemId";
      ctx.log().info(query);
      try (Statement stmt = ctx.createStatement()) {
        try (ResultSet result = stmt.executeQuery(query)) {
          // For example, role "Boss" with external name "grp-boss" in system "default" produces
          // {"default": {"Boss": "grp-boss"}}.
          HashMap<String, Map<String, String>> rolesPerSecuritySystem = new HashMap<>();
          while (result.next()) {
            String securitySystemName = result.getString("SecuritySystemName");
            String roleName = result.getString("RoleName");
            String externalName = result.getString("ExternalSecurityName");
            // Null and empty names are skipped, but whitespace-only names are kept. If one system
            // returns the same role name twice, the later row overwrites the earlier one.
            if (StringUtils.isNotEmpty(externalName)) {
              rolesPerSecuritySystem.computeIfAbsent(securitySystemName, k -> new HashMap<>()).put(roleName, externalName);
            }
          }
          for(Map.Entry<String, Map<String, String>> entry : rolesPerSecuritySystem.entrySet()) {
            // For a system named "default", the key is SecuritySystems.'default'.Roles. Systems
            // with no external role names never appear in the map, so nothing is written for them.
            String key = "SecuritySystems.'" + entry.getKey() + "'.Roles";
            ctx.configWriter().writeIfNotSet(key, entry.getValue());
          }
        }
      }
    }
  }
}
