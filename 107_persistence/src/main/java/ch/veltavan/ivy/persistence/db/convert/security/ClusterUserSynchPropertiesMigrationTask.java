/*
 * Renames the user synchronization settings of each security system in the system ivy.yaml. run
 * takes the system configuration from the migration context's config writer, wraps it with the
 * logger in a Context, and hands it to migrate. migrate first collects the security system names
 * found under SecuritySystems. For each name it then reads three old keys from the source
 * configuration and writes their values under UserSynch.OnSchedule in the target configuration. A
 * missing or blank old key is only logged and leaves that setting untouched in the target.
 */
package ch.veltavan.ivy.persistence.db.convert.security;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobLogger;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * convert from
 * <pre>
 * SecuritySystems:
 *  {{name}}:
 *    UpdateEnabled: true
 *    UpdateTime: 00:00
 *    Import: 
 *      OnDemand: true
 * </pre>
 * to
 * <pre>
 * SecuritySystems:
 * {{name}}:
 *   UserSynch:
 *     OnSchedule:
 *       Enabled: true
 *       Time: 00:00
 *       ImportUsers: false
 * </pre>
 *
 */
public class ClusterUserSynchPropertiesMigrationTask extends DatabaseMigration {

  /**
   * Separates the configuration that is read from the one that is written, so migrate can be
   * driven with any pair of configurations and a logger, without a database migration context.
   */
  public static record Context(IConfiguration sourceIvyYaml, IConfiguration targetIvyYaml, JobLogger log) {}

  public ClusterUserSynchPropertiesMigrationTask() {
    super("Rename user synchronization configuration properties in ivy.yaml");
  }
  
  @Override
  public int version() {
    return 111;
  }
  
  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    var configWriter = ctx.configWriter();
    IConfiguration sourceIvyYaml = configWriter.getSystemConfig();
    IConfiguration targetIvyYaml = configWriter.getSystemConfig();

    var context = new Context(sourceIvyYaml, targetIvyYaml, ctx.log());
    migrate(context);
  }

  public static void migrate(Context ctx) {

    var securitySystemNames = securitySystemNames(ctx);
    ctx.log().info("Found the following security systems in ivy.yaml " + securitySystemNames);

    for (var securitySystemName : securitySystemNames) {
      var SecuritySystem = ConfigKey.create("SecuritySystems").append(securitySystemName);
      var UpdateEnabledKey = SecuritySystem.append("UpdateEnabled");
      String UpdateEnabled = ctx.sourceIvyYaml.get(UpdateEnabledKey).orElse(null);
      if (StringUtils.isNotBlank(UpdateEnabled)) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
        // non-blank text such as "yes" is written as false.
        boolean enabled = Boolean.parseBoolean(UpdateEnabled);

        var newKey = SecuritySystem.append("UserSynch").append("OnSchedule").append("Enabled");
        ctx.log().info("Set '" + newKey + "' to '" + enabled + " in ivy.yaml");
        ctx.targetIvyYaml.set(newKey, enabled);
      } else {
        ctx.log().info("Skip: '" + UpdateEnabledKey + "' not set in ivy.yaml");
      }

      var UpdateTimeKey = SecuritySystem.append("UpdateTime");
      String UpdateTime = ctx.sourceIvyYaml.get(UpdateTimeKey).orElse(null);
      if (StringUtils.isNotBlank(UpdateTime)) {
        var newKey = SecuritySystem.append("UserSynch").append("OnSchedule").append("Time");
        ctx.log().info("Set '" + newKey + "' to '" + UpdateTime + " in ivy.yaml");
        // The time is copied as the original string, without parsing or validation.
        ctx.targetIvyYaml.set(newKey, UpdateTime);
      } else {
        ctx.log().info("Skip: '" + UpdateTimeKey + "' not set in ivy.yaml");
      }

      var importOnDemandKey = SecuritySystem.append("Import").append("OnDemand");
      String importOnDemand = ctx.sourceIvyYaml.get(importOnDemandKey).orElse(null);
      if (StringUtils.isNotBlank(importOnDemand)) {
        // The meaning is inverted, as in the class comment: OnDemand "true" becomes ImportUsers
        // false, and any other non-blank value becomes true.
        boolean enabled = !Boolean.parseBoolean(importOnDemand);

        var newKey = SecuritySystem.append("UserSynch").append("OnSchedule").append("ImportUsers");
        ctx.log().info("Set '" + newKey + "' to '" + enabled + " in ivy.yaml");
        ctx.targetIvyYaml.set(newKey, enabled);
      } else {
        ctx.log().info("Skip: '" + importOnDemandKey + "' not set in ivy.yaml");
      }
    }
  }

  private final static String SECURITY_SYSTEM = "SecuritySystems";

  /**
   * Strips the "SecuritySystems." prefix, ignoring case, and keeps the text before the next dot,
   * so "SecuritySystems.corp.UpdateTime" and "SecuritySystems.corp.Import.OnDemand" both reduce to
   * the single name "corp".
   */
  private static Set<String> securitySystemNames(Context ctx) {
    var keysToSecuritySystem = ctx.sourceIvyYaml.getKeys(SECURITY_SYSTEM);
    return keysToSecuritySystem.stream()
      .map(key -> StringUtils.removeStartIgnoreCase(key, SECURITY_SYSTEM + "."))
      .map(key -> StringUtils.substringBefore(key, "."))
      .distinct()
      .collect(Collectors.toSet());
  }
}
