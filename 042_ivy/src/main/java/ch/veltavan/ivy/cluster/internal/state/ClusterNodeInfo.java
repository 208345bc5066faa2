/*
 * Immutable, serializable record of a node's static details; create() reads them for the local
 * engine, and UNKNOWN stands in for a remote member whose details are not yet known.
 */
package ch.veltavan.ivy.cluster.internal.state;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.util.net.NetworkUtil;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.jgroups.util.Util;

public record ClusterNodeInfo(String name,
        String ivyVersion,
        String hostName,
        String ipAddress,
        int ipPort,
        String osName,
        String osVersion,
        String osArch,
        String javaVersion,
        String javaVmName,
        Date startTimestamp)
        implements Serializable
{
  /**
   * Placeholder for any unavailable text value; ClusterNode.getIvyVersion treats it as an unknown
   * version.
   */
  public static final String NA = "n.a.";
  public static final ClusterNodeInfo UNKNOWN = new ClusterNodeInfo(NA, NA, NA, NA, -1, NA, NA, NA, NA, NA, null);

  /**
   * The port is always -1 here, and the start timestamp is the moment this record is created.
   */
  public static ClusterNodeInfo create()
  {
    return new ClusterNodeInfo(localNodeName(),
            Advisor.instance().getVersion().getVersionString(3, 1),
            localHostName(),
            localHostAddress(),
            -1, // ipPort
            System.getProperty("os.name"),
            System.getProperty("os.version"),
            System.getProperty("os.arch"),
            System.getProperty("java.version"),
            System.getProperty("java.vm.name"),
            new Date());
  }

  /**
   * A configured Cluster.NodeName wins; when it is null or blank, a name generated by JGroups is
   * used instead.
   */
  private static String localNodeName()
  {
    var localNodeName = IConfiguration.instance().getOrDefault("Cluster.NodeName");
    if (localNodeName == null || localNodeName.isBlank())
    {
      localNodeName = Util.generateLocalName();
    }
    return localNodeName;
  }

  /**
   * Falls back to NA when the local host cannot be resolved, so create() does not fail for lack of
   * a host name.
   */
  private static String localHostName()
  {
    try
    {
      return NetworkUtil.getLocalHostName();
    }
    catch (UnknownHostException ex)
    {
      return NA;
    }
  }

  /**
   * Same NA fallback as localHostName, applied to the local host address.
   */
  private static String localHostAddress()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch (UnknownHostException ex)
    {
      return NA;
    }
  }
}
