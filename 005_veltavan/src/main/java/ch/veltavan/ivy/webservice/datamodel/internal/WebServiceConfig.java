/*
 * Wraps one raw WsConfig entry, together with the WebServiceConfigs that owns it, behind
 * IWebServiceConfig. Reads go straight to the raw entry; every change edits the raw entry's lists
 * and then calls setChanged on the owner. Features and properties are rebuilt as new wrapper
 * objects on each call. Ports, by contrast, are built once in the constructor and rebuilt only by
 * clientGenerated. Two instances are equal when their classes match and their keys are equal,
 * which lets sets of clients collapse entries that share a key.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceFeature;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceProperty;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsFeature;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsProperty;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.HashCodeBuilder;

class WebServiceConfig implements IWebServiceConfig {

    private final WebServiceConfigs webServiceConfig;
    private final WsConfig wsConfig;
    private final IWebServiceInfo info;
    /**
     * Port wrappers cached from the service section. getPorts hands out a read-only view of this
     * same list.
     */
    private final List<IWebServicePort> ports = new ArrayList<>();

    WebServiceConfig(WebServiceConfigs webServiceConfig, WsConfig wsConfig) {
        this.webServiceConfig = webServiceConfig;
        this.wsConfig = wsConfig;
        this.info = new WebServiceInfo(webServiceConfig, wsConfig);
        this.ports.addAll(getPorts(wsConfig.getService()));
    }

    @Override
    public IWebserviceConfigs getWebServiceClients() {
        return webServiceConfig;
    }

    @Override
    public String getKey() {
        return wsConfig.getKey();
    }

    /**
     * Only the key counts, not the owner or any other field, so wrappers from different files with
     * the same key are equal. hashCode uses the key alone to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj == null) {
        return false;
       }
      if (getClass() != obj.getClass()) {
        return false;
      }
      WebServiceConfig other = (WebServiceConfig) obj;
      return Objects.equals(getKey(), other.getKey());
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(getKey())
            .toHashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [key=" + getKey() + "]";
    }

    @Override
    public String getLegacyId() {
      return info.getLegacyId();
    }

    @Override
    public IWebServiceInfo getWebServiceInfo() {
        return info;
    }

    /**
     * Objects.equals lets a null name match a port whose name is null. If nothing matches, the
     * result is null.
     */
    @Override
    public IWebServicePort findPort(String portName) {
        return getPorts().stream()
                .filter(port -> Objects.equals(port.getName(), portName))
                .findAny()
                .orElse(null);
    }

    /**
     * Rebuilds the port wrappers from the current service section and refills the list in place.
     * Views returned earlier by getPorts therefore show the new ports.
     */
    @Override
    public void clientGenerated() {
        List<IWebServicePort> newPorts = getPorts(wsConfig.getService());
        ports.clear();
        ports.addAll(newPorts);
        webServiceConfig.setChanged(this);
    }

  @Override
  public WsConfig getConfig() {
    return wsConfig;
  }

  @Override
  public List<IWebServiceFeature> getFeatures() {
    return wsConfig.getFeatures().stream().map(this::modelToInterface).collect(Collectors.toList());
  }

  @Override
  public Optional<IWebServiceFeature> getFeature(String featureClass) {
    return getFeatures().stream()
        .filter(feature -> Objects.equals(feature.getClazz(), featureClass))
        .findAny();
  }

  @Override
  public final boolean hasFeature(String featureClass) {
    return getFeature(featureClass).isPresent();
  }

  /**
   * Adding a feature class that is already present does nothing and fires no change event.
   */
  @Override
  public void addFeature(String featureClass) {
    API.checkParameterNotEmpty(featureClass, "featureClass");
    if (hasFeature(featureClass)) {
      return;
    }
    var feature = new WsFeature(featureClass);
    wsConfig.getFeatures().add(feature);
    webServiceConfig.setChanged(this);
  }

  @Override
  public final void removeFeature(IWebServiceFeature feature) {
    // Because of the cast, only features obtained from this package's getFeatures can be removed;
    // any other implementation fails with ClassCastException.
    var featureModel = ((WebServiceFeature) feature).getModel();
    wsConfig.getFeatures().remove(featureModel);
    webServiceConfig.setChanged(this);
  }

  private IWebServiceFeature modelToInterface(WsFeature feature) {
    return new WebServiceFeature(feature);
  }

  @Override
  public final List<IWebServiceProperty> getProperties() {
    return wsConfig.getProperties().stream().map(this::modelToInterface).collect(Collectors.toList());
  }

  @Override
  public final void addProperty(String name, String value) {
    addProperty(name, value, Boolean.FALSE);
  }

  @Override
  public final void addPasswordProperty(String name, String value) {
    addProperty(name, value, Boolean.TRUE);
  }

  /**
   * Builds a new raw property holding the value either as a password or as raw text, then replaces
   * any existing property of that name. The replacement is appended, so it moves to the end of the
   * list: with properties [a, b], addProperty("a", "1") gives [b, a].
   */
  private void addProperty(String name, String value, Boolean isPassword) {
    API.checkParameterNotEmpty(name, "name");
    API.checkParameterNotNull(value, "value");

    WsProperty property = new WsProperty();
    property.setName(name);
    if (Boolean.TRUE.equals(isPassword)) {
      property.setPassword(value);
    } else {
      property.setRaw(value);
    }

    if (hasProperty(name)) {
      wsConfig.getProperties().remove(getInternalProperty(name));
    }

    wsConfig.getProperties().add(property);
    webServiceConfig.setChanged(this);
  }

  /**
   * Called only after hasProperty succeeds for the same name.
   */
  private WsProperty getInternalProperty(String name) {
    return wsConfig.getProperties().stream().filter(p -> p.getName().equals(name)).findAny().get();
  }

  private boolean hasProperty(String name) {
    return getProperty(name).isPresent();
  }

  @Override
  public Optional<IWebServiceProperty> getProperty(String name) {
    return getProperties().stream().filter(p -> p.getName().equals(name)).findAny();
  }

  private IWebServiceProperty modelToInterface(WsProperty property) {
    return new WebServiceProperty(webServiceConfig, property);
  }

  @Override
  public final void removeProperty(IWebServiceProperty propertyToRemove) {
    // The same cast rule applies as in removeFeature. A property whose model is not in the list
    // leaves the list unchanged, but a change event still fires.
    WsProperty propertyModel = ((WebServiceProperty) propertyToRemove).getModel();
    wsConfig.getProperties().remove(propertyModel);
    webServiceConfig.setChanged(this);
  }

  @Override
  public final List<IWebServicePort> getPorts() {
    return Collections.unmodifiableList(ports);
  }

  /**
   * Each port wrapper gets the owner and the service class of the enclosing service.
   */
  private List<IWebServicePort> getPorts(WsService service) {
    var wsPorts = new ArrayList<IWebServicePort>();
    for (WsPort port : service.getPorts()) {
      wsPorts.add(new WebServicePort(webServiceConfig, port, service.getServiceClass()));
    }
    return wsPorts;
  }

}
