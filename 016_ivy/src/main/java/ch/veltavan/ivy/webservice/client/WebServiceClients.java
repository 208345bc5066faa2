package ch.veltavan.ivy.webservice.client;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.AppConfigEntity;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.ShortProperty;
import ch.veltavan.ivy.configuration.yaml.IConfigurationIO;
import ch.veltavan.ivy.yaml.restricted.node.KeyComment;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The web service clients configured for an application (section <code>WebServiceClients</code>
 * of its configuration). Every lookup reads the current configuration.
 */
public class WebServiceClients
{
  private static final String SECTION = "WebServiceClients";
  private static final String ID = "Id";
  private static final String LEGACY_ID = "LegacyId";
  /**
   * Every client entry has a service class, so it marks the entries of the section.
   */
  private static final String SERVICE_CLASS = "ServiceClass";

  private final Config config;

  private WebServiceClients(Config config)
  {
    this.config = config;
  }

  /**
   * @return the web service clients of the application's active environment
   */
  public static WebServiceClients of(IApplication app)
  {
    return new WebServiceClients(Config.of(app));
  }

  /**
   * @param env the name of the environment; the configuration read is the one of the active
   *          environment, so this must be its name
   * @return the web service clients of the application's active environment
   */
  public static WebServiceClients of(IApplication app, @SuppressWarnings("unused") String env)
  {
    return of(app);
  }

  /**
   * @param id the identifier of the client, or the key of its entry
   * @return the client with the identifier or key, or <code>null</code> if there is none
   */
  public WebServiceClient find(String id)
  {
    return all().stream()
            .filter(client -> Objects.equals(client.id(), id) || Objects.equals(client.name(), id))
            .findAny()
            .orElse(null);
  }

  public List<WebServiceClient> all()
  {
    return config.names(SECTION, SERVICE_CLASS).stream()
            .map(this::toClient)
            .collect(Collectors.toList());
  }

  /**
   * The identifier is the Id of the entry; entries of newer versions, which are addressed by
   * their key, have their former Id as LegacyId, else the key is the identifier.
   */
  private WebServiceClient toClient(String name)
  {
    var entity = new AppConfigEntity(SECTION, name, config, SERVICE_CLASS);
    var id = StringUtils.firstNonEmpty(entity.getValue(ID), entity.getValue(LEGACY_ID), name);
    var properties = entity.properties("Properties")
            .map(property -> new WebServiceClientProperty(property.name(), property.value()))
            .collect(Collectors.toList());
    var features = entity.getList("Features").stream()
            .map(WebServiceClientFeature::new)
            .collect(Collectors.toList());
    return new WebServiceClient(id, name, findDescription(name),
            entity.getValue("WsCallLibrary"), entity.getValue(SERVICE_CLASS),
            StringUtils.firstNonEmpty(entity.getValue("Codegen.WsdlUrl"), entity.getValue("WsdlUrl")),
            readEndpoints(entity), properties, features);
  }

  /**
   * Each port of the Endpoints map holds the list of its endpoints.
   */
  private static Map<String, List<String>> readEndpoints(AppConfigEntity entity)
  {
    Map<String, List<String>> endpoints = new LinkedHashMap<>();
    entity.properties("Endpoints")
            .map(ShortProperty::name)
            .map(port -> StringUtils.substringBefore(StringUtils.substringBefore(port, "."), "["))
            .distinct()
            .forEach(port -> endpoints.put(port, entity.getList("Endpoints." + port)));
    return endpoints;
  }

  /**
   * The description is the comment above the client's key, empty if there is none.
   */
  private String findDescription(String clientName)
  {
    var doc = new IConfigurationIO(config, new NodeKey(SECTION)).read();
    return doc.findNode(NodeKey.of(SECTION, clientName).full())
            .map(node -> KeyComment.parseLines(node.getKeyNode().getBlockComments()).stream()
                    .collect(Collectors.joining("\n")))
            .orElse("");
  }
}
