package ch.veltavan.ivy.pagedesigner.extensions.resources;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public final class ResourceUrlUtils
{
  private static final String DEFAULT_HOST = "localhost";

  public static final String LIB_NAME_PARAM = "?ln=";

  public static final String LIB_PRIMEFACES_NAME = "primefaces";

  private static final String RESOURCE_URL_PATTERN = "http://{0}:{1}";

  private static final String RESOURCE_PATH = "/designer/faces/javax.faces.resource/";
  private static final String WEB_JARS_PATH = "/designer/webjars/";

  private ResourceUrlUtils()
  {

  }

  /**
   * resourceUrl is appended as given, so it must not start with a slash.
   */
  public static String getResourceFullUrl(String resourceUrl)
  {
    return getResourceBaseUrl()+ resourceUrl;
  }

  /**
   * A null or empty library, or a name already carrying "?ln=" for this library, gives the plain
   * URL; otherwise e.g. "img/a.png" with "lib" ends in "javax.faces.resource/img/a.png?ln=lib".
   */
  public static String getResourceFullUrl(String name, String library)
  {
    if (StringUtils.isEmpty(library))
    {
      return getResourceFullUrl(name);
    }
    if (name.contains("?ln=" + library))
    {
      return getResourceFullUrl(name);
    }
    return getResourceBaseUrl()+ name + "?ln=" + library;
  }

  public static String getFullUrl(String path)
  {
    return getBaseUrl() + path;
  }

  public static String getResourceBaseUrl()
  {
    return getBaseUrl() + RESOURCE_PATH;
  }

  public static String getBaseUrl()
  {
    String port = WebServerHelper.getWebServerPort();
    return MessageFormat.format(RESOURCE_URL_PATTERN, DEFAULT_HOST, port);
  }

  /**
   * create web jar path
   *
   * @param path jar and resource
   * @return jar path
   */
  public static String webJarPath(String path)
  {
    return WEB_JARS_PATH + path;
  }

  /**
   * create resource path
   *
   * @param path = "lib/file.ext"
   * @return resource path
   */
  public static String resourcePath(String path)
  {
    // e.g. "lib/file.ext" gives "/designer/faces/javax.faces.resource/lib/file.ext?ln=primefaces".
    return RESOURCE_PATH + path + LIB_NAME_PARAM + LIB_PRIMEFACES_NAME;
  }

  /**
   * Get the resource url of a jsf component
   *
   * @param path path file name
   * @param lib library name
   * @return resource url 
   */
  public static String resourcePath(String path, String lib)
  {
    return RESOURCE_PATH + path + LIB_NAME_PARAM + lib;
  }

}
