/*
 * Moves the legacy user synchronization settings of each security system in ivy.yaml to keys under
 * UserSynch.OnSchedule. run builds a Context from the migration context and hands it to migrate.
 * migrate first collects the security system names from the source keys. For each name it reads
 * three legacy properties. A blank or absent value is logged and skipped; otherwise the value,
 * converted where needed, is written to the new key in the target.
 */
package ch.veltavan.ivy.engine.migration.tasks.v100.v00111.usersynch;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationLog;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ClusterUserSynchPropertiesMigrationTask implements MigrationTask {

  private static final String SECURITY_SYSTEM = "SecuritySystems";

  /**
   * Keeps the configuration that is read separate from the one that is written, so migrate can
   * also be called directly with two distinct configurations.
   */
  public record Context(IConfiguration sourceIvyYaml, IConfiguration targetIvyYaml, MigrationLog log) {}

  @Override
  public String name() {
    return "Rename user synchronization configuration properties in ivy.yaml";
  }

  @Override
  public String description() {
    return """
        Renames the following synchronization properties in <code>ivy.yaml</code>:           
        <code>SecuritySystem.[name].UpdateEnabled</code> to <code>SecuritySystem.[name].UserSynch.OnSchedule.Enabled</code>
        <code>SecuritySystem.[name].UpdateTime</code> to <code>SecuritySystem.[name].UserSynch.OnSchedule.Time</code>
        <code>SecuritySystem.[name].Import.OnDemand</code> to <code>SecuritySystem.[name].UserSynch.OnSchedule.ImportUsers</code>""";
  }

  @Override
  public int version() {
    return 111;
  }

  @Override
  public void run(MigrationContext ctx) {
    IConfiguration sourceIvyYaml = ctx.configWriter().systemConfig();
    // Source and target are the same system configuration, so the new keys are written into the
    // configuration the old ones are read from.
    IConfiguration targetIvyYaml = ctx.configWriter().systemConfig();
    var context = new Context(sourceIvyYaml, targetIvyYaml, ctx.log());
    migrate(context);
  }

  public static void migrate(Context ctx) {
    Set<String> securitySystemNames = securitySystemNames(ctx);
    ctx.log().info("Found the following security systems in ivy.yaml " + securitySystemNames);

    for (String securitySystemName : securitySystemNames) {
      var prefix = ConfigKey.create(SECURITY_SYSTEM).append(securitySystemName);

      var updateEnabledKey = prefix.append("UpdateEnabled");
      // An absent key becomes null, which isNotBlank rejects just like an empty or whitespace
      // value, so both cases take the skip branch.
      String updateEnabled = ctx.sourceIvyYaml.get(updateEnabledKey).orElse(null);
      if(StringUtils.isNotBlank(updateEnabled)) {
        // parseBoolean returns true only for "true", ignoring case; any other non-blank text, such
        // as "yes", becomes false.
        boolean value = Boolean.parseBoolean(updateEnabled);
        var key = prefix.append("UserSynch").append("OnSchedule").append("Enabled");
        ctx.log().info("Set '"+key+"' to '"+value+" in ivy.yaml");
        ctx.targetIvyYaml.set(key, value);
      }
      else {
        ctx.log().info("Skip: '"+updateEnabledKey+"' not set in ivy.yaml");
      }

      var updateTimeKey = prefix.append("UpdateTime");
      // The time string is copied as it is, without parsing or validation.
      String updateTime = ctx.sourceIvyYaml.get(updateTimeKey).orElse(null);
      if(StringUtils.isNotBlank(updateTime)) {
        var key = prefix.append("UserSynch").append("OnSchedule").append("Time");
        ctx.log().info("Set '"+key+"' to '"+updateTime+" in ivy.yaml");
        ctx.targetIvyYaml.set(key, updateTime);
      }
      else {
        ctx.log().info("Skip: '"+updateTimeKey+"' not set in ivy.yaml");
      }

      var importOnDemandKey = prefix.append("Import").append("OnDemand");
      String importOnDemand = ctx.sourceIvyYaml.get(importOnDemandKey).orElse(null);
      if(StringUtils.isNotBlank(importOnDemand)) {
        // importing on demand means users are not imported on schedule
        boolean value = !Boolean.parseBoolean(importOnDemand);
        // Inverted value: Import.OnDemand "true" yields ImportUsers false, and "false" yields
        // true.
        var key = prefix.append("UserSynch").append("OnSchedule").append("ImportUsers");
        ctx.log().info("Set '"+key+"' to '"+value+" in ivy.yaml");
        ctx.targetIvyYaml.set(key, value);
      }
      else {
        ctx.log().info("Skip: '"+importOnDemandKey+"' not set in ivy.yaml");
      }

    }
  }

  /**
   * Derives names from full keys. For example, "SecuritySystems.ldap.UpdateTime" loses its prefix
   * case-insensitively to give "ldap.UpdateTime", and is then cut at the first dot to give "ldap".
   */
  private static Set<String> securitySystemNames(Context ctx) {
    return ctx.sourceIvyYaml.getKeys(SECURITY_SYSTEM).stream()
            .map(key -> StringUtils.removeStartIgnoreCase(key, SECURITY_SYSTEM+"."))
            .map(key -> StringUtils.substringBefore(key,"."))
            .distinct()
            .collect(Collectors.toSet());
  }

}
