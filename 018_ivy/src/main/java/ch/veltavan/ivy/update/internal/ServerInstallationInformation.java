/*
 * Builds the server variant of the installation report, posted to the server resource of the
 * update service. Besides the shared platform, memory, network and JVM entries, it adds engine
 * statistics from the workflow, cluster, security and application managers, licence parameters
 * from SystemLicence, and system database details. Those values come from base-class getters
 * backed by injected services, so injection must be complete before getInstallationInformation
 * runs.
 */
package ch.veltavan.ivy.update.internal;

import ch.veltavan.licence.SystemLicence;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

@Singleton
public class ServerInstallationInformation extends InstallationInformation
{
  @Override
  public String getUpdateServiceUrl()
  {
    return (getBaseUpdateServiceUrl() + "server.ivp");
  }

  @Override
  public Map<String, String> getInstallationInformation()
  {
    // The groups write disjoint key prefixes (Server, Licence, OperatingSystem, SystemDatabase,
    // Memory, Network, Java), so the order of the add calls does not affect the map.
    Map<String, String> information = new HashMap<>();
    addServerInfo(information);
    addLicenceInfo(information);
    addPlatformInfo(information);
    addSystemDatabaseInfo(information);
    addMemoryInfo(information);
    addNetworkInfo(information);
    addJvmInfo(information);
    return information;
  }

  private void addServerInfo(Map<String, String> information)
  {
    information.put("ServerVersion", getVersion());
    // Uptime in milliseconds from the runtime MX bean.
    information.put("ServerUpTime", getUpTime());
    information.put("ServerClusterNodesConfigured", getConfiguredClusterNodes());
    information.put("ServerClusterNodesRunning", getRunningClusterNodes());
    information.put("ServerUsers", getUsers());
    information.put("ServerLicensedUsers", getLicensedUsers());
    information.put("ServerApplications", getApplications());
    information.put("ServerProcessModels", getProcessModels());
    information.put("ServerProcessModelVersions", getProcessModelVersions());
    information.put("ServerProcessModelVersionsDeleted", getProcessModelVersionsDeleted());
    information.put("ServerRunningCases", getRunningCases());
    information.put("ServerRunningTasks", getRunningTasks());
  }

  private void addLicenceInfo(Map<String, String> information)
  {
    // Licence parameters are sent as SystemLicence returns them, without hashing.
    information.put("LicenceNumber", SystemLicence.getParam("licence.number"));
    information.put("LicenceeOrganisation", SystemLicence.getParam("licencee.organisation"));
    information.put("LicenceeIndividual", SystemLicence.getParam("licencee.individual"));
  }

  private void addSystemDatabaseInfo(Map<String, String> information)
  {
    // These getters go through the cast in InstallationInformation.getSystemDatabase.
    information.put("SystemDatabaseProductName", getSystemDatabaseProductName());
    information.put("SystemDatabaseProductVersion", getSystemDatabaseProductVersion());
    information.put("SystemDatabaseDriver", getSystemDatabaseDriver());
    information.put("SystemDatabaseId", getSystemDatabaseId());
  }
}
