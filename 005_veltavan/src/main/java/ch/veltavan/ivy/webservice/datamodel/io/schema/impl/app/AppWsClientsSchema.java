/*
 * Describes the application-level webservice-clients.json as a map from client name to an
 * AppWsClient holding its features, property values and endpoints. The Feature constants are fully
 * qualified class names that serve as example values for Features. WebServiceClientsSchema extends
 * AppWsClient, so any field added here also appears in the platform-level schema.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema.impl.app;

import ch.veltavan.ivy.webservice.datamodel.io.schema.impl.WebServiceClientPropertiesSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.CustomType;
import io.github.axonivy.json.schema.annotations.Examples;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class AppWsClientsSchema {

  public Map<String, AppWsClient> WebServiceClients;

  /**
   * These are constants only, grouped by nested interfaces. They are shown to users as examples,
   * so a renamed feature class needs its string updated here.
   */
  public interface Feature {
    String PROXY = "ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature";

    interface Policy {
      String IGNORE = "ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature";
      String IGNORE_ALL = "ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnoreAllPoliciesFeature";
    }

    interface Auth {
      String HTTP_BASIC = "ch.veltavan.ivy.webservice.exec.cxf.feature.HttpBasicAuthenticationFeature";
      String HTTP_DIGEST = "ch.veltavan.ivy.webservice.exec.cxf.feature.HttpDigestAuthenticationFeature";
      String WS_SECURITY = "ch.veltavan.ivy.webservice.exec.cxf.feature.WSSecurityAuthenticationFeature";
      String NTLM = "ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature";
    }

  }

  /**
   * WebServiceClientSchema repeats these three names at the end of its own order list, so a
   * renamed field must be changed there too.
   */
  @JsonPropertyOrder({"Features", "Properties", "Endpoints"})
  public static class AppWsClient {

    @JsonPropertyDescription("Full qualified class names, that contribute WS-client call features, such as authentication.")
    @Examples({
            Feature.Auth.HTTP_BASIC,
            Feature.Auth.HTTP_DIGEST,
            Feature.Policy.IGNORE_ALL,
            Feature.Policy.IGNORE,
            Feature.PROXY,
            Feature.Auth.WS_SECURITY
    })
    public List<String> Features;

    // The values are plain strings. @CustomType points the schema at
    // WebServiceClientPropertiesSchema, whose known keys come from WsProperties.
    @JsonPropertyDescription("Properties that supply dynamic values for Webservice-client features.")
    @CustomType(WebServiceClientPropertiesSchema.class)
    @JsonProperty("Properties")
    public Map<String, String> Properties;

    // Each endpoint name maps to a list of URIs, not a single one.
    @JsonPropertyDescription("Endpoint names, to URIs")
    @Examples("myPort: " +
            "- https://myCustomProdHost/hr/employee/soap")
    public Map<String, List<String>> Endpoints;
  }

}
