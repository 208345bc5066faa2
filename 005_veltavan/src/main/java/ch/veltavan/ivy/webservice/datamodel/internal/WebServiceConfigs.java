/*
 * Holds the clients of one configuration file in two parallel lists: the raw WsConfig entries,
 * which are what gets serialized, and one WebServiceConfig wrapper per entry. Loading reads the
 * stream as UTF-8, deserializes it with WsClientSerializer and replaces both lists. Writing
 * serializes only the raw list back as UTF-8. Every mutator updates both lists and then calls
 * setChanged.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.ivy.webservice.datamodel.io.WsClientSerializer;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class WebServiceConfigs extends AbstractSavableResourceDataModel implements
        IWebserviceConfigs {

  /**
   * Null until initDefaultModel runs. doRefresh, load and the provider's create path each
   * initialize it before use.
   */
  private List<WsConfig> model;
  private final List<IWebServiceConfig> webServiceClients = new ArrayList<>();

  public WebServiceConfigs(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider) {
    super(storage, provider);
  }

  @Override
  public void doRefresh() throws ResourceDataModelException {
    // A missing file on a never-loaded model yields an empty list instead of a load attempt. Once
    // a model exists, refresh defers to the base class.
    if (!getStorage().exists() && model == null) {
      initDefaultModel();
      return;
    }
    super.doRefresh();
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException {
    String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    // Resets the raw list first, because webServiceClients(...) clears and refills the existing
    // list rather than replacing it.
    initDefaultModel();
    webServiceClients(new ArrayList<>(WsClientSerializer.deserialize(content)));
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException {
    String content = WsClientSerializer.serializer(model);
    out.write(content.getBytes(StandardCharsets.UTF_8));
  }

  void initDefaultModel() {
    this.model = new ArrayList<>();
  }

  @Override
  public List<WsConfig> webServiceClients() {
    return model;
  }

  @Override
  public void webServiceClients(List<WsConfig> clients) {
    // The copy matters when clients is the raw list itself: clearing model would otherwise empty
    // the source before addAll. Wrappers are rebuilt from scratch, so wrappers handed out earlier
    // no longer belong to the set.
    List<WsConfig> copy = new ArrayList<>(clients);
    this.model.clear();
    this.model.addAll(copy);
    this.webServiceClients.clear();
    this.webServiceClients.addAll(clients.stream().map(this::modelToInterface).toList());
    this.setChanged(clients);
  }

  /**
   * Matches the key exactly and case-sensitively, unlike the lower-cased comparison in the
   * validator. Returns null when the key is absent.
   */
  @Override
  public IWebServiceConfig findWebServiceConfig(String key) {
    return getWebServiceConfigurations().stream()
        .filter(config -> Objects.equals(config.getKey(), key))
        .findAny()
        .orElse(null);
  }

  private IWebServiceConfig modelToInterface(WsConfig webServiceConfigModel) {
    return new WebServiceConfig(this, webServiceConfigModel);
  }

  @Override
  public IWebServiceConfig createClient(String key) {
    final WsConfig webServiceConfiguration = new WsConfig();
    webServiceConfiguration.setKey(key);
    webServiceConfiguration.setName(key);
    this.model.add(webServiceConfiguration);
    final IWebServiceConfig webService = new WebServiceConfig(this, webServiceConfiguration);
    webServiceClients.add(webService);
    this.setChanged(this);
    return webService;
  }

  @Override
  public void removeClient(IWebServiceConfig webServiceConfig) {
    // Matches the wrapper by key-based equality, then drops the first raw entry with that key. If no
    // wrapper matches, nothing changes and no event fires.
    boolean result = webServiceClients.remove(webServiceConfig);
    if (result) {
        var iterator = this.model.iterator();
        while (iterator.hasNext()) {
            var config = iterator.next();
            if (config.getKey().equals(webServiceConfig.getKey())) {
                iterator.remove();
                break;
            }
        }
        this.setChanged(this);
    }
  }

  /**
   * Returns a new set on each call. Because wrappers compare by key, entries that share a key
   * appear only once.
   */
  @Override
  public Set<IWebServiceConfig> getWebServiceConfigurations() {
    return this.webServiceClients.stream().collect(Collectors.toSet());
  }

}
