/*
 * Describes the JSON schema of the web service clients file: a map from client key to client
 * entry. Each entry adds an id, call library, icon, service class, free-form properties and code
 * generation options to the configurable base schema.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema;

import ch.veltavan.ivy.application.config.schema.override.ConfigurableWsClientSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.CustomType;
import io.github.axonivy.json.schema.annotations.Examples;

import java.net.URI;
import java.util.Map;

public class WebServiceClientsSchema {

  /**
   * CXF is the only call library the schema offers for WsCallLibrary.
   */
  public enum Library { CXF }

  /**
   * Fixes the order in which properties appear in the schema, including ones not declared in this
   * class.
   */
  @JsonPropertyOrder({"Id","WsdlUrl", "WsCallLibrary","Icon", "ServiceClass", "Features", "Properties", "Endpoints"})
  public static class WebServiceClientSchema extends ConfigurableWsClientSchema {
    public String Id;
    public Library WsCallLibrary;
    public String Icon;
    public String ServiceClass;

    @JsonPropertyDescription("Properties that supply dynamic values for Webservice-client features.")
    @CustomType(WebServiceClientPropertiesSchema.class)
    @JsonProperty("Properties")
    public Map<String, String> Properties;

    public CodegenSchema Codegen;
  }

  public static class CodegenSchema {

    @JsonPropertyDescription("WSDL Uri to generate the client from. Can also be a local file.")
    @Examples({"https://acme.com/service?WSDL", "file:///home/user/Downloads/acmeService.wsdl"})
    public URI WsdlUrl;

    @JsonPropertyDescription("Namespace to package name mappings")
    public Map<String,String> NamespacePackage;

    /**
     * The schema default of false matches the Java default for an unset boolean.
     */
    @JsonProperty(defaultValue="false")
    @JsonPropertyDescription("Whether underscore names in types should be stated in client-code or writen in camelCase flavor.")
    public boolean UnderscoreNames;
  }

  /**
   * Top-level map from each client's key to its entry.
   */
  public Map<String, WebServiceClientSchema> WebServiceClients;
}
