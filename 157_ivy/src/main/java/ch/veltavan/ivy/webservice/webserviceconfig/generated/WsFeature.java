/*
 * Immutable wrapper around one feature class name, set only at construction.
 */
package ch.veltavan.ivy.webservice.webserviceconfig.generated;

public class WsFeature {
  private final String clazz;

  public WsFeature(String clazz) {
    this.clazz = clazz;
  }

  public String getClazz() {
    return clazz;
  }

}
