/*
 * Jackson-annotated schema for boot settings, with a single maintenance-mode switch that takes
 * AUTO or DISABLED and has a declared default of AUTO.
 */
package ch.veltavan.ivy.server.impl.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class BootSchema
{
  @JsonProperty(defaultValue = "AUTO")
  @JsonPropertyDescription(""
          + "Switch to maintencance mode if a configuration problem is detected during startup.\n"
          + "If set to DISABLED you can explicit start the engine in maintenance mode by using the command line option '-maintenance'.")
  public BootMode MaintenanceMode;
  
  public enum BootMode
  {
    AUTO,
    DISABLED
  }
}
