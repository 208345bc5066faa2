/*
 * Writes network details: the local host name and address, then one titled block per network
 * interface. The block holds the interface name, hardware address, inet addresses, interface
 * addresses and MTU. Each lookup that can throw is wrapped on its own, so one failing value only
 * leaves out its line and the rest are still printed. Inet addresses are turned into text by
 * stringify, which does lookups only on Windows.
 */
package ch.veltavan.ivy.error.restricted;

import ch.veltavan.util.net.NetworkUtil;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;

public class NetworkDumper extends AbstractDumper
{
  public NetworkDumper()
  {
    super("Network");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    dumpTitle(pw, "Overview");
    try
    {
      // Host name and IP address are tried separately, so a failing host name lookup does not stop
      // the address line.
      dumpValue(pw, "Host Name", NetworkUtil.getLocalHostName());
    }
    catch (UnknownHostException ex)
    {
      //no dump possible
    }
    try
    {
      dumpValue(pw, "Ip Address", InetAddress.getLocalHost().getHostAddress());
    }
    catch (UnknownHostException ex)
    {
      //no dump possible
    }    
    
    // Stays null when getNetworkInterfaces throws, and the loop condition then ends the dump after
    // the overview.
    Enumeration<NetworkInterface> networkInterfaces = null;
    try
    {
      networkInterfaces = NetworkInterface.getNetworkInterfaces();
    }
    catch (SocketException ex)
    {
      //no network interfaces exists
    }
    while (networkInterfaces != null && networkInterfaces.hasMoreElements())
    {
      var ifc = networkInterfaces.nextElement();
      dumpTitle(pw, ifc.getDisplayName());
      dumpValue(pw, "Name", ifc.getName());
      try
      {
        // Left out when the interface query throws; a null result is passed to dumpValue as it is.
        dumpValue(pw, "HW Address", ifc.getHardwareAddress());
      }
      catch (SocketException ex1)
      {
        //no hw adress
      }      
      dumpValue(pw, "Inet Addresses", format(ifc.getInetAddresses()));
      // The address list is passed to dumpValue as it is, unlike the inet addresses, which go
      // through format first.
      dumpValue(pw, "Interface Addresses", ifc.getInterfaceAddresses());
      try
      {
        dumpValue(pw, "MTU", ifc.getMTU());
      }
      catch (SocketException ex)
      {
        //no MTU
      }
    }
  }

  /**
   * Joins the stringified addresses as "[a,b]"; an interface with no addresses gives "[]".
   * asIterator uses up the enumeration, so it can be read only once.
   */
  private static String format(Enumeration<InetAddress> inetAddresses)
  {
    List<String> formatted = new ArrayList<>();
    inetAddresses.asIterator().forEachRemaining(adr->
    {
      formatted.add(stringify(adr));
    });
    return formatted.stream().collect(Collectors.joining(",", "[", "]"));
  }
  
  /**
   * Stringify adopted from {@link InetAddress#toString} ensuring a cheap implementation that 
   * does not use reverse DNS lookups (except on windows returning an explicit hostname)
   */
  private static String stringify(InetAddress address)
  {
    StringBuilder builder = new StringBuilder(256);
    String hostName = null;
    String canonicalHostName = null;
    if (SystemUtils.IS_OS_WINDOWS)
    {
      hostName = address.getHostName();
      builder.append(hostName).append("/");
      canonicalHostName = address.getCanonicalHostName();
    }
    builder.append(address.getHostAddress());
    if (!Objects.equals(hostName, canonicalHostName))
    {
      builder.append(" (").append(canonicalHostName).append(" )");
    }
    return builder.toString();
  }
}
