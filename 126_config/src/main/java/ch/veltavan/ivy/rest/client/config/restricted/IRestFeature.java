/*
 * One enabled client feature, identified by its fully qualified class name.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

public interface IRestFeature
{
  public static final String JSON_FEATURE_NAME = "ch.veltavan.ivy.rest.client.mapper.JsonFeature";

  String getClazz();
}
