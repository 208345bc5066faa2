/*
 * Gathers facts about the running installation as string key/value pairs for the update service,
 * and sends network identifiers only as salted SHA-256 hex digests. Subclasses choose which groups
 * to report by calling the protected add*Info helpers on a fresh map, and each helper reads system
 * properties, JMX beans or the injected managers. The nested Provider picks the server or designer
 * subclass from EngineMode, so callers inject only the abstract type. The manager- and
 * database-backed getters rely on the injected fields being set first. Failed lookups in the
 * system-property and network helpers yield "?" or "n.a." instead of throwing.
 */
package ch.veltavan.ivy.update.internal;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.NetworkUtil;

import com.google.inject.ProvidedBy;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.codec.binary.Hex;

@ProvidedBy(InstallationInformation.Provider.class)
public abstract class InstallationInformation
{
  /**
   * Placeholder returned when a network lookup fails or leaves nothing to hash.
   */
  private static final String NOT_AVAILABLE = "n.a.";
  /**
   * Fed into the digest before each input, so the hashes differ from a plain SHA-256 of the same
   * address; encoded with the platform default charset.
   */
  private static final byte[] SALT = "Ivy Installation Information".getBytes();

  @Inject
  private ISystemDatabasePersistencyService systemDatabase;
  @Inject
  private IApplicationConfigurationManager appConfigManager;
  @Inject
  private IApplicationRepository apps;
  @Inject
  private IWorkflowManager workflowManager;
  @Inject
  private IClusterManager clusterManager;
  @Inject
  private ISecurityManager securityManager;

  /**
   * Full endpoint the form is POSTed to; subclasses append their own resource name to
   * getBaseUpdateServiceUrl().
   */
  public abstract String getUpdateServiceUrl();
  /**
   * Keys become form field names in UpdateChecker.formData, where each value is URL-encoded one by
   * one, so every entry needs a non-null value.
   */
  public abstract Map<String, String> getInstallationInformation();

  /**
   * The trailing slash lets subclasses append a resource name directly.
   */
  protected String getBaseUpdateServiceUrl()
  {
    return "https://update.vendor.example/ivy/pro/UpdateService/UpdateService/UPDATE_SERVICE_ID/";
  }

  protected void addMemoryInfo(Map<String, String> information)
  {
    // MemoryUsage.getMax() returns -1 when no maximum is defined, so either value can be "-1".
    information.put("MemoryMaxHeap", getMaxHeap());
    information.put("MemoryMaxNonHeap", getMaxNonHeap());
  }

  protected void addNetworkInfo(Map<String, String> information)
  {
    // The host name goes out as plain text, while the IP and hardware addresses below are sent
    // only as digests.
    information.put("NetworkHostName", getHostName());
    information.put("NetworkIpAddress", getIpAddress());
    information.put("NetworkHardwareAddress", getHardwareAddress());
  }

  protected void addPlatformInfo(Map<String, String> information)
  {
    information.put("OperatingSystemName", getSystemProperty("os.name"));
    information.put("OperatingSystemArchitecture", getSystemProperty("os.arch"));
    information.put("OperatingSystemVersion", getSystemProperty("os.version"));
    information.put("OperatingSystemAvailableProcessors", getAvailableProcessors());
  }

  protected void addJvmInfo(Map<String, String> information)
  {
    information.put("JavaVersion", getSystemProperty("java.version"));
    information.put("JavaVendor", getSystemProperty("java.vendor"));
    information.put("JavaVirtualMachineVersion", getSystemProperty("java.vm.version"));
    information.put("JavaVirtualMachineVendor", getSystemProperty("java.vm.vendor"));
    information.put("JavaVirtualMachineName", getSystemProperty("java.vm.name"));
  }

  private String getSystemProperty(String propertyName)
  {
    String property = System.getProperty(propertyName);
    // A missing property becomes "?", distinct from the "n.a." used by the network lookups.
    return property != null ? property : "?";
  }

  protected String getVersion()
  {
    return Advisor.instance().getVersion().getVersionString(3, 1);
  }

