/*
 * Holds one persisted record about a cluster node (host, address and port, state, master
 * reference, platform and runtime versions, and four timestamps), keyed by the node id passed to
 * the PersistentObject constructor. After construction, no method assigns to this object's own
 * fields. Each set method writes the new value to the object clone() returns and hands that copy
 * back, so changes are chained by keeping every return value. equals and hashCode combine the
 * superclass result with all sixteen fields in the same order. Failures from clone() are passed on
 * unwrapped through rethrow.
 */
package ch.veltavan.ivy.cluster.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Date;

/**
 * Immutable cluster node data object.
 */
@Cache(CacheAllAdvisor.class)
public class ClusterNodeData extends PersistentObject
{
  private String fHostName;
  private int fLocalIdentifier;
  private String fIpAddress;
  private int fIpPort;
  private int fState;
  /**
   * Boxed, so unlike the int fields it can hold null, and setMasterClusterNodeId accepts null for
   * the copy it returns.
   */
  private Long fMasterClusterNodeId;
  private String fOperatingSystemName;
  private String fOperatingSystemVersion;
  private String fOperatingSystemArchitecture;
  private String fJavaVersion;
  private String fJavaVirtualMachineName;
  private String fXpertIvyVersion;
  /**
   * The four Date fields keep the references they are given, with no copy made in this class, and
   * may be null.
   */
  private Date fLastStartTimestamp;
  private Date fLastStopTimestamp;
  private Date fLastFailTimestamp;
  private Date fLastLifeCheckTimeStamp;

  /**
   * clusterNodeId goes to the superclass as the key later read back by getClusterNodeId; every
   * other argument is stored exactly as given, with no validation or null check.
   */
  public ClusterNodeData(Long clusterNodeId, String hostName, int localIdentifier, String ipAddress, int ipPort, int state,
          Long masterClusterNodeId, String operatingSystemName, String operatingSystemVersion,
          String operatingSystemArchitecture, String javaVersion, String javaVirtualMachineName,
          String xpertIvyVersion, Date lastStartTimestamp, Date lastStopTimestamp,
          Date lastFailTimestamp, Date lastLifeCheckTimeStamp)
  {
    super(clusterNodeId);
    fHostName = hostName;
    fLocalIdentifier = localIdentifier;
    fIpAddress = ipAddress;
    fIpPort = ipPort;
    fState = state;
    fMasterClusterNodeId = masterClusterNodeId;
    fOperatingSystemName = operatingSystemName;
    fOperatingSystemVersion = operatingSystemVersion;
    fOperatingSystemArchitecture = operatingSystemArchitecture;
    fJavaVersion = javaVersion;
    fJavaVirtualMachineName = javaVirtualMachineName;
    fXpertIvyVersion = xpertIvyVersion;
    fLastStartTimestamp = lastStartTimestamp;
    fLastStopTimestamp = lastStopTimestamp;
    fLastFailTimestamp = lastFailTimestamp;
    fLastLifeCheckTimeStamp = lastLifeCheckTimeStamp;
  }

  public String getHostName()
  {
    return fHostName;
  }

  /**
   * Same shape as every set method here: clone this object, overwrite one field on the copy, and
   * return the copy. Calling setHostName without keeping the result leaves the caller holding an
   * object with the old host name.
   */
  public ClusterNodeData setHostName(String hostName)
  {
    try
    {
      // The cast relies on clone() returning an instance of the same runtime class; otherwise it
      // throws ClassCastException, which the catch below rethrows.
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fHostName = hostName;
      return data;
    }
    catch (Throwable ex)
    {
      // rethrow always throws, so this throw is never reached; it only lets the compiler see that
      // the method ends without a return. Checked exceptions such as CloneNotSupportedException
      // therefore leave undeclared and unwrapped.
      throw rethrow(ex);
    }
  }

  public int getLocalIdentifier()
  {
    return fLocalIdentifier;
  }

  public ClusterNodeData setLocalIdentifier(int localIdentifier)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fLocalIdentifier = localIdentifier;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  public String getIpAddress()
  {
    return fIpAddress;
  } 

  public ClusterNodeData setIpAddress(String ipAddress)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fIpAddress = ipAddress;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public int getIpPort()
  {
    return fIpPort;
  }

  public ClusterNodeData setIpPort(int ipPort)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fIpPort = ipPort;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  public int getState()
  {
    return fState;
  }

  /**
   * Any int is stored; no range or allowed-value check is made on the state.
   */
  public ClusterNodeData setState(int state)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fState = state;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  public Long getMasterClusterNodeId()
  {
    return fMasterClusterNodeId;
  }  

  public ClusterNodeData setMasterClusterNodeId(Long masterClusterNodeId)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fMasterClusterNodeId = masterClusterNodeId;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  public String getOperatingSystemName()
  {
    return fOperatingSystemName;
  }

  public ClusterNodeData setOperatingSystemName(String operatingSystemName)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fOperatingSystemName = operatingSystemName;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  /**
   * Plain getter written on one line; it returns the field directly, like the other getters.
   */
  public String getOperatingSystemVersion() { return this.fOperatingSystemVersion; }

