/*
 * Moves a cluster name from the origin's licence file in 'configuration' into the target
 * 'ivy.yaml' as 'Cluster.Name'. The checks run in sequence, and each failed one logs a skip and
 * returns: no licence, a non-enterprise licence, a blank 'server.cluster.name', or a name equal to
 * the configured default. Only a licence that passes all four checks leads to a write in the
 * target configuration.
 */
package ch.veltavan.ivy.configuration.internal.migration;

import ch.veltavan.licence.LicenceInstaller;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationEngines;
import ch.veltavan.ivy.migration.MigrationPath;
import ch.veltavan.ivy.migration.MigrationTask;
import ch.veltavan.licence.SignedLicence;

import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

public class MoveClusterNameFromLicenceToConfig implements MigrationTask
{

  @Override
  public String getDescription()
  {
    return "Configures the cluster name (found in the old enterprise license) in the 'ivy.yaml' configuration file.";
  }

  @Override
  public boolean canRun(MigrationPath migration)
  {
    // Applies only to upgrades that cross 9.3.0.
    return migration.upgradePassing("9.3.0");
  }

  @Override
  public int priority()
  {
    return 9999;
  }

  @Override
  public void run(MigrationEngines engines, MigrationClient client) throws Exception
  {
    Path origin = engines.getOrigin().getLocation();
    SignedLicence licence = LicenceInstaller.getLicenceFromFile(origin.resolve("configuration"));
    if (licence == null)
    {
      client.log().skip("No license found.");
      return;
    }

    if (!licence.getLicence().isEnterprise())
    {
      client.log().skip("License found but it is not an enterprise license.");
      return;
    }

    String clusterName = licence.getLicence().getParameter("server.cluster.name");
    if (StringUtils.isBlank(clusterName))
    {
      client.log().skip("Cluster Name not defined in license.");
      return;
    }

    String defaultClusterName = IConfiguration.instance().getMetadata("Cluster.Name").defaultValue();
    // Writing the default value would change nothing, so it is skipped.
    if (clusterName.equals(defaultClusterName))
    {
      client.log().skip("Cluster Name in license file is the default Cluster Name '"+defaultClusterName+"'.");
      return;
    }

    // The value goes into the target engine's 'ivy.yaml'; the origin stays unchanged.
    IConfiguration config = engines.getTarget().getIvyYaml();
    config.set("Cluster.Name", clusterName);
    client.log().info("Configure cluster name 'Cluster.Name'='"+clusterName+"' in 'ivy.yaml'");
  }

}
