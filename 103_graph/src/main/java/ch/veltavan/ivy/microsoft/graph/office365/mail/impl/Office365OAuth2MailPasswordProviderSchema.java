/*
 * Declares the three config fields that the office365-oauth2 provider reads. Jackson annotations
 * mark each field as required and give it a description. The field names match the keys the
 * provider looks up, ignoring case.
 */
package ch.veltavan.ivy.microsoft.graph.office365.mail.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class Office365OAuth2MailPasswordProviderSchema {

  @JsonPropertyDescription("Microsoft Entra ID Tenant ID")
  @JsonProperty(required = true)
  public String TenantId;

  @JsonPropertyDescription("Client ID provided by Microsoft Entra ID when registering the application")
  @JsonProperty(required = true)
  public String ClientId;

  @JsonPropertyDescription("Client key provided by Microsoft Entra ID when registering the application")
  @JsonProperty(required = true)
  public String ClientSecret;
}