  public ClusterNodeData setOperatingSystemVersion(String operatingSystemVersion)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fOperatingSystemVersion = operatingSystemVersion;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  public String getOperatingSystemArchitecture() { return this.fOperatingSystemArchitecture; }

  public ClusterNodeData setOperatingSystemArchitecture(String operatingSystemArchitecture)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fOperatingSystemArchitecture = operatingSystemArchitecture;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public String getJavaVersion()
  {
    return fJavaVersion;
  }

  public ClusterNodeData setJavaVersion(String javaVersion)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fJavaVersion = javaVersion;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public String getJavaVirtualMachineName()
  {
    return fJavaVirtualMachineName;
  }

  public ClusterNodeData setJavaVirtualMachineName(String javaVirtualMachineName)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fJavaVirtualMachineName = javaVirtualMachineName;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public String getXpertIvyVersion()
  {
    return fXpertIvyVersion;
  }

  public ClusterNodeData setXpertIvyVersion(String xpertIvyVersion)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fXpertIvyVersion = xpertIvyVersion;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public Date getLastStartTimestamp()
  {
    return fLastStartTimestamp;
  }

  public ClusterNodeData setLastStartTimestamp(Date lastStartTimestamp)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fLastStartTimestamp = lastStartTimestamp;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public Date getLastStopTimestamp()
  {
    return fLastStopTimestamp;
  }

  public ClusterNodeData setLastStopTimestamp(Date lastStopTimestamp)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fLastStopTimestamp = lastStopTimestamp;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public Date getLastFailTimestamp()
  {
    return fLastFailTimestamp;
  }

  public ClusterNodeData setLastFailTimestamp(Date lastFailTimestamp)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fLastFailTimestamp = lastFailTimestamp;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  public Date getLastLifeCheckTimeStamp()
  {
    return fLastLifeCheckTimeStamp;
  }

  public ClusterNodeData setLastLifeCheckTimeStamp(Date lastLifeCheckTimeStamp)
  {
    try
    {
      ClusterNodeData data = (ClusterNodeData) clone();
      data.fLastLifeCheckTimeStamp = lastLifeCheckTimeStamp;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  /**
   * The superclass key is cast to Long and auto-unboxed, so a null key throws NullPointerException
   * and a key of another type throws ClassCastException.
   */
  public long getClusterNodeId()
  {
    return (Long) getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    // The identity check skips comparing all sixteen fields when both references are the same
    // object.
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof ClusterNodeData)
    {
      ClusterNodeData other = (ClusterNodeData) obj;
      // Equal only when the superclass equality holds and every field pair matches. int fields are
      // compared by value, and the String, Long and Date fields are compared through the builder's
      // object overloads.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(fHostName, other.fHostName)
        .append(fLocalIdentifier, other.fLocalIdentifier)
        .append(fIpAddress, other.fIpAddress)
        .append(fIpPort, other.fIpPort)
        .append(fState, other.fState)
        .append(fMasterClusterNodeId, other.fMasterClusterNodeId)
        .append(fOperatingSystemName, other.fOperatingSystemName)
        .append(fOperatingSystemVersion, other.fOperatingSystemVersion)
        .append(fOperatingSystemArchitecture, other.fOperatingSystemArchitecture)
        .append(fJavaVersion, other.fJavaVersion)
        .append(fJavaVirtualMachineName, other.fJavaVirtualMachineName)
        .append(fXpertIvyVersion, other.fXpertIvyVersion)
        .append(fLastStartTimestamp, other.fLastStartTimestamp)
        .append(fLastStopTimestamp, other.fLastStopTimestamp)
        .append(fLastFailTimestamp, other.fLastFailTimestamp)
        .append(fLastLifeCheckTimeStamp, other.fLastLifeCheckTimeStamp)
        .isEquals();
    }
    // Reached for null and for any object that is not a ClusterNodeData.
    return false;
  }

  @Override
  public int hashCode()
  {
    // Mixes in the superclass hash first, then the same sixteen fields in the same order that
    // equals compares. Two objects that equals accepts therefore feed identical values into the
    // builder.
    return new SqlHashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(fHostName)
        .append(fLocalIdentifier)
        .append(fIpAddress)
        .append(fIpPort)
        .append(fState)
        .append(fMasterClusterNodeId)
        .append(fOperatingSystemName)
        .append(fOperatingSystemVersion)
        .append(fOperatingSystemArchitecture)
        .append(fJavaVersion)
        .append(fJavaVirtualMachineName)
        .append(fXpertIvyVersion)
        .append(fLastStartTimestamp)
        .append(fLastStopTimestamp)
        .append(fLastFailTimestamp)
        .append(fLastLifeCheckTimeStamp)
        .toHashCode();
  }

  /**
   * Rethrows the given throwable unchecked, without wrapping it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // At each call site T is inferred as an unchecked type, so the compiler demands no throws
    // clause even when thrown is checked. The cast is unchecked and erased at runtime, so the
    // original throwable leaves as is and the declared return value is never produced.
    throw (T) thrown;
  }

}
