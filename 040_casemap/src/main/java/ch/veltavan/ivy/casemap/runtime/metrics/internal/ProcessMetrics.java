/*
 * Mutable holder for one process's metrics, keyed by a fixed process id. CaseMapMonitoringService
 * fills the other fields through setters, and equality and hashing cover all six fields.
 */
package ch.veltavan.ivy.casemap.runtime.metrics.internal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Bean wrapper for the metrics of a process
 */
public class ProcessMetrics
{
  /**
   * The only field fixed at construction, and the process id that the service groups its queries
   * by.
   */
  private final String processId;
  /**
   * Read by the monitoring service as seconds, and 0 when no positive average exists.
   */
  private long avgBusinessRuntime;
  private long onTime;
  private long onRisk;
  private long overdue;
  /**
   * ISO-8601 UTC form of the at-risk boundary, set by the monitoring service.
   */
  private String onRiskDate;

  public ProcessMetrics(String processId, long avgBusinessRuntime, long onTime, long onRisk, long overdue,
          String onRiskDate)
  {
    this.processId = processId;
    this.avgBusinessRuntime = avgBusinessRuntime;
    this.onTime = onTime;
    this.onRisk = onRisk;
    this.overdue = overdue;
    this.onRiskDate = onRiskDate;
  }
  
  /**
   * Leaves the counts at 0 and onRiskDate null until the service's setters run.
   */
  ProcessMetrics(String processId)
  {
    this.processId = processId;
  }

  public String getProcessId()
  {
    return processId;
  }

  public long getAvgBusinessRuntime()
  {
    return avgBusinessRuntime;
  }

  public void setAvgBusinessRuntime(long avgBusinessRuntime)
  {
    this.avgBusinessRuntime = avgBusinessRuntime;
  }

  public long getOnTime()
  {
    return onTime;
  }

  public void setOnTime(long onTime)
  {
    this.onTime = onTime;
  }

  public long getOnRisk()
  {
    return onRisk;
  }
  
  public void setOnRisk(long onRisk)
  {
    this.onRisk = onRisk;
  }

  public long getOverdue()
  {
    return overdue;
  }
  
  public void setOverdue(long overdue)
  {
    this.overdue = overdue;
  }

  public String getOnRiskDate()
  {
    return onRiskDate;
  }
  
  public void setOnRiskDate(String onRiskDate)
  {
    this.onRiskDate = onRiskDate;
  }

  @Override
  public String toString()
  {
    return ProcessMetrics.class.getSimpleName() + " [processId=" + processId + ", avgBusinessRuntime="
            + avgBusinessRuntime + ", onTime=" + onTime + ", onRisk=" + onRisk + ", overdue=" + overdue
            + ", onRiskDate=" + onRiskDate + "]";
  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so equal objects hash alike.
    return new HashCodeBuilder().append(processId).append(avgBusinessRuntime).append(onTime).append(onRisk)
            .append(overdue).append(onRiskDate).toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Exact class comparison means an instance of a subclass is never equal to a ProcessMetrics.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    ProcessMetrics other = (ProcessMetrics) obj;
    return new EqualsBuilder()
            .append(processId, other.processId)
            .append(avgBusinessRuntime, other.avgBusinessRuntime)
            .append(onTime, other.onTime)
            .append(onRisk, other.onRisk)
            .append(overdue, other.overdue)
            .append(onRiskDate, other.onRiskDate)
            .isEquals();
  }
}
