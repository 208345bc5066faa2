/*
 * Reads and writes the REST client entries in one application's configuration and returns them as
 * RestClient values. Reading lists entry names through config.names and builds each client from an
 * AppConfigEntity. A client with a UUID is then matched against the project REST client data
 * models of released process model versions, which decide which properties and features count as
 * defaults and supply a fallback description. Writing edits the YAML document under the
 * RestClients key: set updates the url, encrypted properties and features of the named entry, and
 * remove resets it. Nothing is cached, so every lookup rebuilds all clients from configuration.
 */
package ch.veltavan.ivy.rest.client;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.config.AppConfigEntity;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.ShortProperty;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.yaml.IConfigurationIO;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.io.RestYamlWriter;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestFeature;
import ch.veltavan.ivy.rest.client.config.restricted.IRestProperty;
import ch.veltavan.ivy.yaml.restricted.doc.KeyComment;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class RestClients
{

  private final Config config;
  private final IApplication app;

  private RestClients(IApplication app, Config config)
  {
    this.app = app;
    this.config = config;
  }

  public static RestClients of(IApplication app)
  {
    var config = Config.of(app);
    return new RestClients(app, config);
  }

  public void set(RestClient restClient)
  {
    // Reads the current document so the writer can update the named entry in place before the
    // whole document is written back.
    IConfigurationIO io = new IConfigurationIO(config, new NodeKey("RestClients"));
    var doc = io.read();
    RestYamlWriter writer = RestYamlWriter.update(doc, restClient.name());
    writer.setURL(restClient.uri());
    // Collectors.toMap throws IllegalStateException on duplicate keys and NullPointerException on
    // null values, so each key must be unique and have a value.
    var map = restClient.properties().stream()
            .collect(Collectors.toMap(RestClientProperty::key, RestClientProperty::value));
    // Only the result of PasswordEncrypter.encryptMap reaches the writer.
    var encrypedProps = PasswordEncrypter.encryptMap(map);
    writer.writeProperties(encrypedProps);
    // Only class names are written; isDefault flags are not stored and are worked out again on
    // each read.
    writer.writeFeatures(restClient.features().stream()
            .map(RestClientFeature::clazz)
            .toList());
    io.write(doc);
  }

  public void remove(String name)
  {
    // The name is quoted into the key, for example orders gives RestClients.'orders'.
    config.reset("RestClients.'" + name + "'");
  }

  public RestClient find(UUID uniqueId)
  {
    // Builds every client and scans them, returning null when nothing matches; a null uniqueId
    // matches a client without a UUID, since Objects.equals(null, null) is true.
    return all().stream()
            .filter(client -> Objects.equals(client.uniqueId(), uniqueId))
            .findAny()
            .orElse(null);
  }

  public RestClient find(String name)
  {
    // Exact, case-sensitive name match; null when missing.
    return all().stream()
            .filter(client -> Objects.equals(client.name(), name))
            .findAny()
            .orElse(null);
  }

  public List<RestClient> all()
  {
    // Each name becomes a full RestClient, with a data model search for every client that has a
    // UUID.
    return config.names("RestClients", "UUID")
            .stream()
            .map(this::toRestClient)
            .collect(Collectors.toList());
  }

  private RestClient toRestClient(String name)
  {
    AppConfigEntity entity = new AppConfigEntity("RestClients", name, config, "UUID");
    var builder = RestClient.create(name)
            .uri(entity.getValue("Url"));
    String uuid = entity.getValue("UUID");
    // Runs before the UUID check because findRestRdm returns empty for a missing id by itself.
    var restRdm = findRestRdm(uuid);
    // A missing or empty UUID leaves uuid null; a non-empty value that is not a valid UUID makes
    // UUID.fromString throw IllegalArgumentException.
    if (StringUtils.isNotEmpty(uuid))
    {
      builder.uuid(UUID.fromString(uuid));
    }
    // Takes the block comment above the entry first, then the data model's description, then "",
    // so description is always set.
    var desc = findConfigDesc(name)
            .or(() -> restRdm.map(IRestClientConfig::getDescription))
            .or(() -> Optional.of(""));
    desc.ifPresent(d -> builder.description(d));
    var propsList = entity.properties("Properties")
            .map(property -> new RestClientProperty(property.name(), property.value(),
                    getProperties(restRdm).contains(property.name().toLowerCase())))
            .toList();
    // Feature default flags need an exact, case-sensitive class name match.
    var featureList = toRestFeatures(getFeatures(restRdm), entity.getList("Features"));
    builder.properties(propsList);
    // Streams the properties a second time to key their meta by name; duplicate names or a null
    // meta would make toMap throw.
    builder.metas(entity.properties("Properties")
            .collect(Collectors.toMap(ShortProperty::name, ShortProperty::meta)));
    builder.features(featureList);
    return builder.toRestClient();
  }

  private List<String> getProperties(Optional<IRestClientConfig> restRdm)
  {
    // An empty Optional gives an empty list, so without a data model no property is default.
    return restRdm.stream()
            .flatMap(rdm -> rdm.getProperties().stream())
            .map(IRestProperty::getName)
            .map(String::toLowerCase)
            .toList();
  }

  private List<RestClientFeature> toRestFeatures(List<String> rdmFeature, List<String> features)
  {
    // Keeps the configured order; data model features missing from configuration are dropped.
    return features.stream()
            .map(entry -> new RestClientFeature(entry, rdmFeature.contains(entry)))
            .toList();
  }

  private List<String> getFeatures(Optional<IRestClientConfig> restRdm)
  {
    return restRdm.stream()
            .flatMap(rdm -> rdm.getFeatures().stream())
            .map(IRestFeature::getClazz)
            .toList();
  }

  private Optional<String> findConfigDesc(String clientName)
  {
    IConfigurationIO io = new IConfigurationIO(config, new NodeKey("RestClients"));
    var doc = io.read();
    // Joins the parsed comment lines with newlines; a missing node gives empty so the caller falls
    // back.
    return doc.findNode(NodeKey.of("RestClients", clientName).full())
            .map(node -> KeyComment.parseLines(node.getKeyNode().getBlockComments())
                    .stream()
                    .collect(Collectors.joining("\n")));
  }

  @SuppressWarnings("restriction")
  private Optional<IRestClientConfig> findRestRdm(String uuid)
  {
    // a client without a configured id can not be matched to a project rest client
    if (StringUtils.isEmpty(uuid))
    {
      return Optional.empty();
    }
    var manager = IRestClientsManager.instance();
    // Searches the released version of each of the app's process models, skipping models without
    // one, and returns one data model client that has the UUID.
    return app.getProcessModels().stream()
            .map(IProcessModel::getReleasedProcessModelVersion)
            .filter(Objects::nonNull)
            .map(pmv -> {
              try
              {
                return manager.getProjectDataModelFor(pmv);
              }
              catch (ResourceDataModelException ex)
              {
                // A data model that fails to load counts as absent instead of ending the search.
                return null;
              }
            })
            .filter(Objects::nonNull)
            .map(rest -> findRdm(uuid, rest))
            .filter(Objects::nonNull)
            .findAny();
  }

  @SuppressWarnings("restriction")
  private IRestClientConfig findRdm(String uuid, IProjectRestClientsManager rest) {
    // A project without this client gives null, which the stream filters out so other projects are
    // tried.
    return rest.findRestClient(UUID.fromString(uuid)).orElse(null);
  }

}
