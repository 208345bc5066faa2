/*
 * Declares whether single sign-on is enabled and which request header, by default
 * X-Forwarded-User, carries the user name that the reverse proxy supplies.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class SingleSignOnSchema {
    @JsonPropertyDescription("Whether SSO is enabled")
    public boolean Enabled;
    @JsonPropertyDescription("name of the HTTP header with the username that has to be provided by the reverse proxy")
    @JsonProperty(defaultValue="X-Forwarded-User")
    public String UserHeader;
}
