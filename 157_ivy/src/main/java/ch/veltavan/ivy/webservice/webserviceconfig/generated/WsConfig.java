/*
 * Mutable holder for one web service client configuration: identity fields, call library,
 * properties, feature class names, the service with its ports, and code generation options. The
 * list getters create an empty list on first use, so callers never get null and may add to the
 * returned list directly. The codegen options object is fixed for each instance, while the service
 * can be replaced.
 */
package ch.veltavan.ivy.webservice.webserviceconfig.generated;

import java.util.ArrayList;
import java.util.List;

public class WsConfig {

  private String key;
  private String name;
  private String id;
  private String description;
  private String icon;

  private String wsCallLibrary;
  private List<WsProperty> properties;
  private List<WsFeature> features;

  private WsService service = new WsService();
  private final WsCodegenOpts codegen = new WsCodegenOpts();

  /**
   * @return the key of the client entry in the configuration file
   */
  public String getKey() {
    return key;
  }
  public void setKey(String value) {
    key = value;
  }
  public String getName() {
    return name;
  }
  public void setName(String value) {
    name = value;
  }
  public String getId() {
    return id;
  }
  public void setId(String value) {
    id = value;
  }
  /**
   * The legacy id is the Id the client had before clients were addressed by their key.
   */
  public String getLegacyId() {
    // Reads the same id field as getId, so both return the same value.
    return id;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String value) {
    description = value;
  }

  public String getIcon() {
    return icon;
  }
  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getWsCallLibrary() {
    return wsCallLibrary;
  }
  public void setWsCallLibrary(String value) {
    wsCallLibrary = value;
  }

  public List<WsProperty> getProperties() {
    if (properties == null) {
      properties = new ArrayList<>();
    }
    return this.properties;
  }

  public List<WsFeature> getFeatures() {
    if (features == null) {
      features = new ArrayList<>();
    }
    return features;
  }

  /**
   * Appends one feature per class name in order and keeps any already present; duplicates are not
   * filtered.
   */
  public void addFeatures(List<String> clazzes) {
    for (String clazz : clazzes) {
      getFeatures().add(new WsFeature(clazz));
    }
  }

  public WsService getService() {
    return service;
  }

  public void setService(WsService service) {
    this.service = service;
  }

  public WsCodegenOpts getCodegen() {
    return this.codegen;
  }

}
