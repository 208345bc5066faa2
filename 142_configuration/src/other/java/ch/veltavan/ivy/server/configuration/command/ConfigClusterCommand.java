/*
 * Picocli command that registers the local machine as a node of the cluster through the
 * administrator manager. The IP address and port are optional: a blank IP is detected from the
 * local host, and a missing port becomes 6800 plus the local cluster id. The host name always
 * comes from the canonical name of the local host. configureNode first removes a stored node with
 * the same host name and local id, then creates it again, so running the command again replaces
 * the entry.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.ivy.security.IAdministratorManager;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import org.apache.commons.lang3.StringUtils;

import picocli.CommandLine;

@CommandLine.Command(
        name = ConfigClusterCommand.FULL_NAME,
        description = "Configures the local cluster node",
        footer = {ConfigClusterCommand.SIMPLE_CLI, ConfigClusterCommand.FULL_CLI},
        sortOptions = false)
public class ConfigClusterCommand extends AbstractCommand
{
  public static final String NAME = "config-cluster";
  public static final String FULL_NAME = "EngineConfigCli " + NAME;

  public static final String SIMPLE_EXAMPLE = FULL_NAME;
  public static final String SIMPLE_CLI = "  " + SIMPLE_EXAMPLE;

  public static final String FULL_EXAMPLE = FULL_NAME + " 192.168.1.42 6800";
  public static final String FULL_CLI = "  " + FULL_EXAMPLE;


  @CommandLine.Parameters(index = "0", arity = "0..1")
  String ipAddress;

  @CommandLine.Parameters(index = "1", arity = "0..1")
  Integer port;

  @Override
  void executeCommand() throws Exception
  {
    int localClusterId = getLocalClusterId();

    InetAddress localInetAddress = InetAddress.getLocalHost();
    String hostName = localInetAddress.getCanonicalHostName();
    // Blank covers both an omitted argument and an empty or whitespace-only one.
    if (StringUtils.isBlank(ipAddress))
    {
      ipAddress = getIpAddress(localInetAddress);
    }
    if (port == null)
    {
      // Default port derived from the local id, e.g. local id 2 gives port 6802.
      port = 6800 + localClusterId;
    }

    configureNode(localClusterId, hostName, ipAddress, port);
  }

  private static void configureNode(int localClusterNodeId, String hostName, String ipAddress, Integer port) throws Exception
  {
    IAdministratorManager adminManager = getAdministratorManager();
    try
    {
      // The manager has to be started before any node can be queried or changed, and the finally
      // block stops it even when a step fails.
      adminManager.start();

      long clusterNodeIdentifier = -1;
      // check if already exists -> update it 
      for (Long id : adminManager.getClusterNodeIdentifiers())
      {
        // A node matches only on host name and local id together, so the same host with another
        // local id stays a separate node.
        if (adminManager.getClusterNodeHostName(id).equals(hostName) &&
            adminManager.getClusterNodeLocalIdentifier(id) == localClusterNodeId)
        {
          clusterNodeIdentifier = id;
          break;
        }
      }

      // -1 is left in place when no stored node matched, and in that case only the create step
      // runs.
      if (clusterNodeIdentifier > 0)
      {
        adminManager.deleteClusterNode(clusterNodeIdentifier);
      }

      adminManager.createClusterNode(hostName, localClusterNodeId, ipAddress, port);
      System.out.println("Add local cluster node. (local node id: '" + localClusterNodeId +
              "' host: '" + hostName +
              "' IP: '" + ipAddress +
              "' port: '" + port + "')");
    }
    finally
    {
      adminManager.stop();
    }
  }

  private static String getIpAddress(InetAddress localInetAddress) throws Exception
  {
    String ipAddress = localInetAddress.getHostAddress();
    // A loopback address (127.x.x.x) is no use to other nodes. Opening a TCP connection to a
    // public web host on port 80 makes the system pick the outgoing interface, and that socket's
    // local address is taken instead. Without network access this fails with a wrapped exception.
    if (ipAddress.startsWith("127."))
    {
      try
      {
        Socket socket = SocketFactory.getDefault().createSocket("www.google.com", 80);
        ipAddress = socket.getLocalAddress().getHostAddress();
        socket.close();
      }
      catch (Exception ex)
      {
        throw new Exception("Could not determine the IP address of the local host.", ex);
      }
    }
    return ipAddress;
  }

  // Returns the given or detected IP address; the detected value is only present after
  // executeCommand has run.
  public String getIpAddress()
  {
    return ipAddress;
  }

  public Integer getPort()
  {
    return port;
  }
}
