/*
 * Describes the top-level structure of the ivy YAML file as a Jackson-annotated class from which a
 * JSON schema is built. Most fields are typed Object or Map and carry a RemoteRef, so each
 * section's real structure lives in a separate schema file, while descriptions and examples
 * document the section inline. IvyYamlSchemaContributor binds this class to the ivy YAML file, and
 * a sub-schema such as data-directory.json is registered by its own contributor.
 */
package ch.veltavan.ivy.configuration.yaml.schema;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.RemoteRef;

import java.util.Map;

/**
 * Rejects any top-level key that is not declared as a field here, so a misspelled section name
 * fails validation; the property order puts these four keys first and the rest after them.
 */
@AdditionalProperties(false)
@JsonPropertyOrder({ "SystemDb", "Administrators", "SecuritySystems", "BaseUrl" })
public class IvySchemaRoot {

  @JsonPropertyDescription("""
      Axon Ivy requires a System Database to store the state of running workflow applications.
      Unless you run the engine in Demo mode, a valid System DB driver, url and the user+password credentials are mandatory.
      [restart required]""")
  @RemoteRef("/ivy/${config.version}/system-db.json")
  public Object SystemDb;

  @JsonPropertyDescription("""
      Administrators can configure, monitor and manage the Axon Ivy Engine.
      The default administrator in demo mode is 'admin' with password 'admin'.""")
  @Examples("james: {}")
  @RemoteRef(mapValueType = "/ivy/${config.version}/administrator.json")
  public Map<String, Object> Administrators;

  // Uses the same per-value reference as Administrators but has no description, so this section
  // shows no help text.
  @RemoteRef(mapValueType = "/ivy/${config.version}/security-system.json")
  public Map<String, Object> SecuritySystems;

  @JsonPropertyDescription("""
      Web address of the Axon Ivy Engine installation, such as https://yourdomain/.
      This value is used to let ivy know how to refer to itself, ie. to create links in emails.
      This is necessary because ivy cannot reliably detect such a URL from within itself.""")
  @Examples("https://yourdomain.com/")
  public String BaseUrl;

  @JsonPropertyDescription("""
      The purpose of a reverse proxy is to provide a single point of entry for
      one or more services from outside the network. The reverse proxy receives all requests from the
      clients and forwards them to the Axon Ivy Engine which handles them.
      @engine.guide.url@/integration/reverse-proxy
      [restart required]""")
  @RemoteRef("/ivy/${config.version}/reverse-proxy.json")
  public Object ReverseProxy;

  @RemoteRef("/ivy/${config.version}/ssl.json")
  public Object SSL;

  @RemoteRef("/ivy/${config.version}/deployment.json")
  public Object Deployment;

  // References the schema registered by DataDirectorySchemaContributor, so Directory, AppDirectory
  // and FilesDirectory are validated under the Data key.
  @RemoteRef("/ivy/${config.version}/data-directory.json")
  public Object Data;

  @RemoteRef("/ivy/${config.version}/data-cache.json")
  public Object DataCache;

  @JsonPropertyDescription("""
      Axon Ivy uses an search engine to provide scalable full text search capabilities.
      The bundled instance is started on demand, in a separate JVM, when an API request needs it.
      You can operate Axon Ivy with the bundled search engine server or with your own external search engine cluster.""")
  @RemoteRef("/ivy/${config.version}/searchengine.json")
  public Object SearchEngine;

  @RemoteRef("/ivy/${config.version}/mail-server.json")
  public Object EMail;

  @JsonPropertyDescription("Detection of Axon Ivy versions. Available updates are listed on the Axon Ivy Engine main web page.")
  @RemoteRef("/ivy/${config.version}/update.json")
  public Object UpdateChecker;

  @RemoteRef("/ivy/${config.version}/cluster.json")
  public Object Cluster;

  @JsonPropertyDescription("""
      When an error occurs while processing a user request, an error screen is displayed to the user.
      The displayed error page can be customized for your needs:
      @engine.guide.url@/configuration/files/web-xml.html""")
  @RemoteRef("/ivy/${config.version}/errors.json")
  public Object Errors;

  @RemoteRef("/ivy/${config.version}/persistence.json")
  public Object Persistence;

  @RemoteRef("/ivy/${config.version}/process-engine.json")
  public Object ProcessEngine;

  @RemoteRef("/ivy/${config.version}/boot.json")
  public Object Boot;

  @RemoteRef("/ivy/${config.version}/workflow.json")
  public Object Workflow;

  @RemoteRef("/ivy/${config.version}/thread-pool.json")
  public Object ThreadPool;

  @RemoteRef("/ivy/${config.version}/system-task.json")
  public Object SystemTask;

  @JsonPropertyDescription("Configures the RESTful services provided.")
  @RemoteRef("/ivy/${config.version}/rest.json")
  public Object REST;

  @RemoteRef("/ivy/${config.version}/session.json")
  public Object Session;

  @RemoteRef("/ivy/${config.version}/webserver.json")
  public Object WebServer;

  @RemoteRef("/ivy/${config.version}/offline-dialog.json")
  public Object OfflineDialog;

  @RemoteRef("/ivy/${config.version}/connector.json")
  public Object Connector;

  @RemoteRef("/ivy/${config.version}/health-check.json")
  public Object HealthCheck;
}
