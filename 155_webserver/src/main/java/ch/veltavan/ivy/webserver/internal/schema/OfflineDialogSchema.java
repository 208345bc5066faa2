/*
 * Declares one Enabled switch, documented as defaulting to true, which
 * OfflineDialogSchemaContributor registers for offline-dialog.json.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class OfflineDialogSchema {
  @JsonProperty(defaultValue = "true")
  @JsonPropertyDescription("Disable it if you don't use the Mobile Offline Dialog feature.\n" + 
      "[restart required]")
  public boolean Enabled;
}
