/*
 * Value object describing one business data index: its name, two counts, and a size and health
 * given as text. equals and hashCode cover all five fields, while toString shows only the index
 * name.
 */
package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.IndexName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IndexInfo
{
  public static final String UNKNOWN = "unknown";

  private final IndexName indexName;
  private final long storeCount;
  private final long indexCount;
  private final String size;
  private final String health;

  public IndexInfo(IndexName indexName, long storeCount, long indexCount, String size, String health)
  {
    this.indexName = indexName;
    this.storeCount = storeCount;
    this.indexCount = indexCount;
    this.size = size;
    this.health = health;
  }

  public IndexName getIndexName()
  {
    return indexName;
  }

  public long getStoreCount()
  {
    return storeCount;
  }

  public long getIndexCount()
  {
    return indexCount;
  }

  public String getSize()
  {
    return size;
  }

  public String getHealth()
  {
    return health;
  }

  @Override
  public String toString()
  {
    // Delegates to IndexName, so an instance built with a null indexName throws
    // NullPointerException here.
    return indexName.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // An exact class match is required, so subclasses never compare equal to an IndexInfo.
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    IndexInfo other = (IndexInfo) obj;
    return new EqualsBuilder().append(this.indexName, other.indexName).append(this.storeCount, other.storeCount)
            .append(this.indexCount, other.indexCount).append(this.size, other.size).append(this.health, other.health).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same five fields as equals, so equal instances always share a hash code.
    return new HashCodeBuilder(31, 5).append(this.indexName).append(this.storeCount).append(this.indexCount)
    		.append(this.size).append(this.health).toHashCode();
  }

}
