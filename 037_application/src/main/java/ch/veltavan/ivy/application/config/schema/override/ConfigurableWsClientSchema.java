/*
 * Describes one web service client override entry in the application YAML schema: its features,
 * the properties for those features and its endpoint URIs, in that key order.
 */
package ch.veltavan.ivy.application.config.schema.override;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.RemoteRef;

import java.util.List;
import java.util.Map;

@JsonPropertyOrder({
  "Features",
  "Properties",
  "Endpoints"
})
public class ConfigurableWsClientSchema
{
  // Fully qualified feature class names as constants; interface fields are implicitly public,
  // static and final, so callers can refer to them without an instance.
  public interface Feature {
    String NTLM = "ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature";
    String PROXY = "ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature";
    String IGNORE_POLICY = "ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature";
  };

  @JsonPropertyDescription("""
    Full qualified class names, that contribute WS-client call features, such as authentication.""")
  @Examples({
    "ch.veltavan.ivy.webservice.exec.cxf.feature.HttpBasicAuthenticationFeature",
    "ch.veltavan.ivy.webservice.exec.cxf.feature.HttpDigestAuthenticationFeature",
    "ch.veltavan.ivy.webservice.exec.cxf.feature.NTLMAuthenticationFeature",
    "ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnoreAllPoliciesFeature",
    "ch.veltavan.ivy.webservice.exec.cxf.feature.policy.IgnorePolicyFeature",
    "ch.veltavan.ivy.webservice.exec.cxf.feature.ProxyFeature",
    "ch.veltavan.ivy.webservice.exec.cxf.feature.WSSecurityAuthenticationFeature"})
  public List<String> Features;

  // The property schema comes from a remote definition whose path contains the ${config.version}
  // placeholder.
  @JsonPropertyDescription("""
    Properties that supply dynamic values for WS-client features.""")
  @RemoteRef("/app/${config.version}/webservice-clients.json#/$defs/WebServiceClientProperties")
  public Map<String, String> Properties;

  // Maps each endpoint name to a list of URIs; the example gives port myPort a single URI.
  @JsonPropertyDescription("Endpoint names, to URIs")
  @Examples("myPort: - https://myCustomProdHost/hr/employee/soap")
  public Map<String, List<String>> Endpoints;

}
