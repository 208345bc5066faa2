package ch.veltavan.ivy.richdialog.exec.restricted.config;

import ch.veltavan.anything.Anything;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper around anything to read the jnlp config file.
 */
public class JnlpConfiguration
{
  private static final String DEFAULT_COOKIE_AND_PARAMETER_NAME = "SEC";
  private static final IFileAccess FILE_ACCESS = DiCore.getGlobalInjector().getInstance(IFileAccess.class);
  private static final String DEFAULT_JNLP_CONFIG_RESOURCE = "jnlpconfig.any";

  private static final Logger LOGGER = Logger.getClassLogger(JnlpConfiguration.class);
  /**
   * getDefault runs during class initialization while this field is still null, so it reads the
   * bundled resource. Later calls get this cached instance.
   */
  private static final JnlpConfiguration DEFAULT_JNLP_CONFIG = getDefault();
  private Anything config;
  public static final String DEFAULT_JAVA_WS_VERSION="1.8";

  /**
   * For reading the user JNLP config file
   */
  public JnlpConfiguration(Anything config)
  {
    this.config = config;
  }

  /**
   * Reads the user configuration file jnlpconfig.any and returns a jnlp
   * config object. Falls back to the default configuration if it cannot be read.
   */
  public static JnlpConfiguration read()
  {
    try
    {
      File configFile = FILE_ACCESS.getConfigurationFile(DEFAULT_JNLP_CONFIG_RESOURCE);
      // wrap anything reading part
      Anything config = Anything.read(configFile);
      return new JnlpConfiguration(config);
    }
    catch (IOException ex)
    {
      // fallback to default
      LOGGER.error("Could not load user JNLP config file from {0}, fallback to default JNLP config", ex,
              DEFAULT_JNLP_CONFIG_RESOURCE);
      // Only an IOException falls back to the bundled default.
      return getDefault();
    }
  }

  public static JnlpConfiguration getDefault()
  {
    // Null only while the class itself is being initialized.
    if (DEFAULT_JNLP_CONFIG != null)
    {
      return DEFAULT_JNLP_CONFIG;
    }
    InputStream in = null;
    try
    {
      in = JnlpConfiguration.class.getResourceAsStream(DEFAULT_JNLP_CONFIG_RESOURCE);
      // Checked only when assertions are enabled.
      assert in != null : "Default JNLP config must exist!";
      Anything defaultConfig = Anything.read(in);
      return new JnlpConfiguration(defaultConfig);
    }
    finally
    {
      // closeQuietly also accepts a null stream.
      IOUtils.closeQuietly(in);
    }
  }

  public Anything lookup(String path)
  {
    return config.lookup(path);
  }

  /**
   * Get entry for given name out of the current anything.
   * 
   * @param name
   *          (not path)
   * @return null or empty Anything if not found
   */
  public Anything safeGet(String name)
  {
    return config.safeGet(name);
  }

  public boolean isSecurityForwardingActive()
  {
    // The key's presence alone turns forwarding on, whatever it contains.
    return config.isDefined("security-forwarding");
  }

  public String getSecurityForwardingOnServerReceiveAsHttpCookieName()
  {
    // Each cookie or parameter name falls back to "SEC" when its path is absent.
    return safeLookup("security-forwarding/on-server-receive-as/http-cookie/cookie-name").asString(DEFAULT_COOKIE_AND_PARAMETER_NAME);
  }

  public String getSecurityForwardingOnClientSendAsHttpGetParameterName()
  {
    return safeLookup("security-forwarding/on-client-send-as/http-get-parameter/parameter-name").asString(DEFAULT_COOKIE_AND_PARAMETER_NAME);
  }

  public String getSecurityForwardingOnClientSendAsHttpCookieName()
  {
    return safeLookup("security-forwarding/on-client-send-as/http-cookie/cookie-name").asString(DEFAULT_COOKIE_AND_PARAMETER_NAME);
  }

  /**
   * Lookup anything starting with current config anything.
   * 
   * @param path
   * @return Anything, possibly empty. Don't use null references here
   */
  private Anything safeLookup(String path)
  {
    // lookup may return null for a missing path. An empty Anything lets asString return the
    // caller's default instead.
    Anything anything = config.lookup(path);
    if (anything == null)
    {
      return new Anything();
    }
    else
    {
      return anything;
    }
  }

}
