/*
 * Describes the top-level sections of the Ivy YAML configuration as a model for JSON schema
 * generation. Each public field is one section, and its name is the YAML key. Most sections are
 * typed Object or Map and are not modelled inline. RemoteRef points each of these to a separate
 * schema file whose path is built from the config.version and config.version.patch placeholders. A
 * value reference applies that schema to the section itself, while mapValueType applies it to
 * every value of a map section. JsonPropertyOrder places SystemDb, Administrators, SecuritySystems
 * and BaseUrl first.
 */
package ch.veltavan.ivy.configuration.yaml.schema;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.RemoteRef;

import java.util.Map;

/**
 * Declared fields are the only top-level keys the schema allows, so a new section needs a field
 * here or its key is rejected.
 */
@AdditionalProperties(value = false)
@JsonPropertyOrder({
        "SystemDb",
        "Administrators",
        "SecuritySystems",
        "BaseUrl"
})
public class IvySchemaRoot {

  // Typed as Object so that the referenced system-db schema alone defines the section's shape.
  @RemoteRef(value = "/${config.version}/ivy/system-db${config.version.patch}.json")
  @JsonPropertyDescription("""
          Axon Ivy requires a System Database to store the state of running workflow applications.
          Unless you run the engine in Demo mode, a valid System DB driver, url and the user+password credentials are mandatory.
          [restart required]""")
  public Object SystemDb;
    
  // Map keyed by administrator name, with each value checked against the administrator schema. The
  // example shows a single key mapped to an empty object.
  @Examples("james: {}")
  @RemoteRef(mapValueType = "/${config.version}/ivy/administrator${config.version.patch}.json")
  @JsonPropertyDescription("""
          Administrators can configure, monitor and manage the Axon Ivy Engine.
          The default administrator in demo mode is \'admin\' with password \'admin\'.""")
  public Map<String, Object> Administrators;
  
  // Uses the same map pattern as Administrators, with each entry checked against the
  // security-system schema.
  @RemoteRef(mapValueType = "/${config.version}/ivy/security-system${config.version.patch}.json")
  public Map<String, Object> SecuritySystems;
  
  // A plain String with no remote reference, so this key accepts only a string value.
  @Examples("https://yourdomain.com/")
  @JsonPropertyDescription("""
          Web address of the Axon Ivy Engine installation, such as https://yourdomain/.
          This value is used to let ivy know how to refer to itself, ie. to create links in emails.
          This is necessary because ivy cannot reliably detect such a URL from within itself.""")
  public String BaseUrl;
  
  @RemoteRef(value = "/${config.version}/ivy/reverse-proxy${config.version.patch}.json")
  @JsonPropertyDescription("""
          The purpose of a reverse proxy is to provide a single point of entry for
          one or more services from outside the network. The reverse proxy receives all requests from the
          clients and forwards them to the Axon Ivy Engine which handles them.
          @engine.guide.url@/integration/reverse-proxy
          [restart required]""")
  public Object ReverseProxy;
  
  @RemoteRef(value = "/${config.version}/ivy/ssl${config.version.patch}.json")
  public Object SSL;
  
  @RemoteRef(value = "/${config.version}/ivy/deployment${config.version.patch}.json")
  public Object Deployment;

  // The YAML key is Data, as the field name gives it, while the referenced schema file is
  // data-directory.
  @RemoteRef(value = "/${config.version}/ivy/data-directory${config.version.patch}.json")
  public Object Data;
  
  @RemoteRef(value = "/${config.version}/ivy/data-cache${config.version.patch}.json")
  public Object DataCache;
  
  @RemoteRef(value = "/${config.version}/ivy/searchengine${config.version.patch}.json")
  @JsonPropertyDescription("""
          Axon Ivy uses an search engine to provide scalable full text search capabilities.
          The bundled instance is started on demand, in a separate JVM, when an API request needs it.
          You can operate Axon Ivy with the bundled search engine server or with your own external search engine cluster.""")
  public Object SearchEngine;
  
  // The key is EMail although the referenced schema file is mail-server. Renaming the field would
  // change the accepted YAML key.
  @RemoteRef(value = "/${config.version}/ivy/mail-server${config.version.patch}.json")
  public Object EMail;
  
  // The key UpdateChecker maps to the update schema file.
  @RemoteRef(value = "/${config.version}/ivy/update${config.version.patch}.json")
  @JsonPropertyDescription("""
          Detection of Axon Ivy versions. Available updates are listed on the Axon Ivy Engine main web page.""")
  public Object UpdateChecker;
  
  @RemoteRef(value = "/${config.version}/ivy/cluster${config.version.patch}.json")
  public Object Cluster;
  
  @RemoteRef(value = "/${config.version}/ivy/errors${config.version.patch}.json")
  @JsonPropertyDescription("""
          When an error occurs while processing a user request, an error screen is displayed to the user.
          The displayed error page can be customized for your needs:
          @engine.guide.url@/configuration/files/web-xml.html""")
  public Object Errors;
  
  @RemoteRef(value = "/${config.version}/ivy/persistence${config.version.patch}.json")
  public Object Persistence;
  
  @RemoteRef(value = "/${config.version}/ivy/process-engine${config.version.patch}.json")
  public Object ProcessEngine;
  
  @RemoteRef(value = "/${config.version}/ivy/boot${config.version.patch}.json")
  public Object Boot;
  
  @RemoteRef(value = "/${config.version}/ivy/workflow${config.version.patch}.json")
  public Object Workflow;
  
  @RemoteRef(value = "/${config.version}/ivy/thread-pool${config.version.patch}.json")
  public Object ThreadPool;
  
  @RemoteRef(value = "/${config.version}/ivy/system-task${config.version.patch}.json")
  public Object SystemTask;
  
  // Keys such as REST and SSL keep their upper case, because field names must match the YAML keys
  // exactly.
  @RemoteRef(value = "/${config.version}/ivy/rest${config.version.patch}.json")
  @JsonPropertyDescription("Configures the RESTful services provided.")
  public Object REST;
  
  @RemoteRef(value = "/${config.version}/ivy/session${config.version.patch}.json")
  public Object Session;
  
  @RemoteRef(value = "/${config.version}/ivy/webserver${config.version.patch}.json")
  public Object WebServer;

  @RemoteRef(value = "/${config.version}/ivy/offline-dialog${config.version.patch}.json")
  public Object OfflineDialog;

  @RemoteRef(value = "/${config.version}/ivy/connector${config.version.patch}.json")
  public Object Connector;

  @RemoteRef(value = "/${config.version}/ivy/health-check${config.version.patch}.json")
  public Object HealthCheck;

}
