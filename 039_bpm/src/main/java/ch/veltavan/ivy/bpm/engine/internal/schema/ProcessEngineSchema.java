/*
 * Describes the FiringStatistic settings for Jackson-based schema generation: an Active flag and
 * an Interval in seconds with a declared default of 300. The field names are capitalised exactly
 * as they appear in the configuration keys.
 */
package ch.veltavan.ivy.bpm.engine.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class ProcessEngineSchema
{
  public FiringStatisticSchema FiringStatistic;
  
  public static class FiringStatisticSchema
  {
    @JsonPropertyDescription(
            "If set to true, a process element statistic is written periodically to the log directory.\n"
            + "May impact server performance.")
    public Boolean Active;

    @JsonPropertyDescription("Interval in seconds the 'process element statistic' is written to the log directory")
    @JsonProperty(defaultValue = "300")
    public Long Interval;
  }
}
