/*
 * Value object holding an Elasticsearch cluster's name, health and version as plain strings.
 */
package ch.veltavan.ivy.business.data.store.restricted;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Collects information about the currently used Elasticsearch server.
 *
 */
public class ElasticSearchInfo
{
  private final String clusterName;
  private final String health;
  private final String version;

  public ElasticSearchInfo(String clusterName, String health, String version)
  {
    this.clusterName = clusterName;
    this.health = health;
    this.version = version;
  }

  public String getClusterName()
  {
    return clusterName;
  }

  public String getHealth()
  {
    return health;
  }

  public String getVersion()
  {
    return version;
  }

  @Override
  public String toString()
  {
    // Prints only the cluster name, so two instances with different health or version print alike
    // yet are not equal.
    return getClusterName();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Requires the exact same class, so a subclass instance never equals a base instance.
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    ElasticSearchInfo other = (ElasticSearchInfo) obj;
    return new EqualsBuilder().append(this.clusterName, other.clusterName).append(this.health, other.health).append(this.version, other.version).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, which keeps the two consistent.
    return new HashCodeBuilder(31, 5).append(this.clusterName).append(this.health).append(this.version).toHashCode();
  }

}
