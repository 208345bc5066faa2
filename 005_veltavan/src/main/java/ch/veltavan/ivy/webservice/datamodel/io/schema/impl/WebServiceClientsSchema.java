package ch.veltavan.ivy.webservice.datamodel.io.schema.impl;

import ch.veltavan.ivy.webservice.datamodel.io.schema.impl.app.AppWsClientsSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

import java.net.URI;
import java.util.Map;

/**
 * The "webservice-clients.json" is provided as platform default configuration for web-service clients.
 * <p>
 * Use this schema to extract the derived settings for client code generation or similar aspects.
 * </p>
 */
public class WebServiceClientsSchema {

  public Map<String, WebServiceClientSchema> WebServiceClients;

  /**
   * Minimal config required to define a WS-Client.
   */
  @JsonPropertyOrder({"Name","Icon", "ServiceClass", "Features", "Properties", "Endpoints", "Codegen", "LegacyId"})
  public static class WebServiceClientSchema extends AppWsClientsSchema.AppWsClient {
    // The property order above puts the inherited Features, Properties and Endpoints between
    // ServiceClass and Codegen, so serialized output follows that order instead of listing its own
    // fields first.
    public String Name;
    public String Icon;
    public String ServiceClass;

    // Codegen holds only client-generation options; the app-level schema has no such field.
    public CodegenSchema Codegen;

    @Deprecated
    @JsonPropertyDescription("Legacy ID of the web service client, only used for migration purposes and should not be set by users")
    public String LegacyId;
  }

  /**
   * Options used within client (client-code generation) related aspects.
   */
  public static class CodegenSchema {

    @JsonPropertyDescription("WSDL Uri to generate the client from. Can also be a local file.")
    @Examples({"https://acme.com/service?WSDL", "file:///home/user/Downloads/acmeService.wsdl"})
    public URI WsdlUrl;

    @JsonPropertyDescription("Name of the package into which the Java types will be generated.")
    @Examples("com.acme.service.client")
    public String Namespace;

    /**
     * Deprecated, yet still declared, so existing files that contain it keep matching the schema.
     */
    @JsonPropertyDescription("Namespace to package name mappings")
    @Deprecated
    public Map<String, String> NamespacePackage;

    /**
     * A primitive boolean reads as false when the key is absent, which matches the declared
     * default.
     */
    @JsonProperty(defaultValue = "false")
    @JsonPropertyDescription("Whether underscore names in types should be stated in client-code or writen in camelCase flavor.")
    public boolean UnderscoreNames;
  }

}
