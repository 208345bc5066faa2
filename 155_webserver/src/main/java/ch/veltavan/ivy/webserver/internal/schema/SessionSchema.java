/*
 * Declares session-id renewal on login and the inactivity timeout, which SessionSchemaContributor
 * registers for session.json.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class SessionSchema {
  /**
   * This is kept as a String constant so it can serve as an annotation value; 30 means thirty
   * minutes.
   */
  public static final String DEFAULT_TIMEOUT = "30";
  @JsonProperty(defaultValue = "true")
  @JsonPropertyDescription("Session identifier will be renewed on login to prevent the 'Session Fixation' attack.")
  public boolean RenewIdOnLogin;
  @JsonProperty(defaultValue = DEFAULT_TIMEOUT)
  @JsonPropertyDescription("Defines the amount of time in minutes after which an inactive user session will be closed.\n"
          + "[restart required]")
  public int Timeout;
}
