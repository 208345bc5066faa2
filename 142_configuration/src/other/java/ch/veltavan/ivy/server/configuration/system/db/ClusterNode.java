package ch.veltavan.ivy.server.configuration.system.db;

/**
 * A null identifier marks a node not yet stored, and storeClusterNodes creates those and creates
 * again a stored one whose address or port changed. Host name and local identifier are fixed after
 * construction.
 */
public class ClusterNode
{
  private Long fIdentifier;
  private String fHostName;
  private int fLocalIdentifier;
  private int fIpPort;
  private String fIpAddress;

  public ClusterNode(Long identifier, String hostName, int localIdentifier, String ipAddress, int ipPort)
  {
    this.fIdentifier = identifier;
    this.fHostName = hostName;
    this.fLocalIdentifier = localIdentifier;
    this.fIpAddress = ipAddress;
    this.fIpPort = ipPort;
  }

  public Long getIdentifier() {
    return this.fIdentifier;
  }

  public String getHostName() {
    return this.fHostName;
  }

  public int getLocalIdentifier() {
    return this.fLocalIdentifier;
  }

  public int getIpPort() {
    return this.fIpPort;
  }

  public void setIpPort(int ipPort) {
    this.fIpPort = ipPort;
  }

  public String getIpAddress() {
    return this.fIpAddress;
  }

  public void setIpAddress(String ipAddress) {
    this.fIpAddress = ipAddress;
  }
}
