package ch.veltavan.ivy.webserver.internal.rest.resource.engine;

/**
 * <p>
 * The class EngineInfo contains information about the current engine.
 * </p>
 * 
 */

public class EngineInfo
{
  /**
   * Plain bean returned as JSON. Its getter names shape the JSON properties clients read.
   */
  private String version;
  private String engineName;
  private String minimumSupportedMobileAppVersion;

  /**
   * <p>
   * Returns the Axon Ivy Engine version.
   * </p>
   */
  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * <p>
   * Returns the name of the current engine, which is equal to the name of the application this engine serves.
   * </p>
   */
  public String getEngineName()
  {
    return engineName;
  }

  /**
   * The parameter is named applicationName because Engine passes the advisor's application name as
   * the engine name.
   */
  public void setEngineName(String applicationName)
  {
    this.engineName = applicationName;
  }

  /**
   * <p>
   * Returns the minimum Axon Ivy Mobile App version that supports this Axon Ivy Engine. Minimum version can be understood as major version.
   * </p>
   */
  public String getMinimumSupportedMobileAppVersion()
  {
    return minimumSupportedMobileAppVersion;
  }

  public void setMinimumSupportedMobileAppVersion(String minimumSupportedMobileAppVersion)
  {
    this.minimumSupportedMobileAppVersion = minimumSupportedMobileAppVersion;
  }
}
