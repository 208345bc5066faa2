package ch.veltavan.ivy.usage.metric.impl;

import ch.veltavan.ivy.usage.metric.UsageMetric;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.NetworkUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

/**
 * Metrics describing the used network settings
 *
 */
public class NetworkUsageMetric implements UsageMetric
{
  private static final String NOT_AVAILABLE = "n.a.";

  public record NetworkMetric (String hostName, String ipAddress, String hardwareAddress)
  {}
  
  @Override
  public Map<String, NetworkMetric> contribute()
  {
    return Map.of("Network",
                  new NetworkMetric(getHostName(),
                                    getIpAddress(),
                                    getHardwareAddress()));
  }
  
  
  private static String getHostName()
  {
    try
    {
      return NetworkUtil.getLocalHostName();
    }
    catch(UnknownHostException ex)
    {
      return NOT_AVAILABLE;
    }
  }

  /**
   * Get the hashed first non link-local, non localhost IP address
   */
  private static String getIpAddress()
  {
    try
    {
      var iNets = NetworkUtil.getInetAddressNonLinklocalAndNonLocalhost();
      for (InetAddress iNet : iNets)
      {
        String ipAddress = iNet.getHostAddress();
        // Only the first address is used, because the loop returns on its first pass. An empty
        // result falls through to NOT_AVAILABLE.
        return Obfuscator.hashAndFormatAsHex(ipAddress);
      }
      return NOT_AVAILABLE;
    }
    catch (Exception ex)
    {
      // Any failure of the address lookup is reported as NOT_AVAILABLE, so the whole metric still
      // gets contributed.
      return NOT_AVAILABLE;
    }
  }

  private static String getHardwareAddress()
  {
    try
    {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while (interfaces.hasMoreElements())
      {
        NetworkInterface iface = interfaces.nextElement();
        
        if (iface.isLoopback())
        {
          // skip the loopback device, it has no real hardware address
          continue;
        }
        
        byte[] mac = iface.getHardwareAddress();
        // Interfaces without a hardware address are skipped. The first non-null one decides the
        // result, so it depends on interface order. An empty array ends the search with
        // NOT_AVAILABLE.
        if (mac != null)
        {
          return Obfuscator.hashAndFormatAsHex(mac);
        }
      }
      return NOT_AVAILABLE;
    }
    catch(Exception ex)
    {
      // Socket errors and any other failure yield NOT_AVAILABLE.
      return NOT_AVAILABLE;
    }
  }
  
  private static class Obfuscator
  {
    /**
     * A fixed salt is applied to every input, so hashes stay stable across runs but differ from a
     * plain SHA-256 of the same value.
     */
    private static final byte[] SALT = "Ivy Installation Information".getBytes();

    /**
     * Creates a salted SHA-256 hash of the given data and returns it as a HEX
     * encoded String.
     *
     * @param input data
     * @return a SHA-256 hash in hex format
     */
    private static String hashAndFormatAsHex(String input)
    {
      // Null or empty input maps to NOT_AVAILABLE rather than to the hash of the salt alone.
      if (input == null || input.isEmpty())
      {
        return NOT_AVAILABLE;
      }
      return hashAndFormatAsHex(input.getBytes());
    }

    /**
     * Creates a salted SHA-256 hash of the given data and returns it as a HEX
     * encoded String.
     *
     * @param input data
     * @return a SHA-256 hash in hex format
     */
    @SuppressWarnings("squid:S4790")
    private static String hashAndFormatAsHex(byte[] input)
    {
      if (input == null || input.length == 0)
      {
        return NOT_AVAILABLE;
      }
      var hash = buildHash(input);
      // SHA-256 gives 32 bytes, so the result is 64 lowercase hex characters.
      return Hex.encodeHexString(hash);
    }

    @SuppressWarnings("squid:S4790")
    private static byte[] buildHash(byte[] input)
    {
      try
      {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The salt must be fed before the input; changing the order changes every hash.
        md.update(SALT);
        return md.digest(input);
      }
      catch (NoSuchAlgorithmException ex)
      {
        // Every Java platform must provide SHA-256, so this is not expected to happen.
        throw new IvyRuntimeException(ex);
      }
    }
  }

}
