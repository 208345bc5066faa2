/*
 * Base for case map runtime notifications, holding the case map and a System.nanoTime stamp taken
 * at construction.
 */
package ch.veltavan.ivy.casemap.runtime.restricted.event;

import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class CaseMapRuntimeEvent
{
  private final ICaseMap caseMap;
  private final long timestampNano;

  public CaseMapRuntimeEvent(ICaseMap caseMap)
  {
    this.caseMap = caseMap;
    // nanoTime only orders events within one JVM run; it is not wall-clock time and can't be
    // compared across processes.
    this.timestampNano = System.nanoTime();
  }

  public ICaseMap getCaseMap()
  {
    return this.caseMap;
  }

  public long getTimestampNano()
  {
    return this.timestampNano;
  }

  @Override
  public int hashCode()
  {
    // Hashes only the case map, which matches equals because equals ignores the timestamp.
    return new HashCodeBuilder()
            .append(this.caseMap)
            .toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // Classes must match exactly, so a start and an end event for the same case map are unequal,
    // while two end events for it are equal whenever they were created.
    if (!obj.getClass().equals(getClass()))
    {
      return false;
    }
    CaseMapRuntimeEvent other = (CaseMapRuntimeEvent) obj;
    return new EqualsBuilder()
            .append(this.caseMap, other.caseMap)
            .isEquals();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("caseMap", this.caseMap)
            .append("timestampNano", this.timestampNano)
            .build();
  }
}
