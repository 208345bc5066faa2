/*
 * Locates the default configuration resources that sit next to this class and wraps the YAML ones
 * as default config sources named "default".
 */
package ch.veltavan.ivy.configuration.internal.defaults;

import ch.veltavan.ivy.configuration.restricted.DefaultConfigSource;

import java.net.URL;

public final class DefaultConfigurationFiles
{
  private DefaultConfigurationFiles()
  {
  }

  public static final String LOG4J2_XML = "log4j2.xml";
  public static final String IVY_YAML = "ivy.yaml";

  public static DefaultConfigSource defaultIvyYaml() {
    return source(getDefaultIvyYaml());
  }

  public static DefaultConfigSource defaultAppYaml() {
    return source(getDefaultAppYaml());
  }

  public static DefaultConfigSource source(URL url) {
    return new DefaultConfigSource(url, "default", false);
  }

  public static URL getDefaultIvyYaml() {
    return resource(IVY_YAML);
  }
  public static URL getDefaultAppYaml() {
    return resource("app.yaml");
  }
  public static URL getDefaultLog4j2Xml() {
    return resource(LOG4J2_XML);
  }

  public static URL getCustomCss() {
    return resource("custom.css");
  }

  /**
   * Class.getResource resolves a relative name against this class's package and returns null when
   * the resource is absent, so every getter here may return null.
   */
  public static URL resource(String file) {
    return DefaultConfigurationFiles.class.getResource(file);
  }
}
