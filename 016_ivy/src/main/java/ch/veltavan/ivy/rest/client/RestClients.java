package ch.veltavan.ivy.rest.client;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.AppConfigEntity;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.ShortProperty;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.yaml.IConfigurationIO;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.io.RestYamlWriter;
import ch.veltavan.ivy.yaml.restricted.node.KeyComment;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Manage REST Clients that are used in a Process.
 */
public class RestClients
{
  private final Config config;
  private final IApplication app;

  private RestClients(IApplication app, Config config)
  {
    this.app = app;
    this.config = config;
  }

  /**
   * Builds REST Clients access for an application environment
   *
   * <p>The active environment of the application will be used.</p>
   *
   * @param app the application
   * @return the REST clients
   */
  public static RestClients of(IApplication app)
  {
    return new RestClients(app, Config.of(app));
  }

  /**
   * Builds REST Clients access for an application environment
   *
   * @param app the application
   * @param env name of the environment
   * @return the REST clients
   *
   * @deprecated use {@link #of(IApplication)} to set REST Clients for the active environment
   */
  @Deprecated(since="9.4", forRemoval = true)
  public static RestClients of(IApplication app, String env)
  {
    Config config = Config.of(app);
    return new RestClients(app, config);
  }

  public void set(RestClient restClient)
  {
    // Reads the whole RestClients node, updates the entry with this client's name, and writes the
    // node back.
    var io = new IConfigurationIO(config, new NodeKey("RestClients"));
    var doc = io.read();
    var writer = RestYamlWriter.update(doc, restClient.name());
    writer.setURL(restClient.uri());
    // A null uuid is written as an empty string. toRestClient reads an empty UUID back as no uuid.
    writer.setUUID(restClient.uniqueId() == null ? "" : restClient.uniqueId().toString());
    writer.setDescription(restClient.description());
    // Properties are written in encrypted form, never as the plain values.
    var encrypedProps = PasswordEncrypter.encryptMap(restClient.properties());
    writer.writeProperties(encrypedProps);
    writer.writeFeatures(restClient.features());
    io.write(doc);
  }

  public void remove(String name)
  {
    // The name is quoted so the whole name is addressed as one key under RestClients.
    config.reset("RestClients.'" + name + "'");
  }

  public RestClient find(UUID uniqueId)
  {
    // A null uniqueId matches clients that have no UUID. If several clients match, any one of them
    // may be returned. Returns null if none match.
    return all().stream()
            .filter(client -> Objects.equals(client.uniqueId(), uniqueId))
            .findAny()
            .orElse(null);
  }

  public RestClient find(String name)
  {
    return all().stream()
            .filter(client -> Objects.equals(client.name(), name))
            .findAny()
            .orElse(null);
  }

  public List<RestClient> all()
  {
    // Builds every client from config on each call, so each find runs a full read, including
    // description lookups.
    return config.names("RestClients", "UUID").stream()
            .map(this::toRestClient)
            .collect(Collectors.toList());
  }

  /**
   * Read into an REST Client
   *
   * Read the config description. If not given try to fallback to the legacy description.
   */
  private RestClient toRestClient(String name)
  {
    var entity = new AppConfigEntity("RestClients", name, config, "UUID");
    var builder = RestClient.create(name)
            .uri(entity.getValue("Url"));
    var uuid = entity.getValue("UUID");
    // An empty UUID leaves the client without a uuid. A non-empty value that is not a valid UUID
    // makes UUID.fromString throw.
    if (StringUtils.isNotEmpty(uuid))
    {
      builder.uuid(UUID.fromString(uuid));
    }
    // Description order is the YAML key comment, then the released project RDM, then "". An
    // existing node always yields a comment, possibly empty, so the RDM is consulted only when the
    // node is not found.
    findConfigDesc(name)
      .or(() -> findRestRdm(uuid).map(IRestClientConfig::getDescription))
      .or(() -> Optional.of(""))
      .ifPresent(desc -> builder.description(desc));

    builder.properties(entity.properties("Properties").collect(Collectors.toMap(ShortProperty::name, ShortProperty::value)));
    builder.metas(entity.properties("Properties").collect(Collectors.toMap(ShortProperty::name, ShortProperty::meta)));
    builder.features(entity.getList("Features"));
    return builder.toRestClient();
  }

  /**
   * Find REST Client Description from the config yaml's comment section (as a single string)
   *
   * @param clientName name of the REST client
   * @return YAML description for the REST client given by name
   */
  private Optional<String> findConfigDesc(String clientName)
  {
    var io = new IConfigurationIO(config, new NodeKey("RestClients"));
    var doc = io.read();
    return doc.findNode(NodeKey.of("RestClients", clientName).full())
      .map(node -> {
        // Block comments above the client key are joined with newlines into a single description.
        var keyComment = (String)
            KeyComment.parseLines(node.getKeyNode().getBlockComments()).stream()
                .collect(Collectors.joining("\n"));
        return keyComment;
      });
  }

  /**
   * Find REST Client Description from the REST ID's description in the .configuration/rest-client RDM
   *
   * @param uuid an old/fix reference to a rest client that was created in a RDM
   * @return description of the rdm, if found
   */
  @SuppressWarnings({ "deprecation", "removal" })
  private Optional<IRestClientConfig> findRestRdm(String uuid)
  {
    IRestClientsManager manager = IRestClientsManager.instance();
    // Only released process model versions are searched. An RDM that fails to load is skipped
    // instead of failing the lookup. The first project holding the UUID wins.
    var rdm = app.getProcessModels().stream()
    .map(pm -> pm.getReleasedProcessModelVersion())
    .filter(Objects::nonNull)
    .map(pmv -> {
      try
      {
        return manager.getProjectDataModelFor(pmv);
      } catch (ResourceDataModelException ex)
      {
        return null;
      }
    })
    .filter(Objects::nonNull)
    .map(rest -> findRdm(uuid, rest))
    .filter(Objects::nonNull)
    .findAny();
    return rdm;
  }

  @SuppressWarnings({ "deprecation", "removal" })
  private IRestClientConfig findRdm(String uuid, IProjectRestClientsManager rest)
  {
    // An empty result becomes null, which the caller filters out.
    return rest.findRestClient(UUID.fromString(uuid))
      .orElse(null);
  }
}
