package ch.veltavan.ivy.cm.internal;

/**
 * Allows to create keys for persistent type definitions
 */
public interface TypeKeyGenerator
{

  /**
   * Create a new type key for the given type name
   *
   * @param objectName the type name
   * @return a new key
   */
  public Object createTypeKey(String objectName);
}
