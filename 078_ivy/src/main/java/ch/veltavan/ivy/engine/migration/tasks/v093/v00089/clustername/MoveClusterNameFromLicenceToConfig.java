/*
 * Carries the cluster name from the origin engine's enterprise licence into the target system
 * configuration. run reads the licence file from the origin configuration and writes Cluster.Name
 * only when three things hold: the licence is enterprise, it names a non-blank
 * server.cluster.name, and that name differs from the configuration's default. Each other case
 * logs a skip and changes nothing.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00089.clustername;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.licence.LicenceInstaller;
import ch.veltavan.licence.SignedLicence;

import org.apache.commons.lang3.StringUtils;

public class MoveClusterNameFromLicenceToConfig implements MigrationTask
{
  @Override
  public String name()
  {
    return "Configure cluster name in ivy.yaml";
  }

  @Override
  public String description()
  {
    return "Configures the cluster name (found in the old enterprise license) "
            + "in the <code>ivy.yaml<c/ode> configuration file.";
  }

  @Override
  public int version()
  {
    return 89;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    var origin = ctx.engines().origin().configuration();
    SignedLicence licenceFile = LicenceInstaller.getLicenceFromFile(origin);
    if (licenceFile == null)
    {
      ctx.log().skip("No license found.");
      return;
    }

    var licence = licenceFile.getLicence();
    boolean enterprise = licence.isEnterprise();
    boolean updated = false;
    if (enterprise)
    {
      String clusterName = licence.getParameter("server.cluster.name");

      if (StringUtils.isBlank(clusterName))
      {
        ctx.log().skip("Cluster Name not defined in license.");
        return;
      }
      String defaultClusterName = IConfiguration.instance().getMetadata("Cluster.Name").defaultValue();
      // A value equal to the default would change nothing, so it is not written.
      if (clusterName.equals(defaultClusterName))
      {
        ctx.log().skip("Cluster Name in license file is the default Cluster Name '"+defaultClusterName+"'.");
        return;
      }
      
      IConfiguration config = ctx.configWriter().systemConfig();
      config.set("Cluster.Name", clusterName);
      
      ctx.log().info("Configure cluster name 'Cluster.Name'='"+clusterName+"' in 'ivy.yaml'");
      updated = true;
    }
    
    // Every enterprise branch that does not write returns early, so updated is false here only for
    // a non-enterprise licence.
    if (!updated)
    {
      ctx.log().skip("License found but it is not an enterprise license.");
    }
  }
}
