/*
 * Declares the layout of the search engine YAML configuration as nested, Jackson-annotated classes
 * from which a schema is generated. Each public field becomes a property, its description becomes
 * help text and its defaultValue becomes the documented default. The top level has four sections:
 * bundled server, external server, index and client, with ReindexSchema nested under IndexSchema.
 * Field names are capitalised because Jackson uses public field names as the keys. They match
 * dotted keys such as SearchEngine.Index.NamePrefix that ServerConfig reads.
 */
package ch.veltavan.ivy.searchengine.schema;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;

/**
 * Only the first two sections are ordered explicitly, and Jackson places the unlisted Index and
 * Client properties after them.
 */
@JsonPropertyOrder({
  "BundledServer",
  "ExternalServer"
})
public class SearchEngineSchema {

  @JsonPropertyDescription("""
    The bundled search engine server...
    - is started in a separate JVM.
    - reachable only on 'localhost' but the access is unprotected.
    - JVM arguments used to start the bundled search engine server can be configured in the '[ivyEngine]/configuration/opensearch/jvm.options' file.
    [restart required]""")
  public BundledServerSchema BundledServer;

  // A non-blank Url in this section switches the engine away from the bundled server, because
  // ServerConfig.isExternalServer tests it and SearchEngineServerProvider picks the implementation
  // from that result.
  @JsonPropertyDescription("""
    Configure access to your own search engine server if you want to use it instead of the bundled server.

    To install your own search engine server follow these steps
    https://opensearch.org/docs/2.19/install-and-configure/install-opensearch/index/

    Currently, Axon Ivy supports OpenSearch in version 2.19.
    If your OpenSearch server is running on another host, the access to that instance has to be protected.
    You can achieve that with a front-end webserver like NGINX that enforces basic authentication.
    [restart required]""")
  public ExternalServerSchema ExternalServer;

  @JsonPropertyDescription("Settings for the indexes that are created in the search engine.")
  public IndexSchema Index;

  @JsonPropertyDescription("""
    Configures the search engine client. The client is the ivy engine which communicates with the search engine.""")
  public ClientSchema Client;

  // Only DataPath is pinned to the front, and the other three properties follow in Jackson's
  // default order.
  @JsonPropertyOrder({"DataPath"})
  public static class BundledServerSchema {

    @JsonProperty(defaultValue = "data/_/opensearch")
    @JsonPropertyDescription("""
      Path to the directory where the bundled search engine server stores data.
      It is recommended to configure a data directory that is located outside of
      the Engine installation directory to ease the Engine migration to newer versions.
      [restart required]""")
    public String DataPath;

    @JsonProperty(defaultValue = "logs/opensearch")
    @JsonPropertyDescription("""
      Path to the directory where the bundled search engine should log.
      [restart required]""")
    public String LogPath;

    // BundledServer.getClusterName replaces the {uid} token with a random UUID on every start
    // attempt, so the default produces a different cluster name each time.
    @JsonProperty(defaultValue = "ivy-opensearch-{uid}")
    @JsonPropertyDescription("""
      Name of the cluster of the bundled search engine server.
      [restart required]""")
    public String ClusterName;

    // Kept as a String so it can hold either AUTO or a number. AUTO is compared case-insensitively
    // and any other value is parsed with Integer.parseInt. With AUTO, BundledServer searches 100
    // ports starting at 19200 and makes up to six attempts in total before a bind failure is given
    // up.
    @JsonProperty(defaultValue = "AUTO")
    @JsonPropertyDescription("""
      Port to communicate with bundled search engine server
        AUTO: A free port in port range 19200-19299 is searched automatically.
        <integer>: A fixed port number that you define. We recommend to use a number > 10000.
                   Make sure it is free.
      [restart required]""")
    public String Port;
  }

  @JsonPropertyOrder({"Url", "UserName", "Password"})
  public static class ExternalServerSchema {

    @JsonPropertyDescription("""
      Configure the URL of your own OpenSearch server if you want to use it instead of the bundled server.
      [restart required]""")
    public String Url;

    @JsonPropertyDescription("Name of the user to use to authenticate in the external OpenSearch server")
    public String UserName;

    @Password
    @Examples("\"${encrypt:}\"")
    @JsonPropertyDescription("""
    Password of the user to use to authenticate in the external OpenSearch server.""")
    public String Password;

  }

  public static class IndexSchema {

    /**
     * ServerConfig reads this value once in its constructor, so a change only takes effect with a
     * new ServerConfig instance.
     */
    @JsonProperty(defaultValue = "ivy")
    @JsonPropertyDescription("""
      The name prefix for the indexes.
      If multiple Ivy Engines use the same OpenSearch server instance, you need to define unique NamePrefixes per engine.
      You might add the engine host name as part of the name prefix, i.e. 'servername'
      [restart required]""")
    public String NamePrefix;

    public ReindexSchema Reindex;

    /**
     * Declared as Long although the default is written as text, and
     * ServerConfig.getTotalFieldsLimit hands it on as a String.
     */
    @JsonProperty(defaultValue = "4000")
    @JsonPropertyDescription("""
      If BusinessData are not well modeled for OpenSearch, you may have to increase the 'total_fields.limit' of the mapping.
      Performance may decrease. If you change this setting, you need to reindex all business data in Engine Cockpit.
      [restart required]""")
    public Long TotalFieldsLimit;
  }

  // Reading and writing both work in windows, and the queue buffers between them, so with the
  // defaults it holds ten write batches (10000 / 1000).
  public static class ReindexSchema {

    @JsonProperty(defaultValue = "1000")
    @JsonPropertyDescription("""
      The number of objects that Ivy reads in one batch from the system database.
      [restart required]""")
    public Integer ReadWindowSize;

    @JsonProperty(defaultValue = "1000")
    @JsonPropertyDescription("""
      The number of objects that Ivy writes in one batch to the search engine.
      [restart required]""")
    public Integer WriteWindowSize;

    @JsonProperty(defaultValue = "10000")
    @JsonPropertyDescription("""
      The size of the queue that is used to store objects read from the database until they are written to the search engine
      [restart required]""")
    public Integer QueueSize;
  }

  // Both timeouts are in seconds, so the default ReadTimeout of 30 allows up to half a minute of
  // waiting for response data.
  public static class ClientSchema {
    @JsonProperty(defaultValue = "10")
    @JsonPropertyDescription("""
      Maximum seconds to wait until a connection to the search engine can be established.
      [restart required]""")
    public Integer ConnectTimeout;

    @JsonProperty(defaultValue = "30")
    @JsonPropertyDescription("""
      Maximum seconds to wait for data to be sent by search engine.
      Raise this value if large datasets are expected.
      [restart required]""")
    public Integer ReadTimeout;
  }
}
