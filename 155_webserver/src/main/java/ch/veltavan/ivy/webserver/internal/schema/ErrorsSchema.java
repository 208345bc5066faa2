/*
 * Declares the single ShowDetailsToEndUser switch, which ErrorSchemaContributor supplies as the
 * errors schema.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class ErrorsSchema {
  /**
   * The boxed Boolean lets an unset value be null, and the documented default false means users
   * see only an error id.
   */
  @JsonProperty(defaultValue="false")
  @JsonPropertyDescription("Shall the end user see detailed error information (stacktraces, detailed error reports, etc.)?\n" + 
      "By default (false) we only show a unique 'Error Id'. This 'Error Id' can be used to find the error in the log files.\n" + 
      "For security reasons, normal users should not see technical implementation details.\n" + 
      "But in development or pre-production environments, it might be safe to show the full error details directly to the end user.")
  public Boolean ShowDetailsToEndUser;
}