  protected String getUpTime()
  {
    // JVM uptime in milliseconds.
    return String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime());
  }

  protected String getMaxNonHeap()
  {
    return String.valueOf(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getMax());
  }

  protected String getMaxHeap()
  {
    return String.valueOf(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax());
  }

  protected String getRunningTasks()
  {
    return String.valueOf(workflowManager.countRunningTasks());
  }

  protected String getRunningCases()
  {
    return String.valueOf(workflowManager.countRunningCases());
  }

  protected String getProcessModelVersionsDeleted()
  {
    // Counts only versions in ReleaseState.DELETED, whereas getProcessModelVersions applies no
    // state filter.
    return String.valueOf(this.appConfigManager.countProcessModelVersionInReleaseState(ReleaseState.DELETED));
  }

  protected String getProcessModelVersions()
  {
    return String.valueOf(this.appConfigManager.countProcessModelVersions());
  }

  protected String getProcessModels()
  {
    return String.valueOf(this.appConfigManager.countProcessModels());
  }

  protected String getApplications()
  {
    return String.valueOf(this.apps.count());
  }
  
  protected String getLicensedUsers()
  {
    return String.valueOf(securityManager.countLicensedUsers());
  }

  protected String getUsers()
  {
    return String.valueOf(securityManager.countUsers());
  }

  protected String getRunningClusterNodes()
  {
    return String.valueOf(clusterManager.getNumberOfRunningClusterNodes());
  }

  protected String getConfiguredClusterNodes()
  {
    // Configured nodes are counted from the list size, while running nodes come from a dedicated
    // manager call.
    return String.valueOf(clusterManager.getClusterNodes().size());
  }

  protected String getHostName()
  {
    try
    {
      return NetworkUtil.getLocalHostName();
    }
    catch (UnknownHostException ex)
    {
      return NOT_AVAILABLE;
    }
  }

  protected String getIpAddress()
  {
    try
    {
      // Only the first address the utility yields is used; when none remains after link-local and
      // localhost addresses are excluded, "n.a." is returned.
      Iterator i = NetworkUtil.getInetAddressNonLinklocalAndNonLocalhost().iterator();
      if(!i.hasNext())
      {
        return NOT_AVAILABLE;
      }
      InetAddress address = (InetAddress)i.next();
      return hashAndFormatAsHex(address.getHostAddress());
    }
    catch (Exception e)
    {
      // ignore
    }
    // Reached when the lookup or hashing threw; the exception is swallowed so the report still
    // gets a value for this key.
    return NOT_AVAILABLE;
  }

  protected String getHardwareAddress()
  {
    try
    {
      // Interfaces are visited in JDK enumeration order, and the MAC of the first non-loopback
      // interface that has one is hashed; interfaces whose getHardwareAddress returns null are
      // skipped.
      Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
      while (nics.hasMoreElements())
      {
        NetworkInterface ifc = nics.nextElement();
        if (!ifc.isLoopback())
        {
          byte[] hardwareAddress = ifc.getHardwareAddress();
          if (hardwareAddress != null)
          {
            return hashAndFormatAsHex(hardwareAddress);
          }
        }
      }
    }
    catch (Exception e)
    {
      // ignore
    }
    // Reached when no interface qualifies or when enumeration threw.
    return NOT_AVAILABLE;
  }

  protected String getAvailableProcessors()
  {
    return String.valueOf(ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors());
  }

  protected String getSystemDatabaseProductName()
  {
    return getSystemDatabase().getDatabaseProductName();
  }

  protected String getSystemDatabaseProductVersion()
  {
    return getSystemDatabase().getDatabaseProductVersion();
  }

  protected String getSystemDatabaseDriver()
  {
    return getSystemDatabase().getDatabaseConnectionConfiguration().getDriverName();
  }

  protected String getSystemDatabaseId()
  {
    return String.valueOf(getSystemDatabase().getId());
  }
  
  private DatabasePersistencyService getSystemDatabase()
  {
    // The four system database getters need DatabasePersistencyService methods, so the injected
    // service must be that type or the cast throws ClassCastException.
    return (DatabasePersistencyService) systemDatabase;
  }

  private String hashAndFormatAsHex(String input)
  {
    // Null or empty input yields "n.a." rather than a digest of the salt alone.
    if (input == null || input.isEmpty())
    {
      return NOT_AVAILABLE;
    }
    // getBytes uses the platform default charset.
    return hashAndFormatAsHex(input.getBytes());
  }

  private String hashAndFormatAsHex(byte[] input)
  {
    if (input == null || input.length == 0)
    {
      return NOT_AVAILABLE;
    }
    // Example: a 6-byte MAC gives a 32-byte SHA-256 digest, which Hex encodes as 64 lowercase hex
    // characters.
    byte[] hash = buildHash(input);
    return Hex.encodeHexString(hash);
  }

  private byte[] buildHash(byte[] input)
  {
    try
    {
      // A new MessageDigest per call, so concurrent callers share no digest state.
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(SALT);
      // digest(input) feeds the input after the salt and completes the hash in one step.
      return md.digest(input);
    }
    catch (NoSuchAlgorithmException ex)
    {
      // The Java platform requires SHA-256 support, so this only converts the checked exception
      // into an unchecked one.
      throw new IvyRuntimeException(ex);
    }
  }

  @Singleton
  static class Provider extends AbstractDiBasedSingletonProvider<InstallationInformation>
  {
    @Override
    public Class<? extends InstallationInformation> getImplementedBy()
    {
      // In raw-engine mode the server variant adds licence, database and workflow statistics;
      // otherwise the designer variant reports only version and environment.
      if (EngineMode.isRawEngine())
      {
        return ServerInstallationInformation.class;
      }
      else
      {
        return DesignerInstallationInformation.class;
      }
    }
  }
}
