/*
 * String constants naming a rest client's fields, such as its key, URI, features and OpenAPI
 * setting, for code that reads or writes them by name.
 */
package ch.veltavan.ivy.rest.client.config.internal.model;

public interface RestClientKey
{
  public static final String KEY = "key";
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";
  public static final String URI = "uri";
  public static final String ICON = "icon";
  public static final String PROPERTIES = "properties";
  public static final String FEATURES = "features";
  public static final String OPEN_API = "openApi";
}
