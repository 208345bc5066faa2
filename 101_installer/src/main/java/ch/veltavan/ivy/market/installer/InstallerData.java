/*
 * Carries a named payload as a JSON string, serializing objects on construction and deserializing
 * into a requested class on read.
 */
package ch.veltavan.ivy.market.installer;

public class InstallerData {
  public final String name;
  private final String payload;

  public InstallerData(String name, String payload) {
    this.name = name;
    this.payload = payload;
  }

  public InstallerData(String name, Object payload) {
    this(name, InstallerDataSerializer.toJson(payload));
  }

  public <T> T payload(Class<T> clazz) {
    return InstallerDataSerializer.toObject(clazz, payload);
  }
}
