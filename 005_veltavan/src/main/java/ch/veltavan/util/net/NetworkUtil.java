package ch.veltavan.util.net;

import ch.veltavan.util.jdk.JDKUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class NetworkUtil
{
  /** all addresses and names of the local host */
  public static final List<String> LOCAL_HOST_ADDRESSES = List.of(
          "127.0.0.1",            // IPV4
          "0:0:0:0:0:0:0:1",      // IPV6
          "::1",                  // IPV6
          "localhost");

  private static final InetAddress IPV4_ANY_ADDRESS = getIpv4AnyAddress();
  private static final InetAddress IPV6_ANY_ADDRESS = getIpv6AnyAddress();
  private static final InetAddress IPV6_LOOPBACK_ADDRESS = getIpv6LoopbackAddress();
  private static Boolean ipv6Supported;

  private static NetStat osSpecificNetStatImplementation;
  static
  {
    if (SystemUtils.IS_OS_WINDOWS)
    {
      osSpecificNetStatImplementation = new WindowsNetStat();
    }
    else if (SystemUtils.IS_OS_LINUX)
    {
      osSpecificNetStatImplementation = new LinuxNetStat();
    }
    else
    {
      osSpecificNetStatImplementation = new NotImplementedNetStat();
    }
  }

  /**
   * Finds the first free port in the given port range.
   *
   * @param basePort start port
   * @param range range which the system should check for free ports
   *
   * @return a free port
   *
   * @throws IOException if no free port could be found in range
   */
  public static int findFreePort(int basePort, int range) throws IOException
  {
    int endPort = basePort + range;
    for (int port = basePort; port <= endPort; port++)
    {
      if (!isPortInUse(port))
      {
        return port;
      }
    }
    throw new IOException("No free Port found within range " + basePort + "-" + endPort);
  }

  /**
   * Checks if a socket on the specified port could be created successfully on the
   * any addresses and on all addresses of the local network interfaces
   * 
   * @param port The port which should be checked for used state
   * @return true if port is used (an IO error occurs when attempting to create the socket)
   */
  public static boolean isPortInUse(int port)
  {
    if (isSocketInUse(IPV4_ANY_ADDRESS, port))
    {
      return true;
    }
    
    if (isIpv6Supported() && isSocketInUse(IPV6_ANY_ADDRESS, port))
    {
      return true;
    }

    try
    {
      return getAllInetAddresses().stream()
              .anyMatch(address -> isSocketInUse(address, port));
    }
    catch (SocketException ex)
    {
      return false;
    }
  }

  private static boolean isSocketInUse(InetAddress address, int port)
  {
    try (ServerSocket s = new ServerSocket())
    {
      s.setReuseAddress(true);
      s.bind(new InetSocketAddress(address, port));
      return false;
    }
    catch (IOException ex)
    {
      return true;
    }
  }

  /**
   * Checks if the system supports IPv6
   */
  public static boolean isIpv6Supported()
  {
    if (ipv6Supported == null)
    {
      // check if IPv6 is supported
      try (ServerSocket ipv6Socket = new java.net.ServerSocket(0, 50, IPV6_LOOPBACK_ADDRESS))
      {
        ipv6Supported = true;
      }
      catch (IOException ex)
      {
        ipv6Supported = false;
      }
    }
    return ipv6Supported;
  }

  private static InetAddress getIpv4AnyAddress()
  {
    byte[] any4 = new byte[4];
    return getLocalhostAddress(any4);
  }

  private static InetAddress getIpv6AnyAddress()
  {
    byte[] any6 = new byte[16];
    return getLocalhostAddress(any6);
  }

  private static InetAddress getIpv6LoopbackAddress()
  {
    byte[] loopback6 = new byte[16];
    loopback6[15] = 1;
    return getLocalhostAddress(loopback6);
  }

  private static InetAddress getLocalhostAddress(byte[] loopback)
  {
    try
    {
      return InetAddress.getByAddress(loopback);
    }
    catch (UnknownHostException ex)
    {
      return null;
    }
  }

  private static List<InetAddress> getAllInetAddresses() throws SocketException
  {
    List<InetAddress> allAddresses = new ArrayList<>();

    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements())
    {
      NetworkInterface ifc = interfaces.nextElement();

      Enumeration<InetAddress> addresses = ifc.getInetAddresses();
      while (addresses.hasMoreElements())
      {
        allAddresses.add(addresses.nextElement());
      }
    }
    return allAddresses;
  }

  /**
   * Provides a list of all non LinkLocal addresses
   * 
   * @return a list of all non LinkLocal addresses
   * @throws SocketException unable to call {@link NetworkInterface#getNetworkInterfaces()}
   */
  public static List<InetAddress> getInetAddressNonLinklocal() throws SocketException
  {
    return getAllInetAddresses()
            .stream()
            .filter(address -> !address.isLinkLocalAddress())
            .collect(Collectors.toList());
  }

  /**
   * Provides a list of all non LoopbackAddress addresses
   * 
   * @return a list of all non LoopbackAddress addresses
   * @throws SocketException unable to call {@link NetworkInterface#getNetworkInterfaces()}
   */
  public static List<InetAddress> getInetAddressNonLocalhost() throws SocketException
  {
    return getAllInetAddresses()
            .stream()
            .filter(address -> !address.isLoopbackAddress())
            .collect(Collectors.toList());
  }

  /**
   * Provides a list of all non loopback and non linklocal addresses
   * 
   * @return a list of all non loopback and non linklocal addresses
   * @throws SocketException unable to call {@link NetworkInterface#getNetworkInterfaces()}
   */
  public static List<InetAddress> getInetAddressNonLinklocalAndNonLocalhost() throws SocketException
  {
    return getAllInetAddresses()
            .stream()
            .filter(address -> !address.isLoopbackAddress())
            .filter(address -> !address.isLinkLocalAddress())
            .collect(Collectors.toList());
  }
  
  /**
   * Provides a list of all IPv4 non loopback addresses or an empty list if none exists
   * 
   * @return a list of all IPv4 non loopback addresses or an empty list if none exists
   * @throws SocketException unable to call {@link NetworkInterface#getNetworkInterfaces()}
   */
  public static List<InetAddress> getInetAddressIPv4NonLocalhost() throws SocketException
  {
    return getAllInetAddresses()
            .stream()
            .filter(address -> !address.isLoopbackAddress())
            .filter(Inet4Address.class::isInstance)
            .collect(Collectors.toList());
  }

  /**
   * Provides a list of localhost loopback addresses of IPv4 type
   * 
   * @return a list of all IPv4 loopback addresses
   * @throws SocketException unable to call {@link NetworkInterface#getNetworkInterfaces()}
   */
  public static List<InetAddress> getInetAddressIPv4Localhost() throws SocketException
  {
    return getAllInetAddresses()
            .stream()
            .filter(InetAddress::isLoopbackAddress)
            .filter(Inet4Address.class::isInstance)
            .collect(Collectors.toList());
  }

  /**
   * String to IP v6 address
   * 
   * @param address host name or textual address to check
   * @return <code>true</code> if string address was an IPv6 address
   */
  public static boolean isIpV6Address(String address)
  {
    try
    {
      var inetAddress = InetAddress.getByName(address);
      return (inetAddress instanceof Inet6Address);
    }
    catch (UnknownHostException ex)
    {
      return false;
    }
  }

  public static String getLocalHostName() throws UnknownHostException
  {
    var host = InetAddress.getLocalHost().getCanonicalHostName();
    if ("host.docker.internal".equals(host))
    {
      //In a docker environment the canonical name is host.docker.internal,
      //so the plain host name is used instead.
      return InetAddress.getLocalHost().getHostName();
    }
    return host;
  }
    
  public static String getLocalHostNameWithoutDomain() throws UnknownHostException
  {
    String hostName = getLocalHostName();
    int pos = hostName.indexOf('.');
    if (pos >= 0)
    {
      return hostName.substring(0, pos);
    }
    else
    {
      return hostName;
    }
  }

  /**
   * @return the binded ports from running process of the current Jvm
   */
  public static Set<Integer> getBindedPortsOfCurrentProcess()
  {
    return osSpecificNetStatImplementation.getBindedPortsOfCurrentProcess();
  }

  private static abstract class NetStat
  {
    Set<Integer> getBindedPortsOfCurrentProcess()
    {
      // Lists all ports the current process (by its pid) is listening on,
      // by running and parsing an OS specific netstat tool.
      try
      {
        String netStatOutput = executeNetStat();
        return parseBindedPorts(netStatOutput);

      }
      catch (IOException ex)
      {
        throw new RuntimeException("Could not evaluate binded ports of current process", ex);
      }
    }

    protected abstract String executeNetStat() throws IOException;

    protected abstract Set<Integer> parseBindedPorts(String netStatOutput);

    protected String executeProcess(ProcessBuilder command) throws IOException
    {
      try(var is = command.start().getInputStream())
      {
        return new String(is.readAllBytes(), Charset.defaultCharset());
      }
    }
    
    protected Integer getCurrentPid()
    {
      return JDKUtil.findCurrentJvmPid();
    }
  }

  private static class WindowsNetStat extends NetStat
  {

    @Override
    protected String executeNetStat() throws IOException
    {
      return executeProcess(new ProcessBuilder().command("netstat", "-a", "-o", "-n"));
    }

    @Override
    protected Set<Integer> parseBindedPorts(String netStatOutput)
    {
      Integer pid = getCurrentPid();
      Set<Integer> ports = new HashSet<>();
      for (String line : netStatOutput.split("\r\n"))
      {
        line = line.trim();
        if (line.endsWith(" " + pid) && line.contains("LISTENING"))
        {
          // strip start
          if (line.contains("["))
          {
            line = StringUtils.substringAfter(line, "]:");
          }
          else
          {
            line = StringUtils.substringAfter(line, ":");
          }

          // strip end.
          line = StringUtils.substringBefore(line, " ");

          int port = Integer.parseInt(line);
          ports.add(port);
        }
      }
      return ports;
    }
  }

  private static class LinuxNetStat extends NetStat
  {

    @Override
    protected String executeNetStat() throws IOException
    {
      return executeProcess(new ProcessBuilder().command("ss", "--tcp", "--listening", "--processes", "--numeric"));
    }

    @Override
    protected Set<Integer> parseBindedPorts(String netStatOutput)
    {
      Integer pid = getCurrentPid();
      Set<Integer> ports = new HashSet<>();
      for (String line : netStatOutput.split("\n"))
      {
        line = line.trim();
        if (line.startsWith("LISTEN") && line.contains("pid=" + pid + ","))
        {
          String[] lineSplitted = line.split("\\s+"); // split by whitespaces
          String ipAndPort = lineSplitted[3];
          String port = StringUtils.substringAfterLast(ipAndPort, ":");
          ports.add(Integer.valueOf(port));
        }
      }
      return ports;
    }

  }

  private static class NotImplementedNetStat extends NetStat
  {

    @Override
    protected String executeNetStat()
    {
      throw new UnsupportedOperationException("Netstat for " + SystemUtils.OS_NAME + " is not implemented");
    }

    @Override
    protected Set<Integer> parseBindedPorts(String netStatOutput)
    {
      throw new UnsupportedOperationException("Netstat for " + SystemUtils.OS_NAME + " is not implemented");
    }

  }
}
