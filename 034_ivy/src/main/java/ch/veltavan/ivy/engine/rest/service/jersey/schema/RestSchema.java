/*
 * Jackson-annotated schema for the REST settings: a root with one Servlet section whose fields
 * carry defaults and descriptions for the configuration file.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

public class RestSchema {

  /**
   * Jackson takes public field names as property names, so the capitalised names become the
   * configuration keys.
   */
  public ServletSchema Servlet;
  
  /**
   * Allowed values of the Tracing setting, whose default is OFF.
   */
  public static enum TracingHeaders {
    OFF,
    ON_DEMAND,
    ALL,
  }
  
  /**
   * Only Enabled is ordered explicitly and comes first; the other properties follow in Jackson's
   * default order.
   */
  @JsonPropertyOrder({"Enabled"})
  public static class ServletSchema {
    
    @JsonProperty(defaultValue="true")
    @JsonPropertyDescription(value =
        "Controls the REST servlet interface. If disabled no REST resources will be accessible."+
        "\nCalls to remote REST services are still possible."+
        "\n[restart required]")
    public boolean Enabled;
    
    @JsonProperty(defaultValue="true")
    @JsonPropertyDescription(value =
        "Controls whether the REST resources provided by the Axon Ivy Engine should be available or not"+
        "\n[restart required]")
    public boolean API;
    
    @JsonProperty(defaultValue="true")
    @JsonPropertyDescription(value =
        "Controls whether the REST resource for remote deployment under '/system/api/apps/{application} is available or not"+
        "\n[restart required]")
    public boolean Deployment;
    
    // No default is declared here; the nested section's only setting, Protection, defaults to
    // true.
    @JsonPropertyDescription(value =
        "Cross Site Request Forgery (CRSF) settings"+
        "\n[restart required]")
    public CsrfSchema CSRF;
    
    // This default is written quoted, unlike the unquoted boolean defaults above.
    @JsonProperty(defaultValue="'OFF'")
    @JsonPropertyDescription(value =
        "Allows the service developer to get diagnostic information about request processing by Jersey."+
        "\nThose diagnostic/tracing information are returned in response headers (X-Jersey-Tracing-nnn)."+
        "\nOn productive environments this feature should not be turned on."+
        "\n[restart required]")
    public TracingHeaders Tracing;
  }

  public static class CsrfSchema {
    
    @JsonProperty(defaultValue="true")
    @JsonPropertyDescription(value =
        "Provides the general CSRF protection via 'X-Requested-By' header for REST services."+
        "\n[restart required]")
    public boolean Protection;
  }
}
