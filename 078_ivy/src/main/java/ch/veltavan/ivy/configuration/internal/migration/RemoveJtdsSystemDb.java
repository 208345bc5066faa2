/*
 * Rewrites 'SystemDb.Url' in the target 'ivy.yaml' from a JTDS JDBC URL to the Microsoft SQL
 * Server driver form for upgrades that cross 9.2.0. An empty setting or a URL that does not start
 * with 'jdbc:jtds' is logged as skipped and left as it is.
 */
package ch.veltavan.ivy.configuration.internal.migration;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;

import java.net.URI;
import java.util.Optional;

public class RemoveJtdsSystemDb implements MigrationTask {

  @Override
  public String getDescription() {
    return "Migrate from unmaintained JTDS to the official MS SQL driver.";
  }

  @Override
  public boolean canRun(MigrationPath migration) {
    return migration.upgradePassing("9.2.0");
  }

  @Override
  public int priority() {
    return 9999;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception {
    IConfiguration ivyYaml = engines.getTarget().getIvyYaml();
    Optional<String> systemDbUrl = ivyYaml.get("SystemDb.Url");
    if (systemDbUrl.isEmpty()) {
      client.log().skip("'SystemDb.Url' is empty in 'ivy.yaml'.");
      return;
    }

    var url = systemDbUrl.get();
    if (!url.startsWith("jdbc:jtds")) {
      client.log().skip("JDBC Driver of System Database is not JTDS.");
      return;
    }

    var newUrl = toMsqlSqlUri(url);
    client.log().info("Set 'SystemDb.Url' from '"+ url + "' to '" + newUrl + "' in 'ivy.yaml'.");
    ivyYaml.set("SystemDb.Url", newUrl);
  }

  public static String toMsqlSqlUri(String jtdsUri)  {
    var jtds = URI.create(jtdsUri.replace(":jtds:sqlserver", ""));
    StringBuilder mssql = new StringBuilder("jdbc:sqlserver");
    mssql.append("://").append(jtds.getHost());
    // getPort returns -1 when the URL has no port, so the ':port' part is left out.
    if (jtds.getPort() != -1) {
      mssql.append(":").append(jtds.getPort());
    }
    // substring(1) drops the leading '/' of the path, which leaves the database name.
    mssql.append(";DatabaseName=").append(jtds.getPath().substring(1));
    return mssql.toString();
  }

}
