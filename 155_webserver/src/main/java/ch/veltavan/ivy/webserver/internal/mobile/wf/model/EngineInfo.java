/*
 * Plain data holder for the engine details returned by the engine info endpoint: version, engine
 * name and the minimum mobile app version the engine still supports.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.model;

public class EngineInfo
{
  private String version;
  private String engineName;
  private String minimumSupportedMobileAppVersion;

  public String getVersion()
  {
    return version;
  }
  
  public void setVersion(String version)
  {
    this.version = version;
  }
  
  public String getEngineName()
  {
    return engineName;
  }
  
  /**
   * The parameter is named applicationName, but the value is stored as engineName and returned by
   * getEngineName.
   */
  public void setEngineName(String applicationName)
  {
    this.engineName = applicationName;
  }

  public String getMinimumSupportedMobileAppVersion()
  {
    return minimumSupportedMobileAppVersion;
  }

  public void setMinimumSupportedMobileAppVersion(String minimumSupportedMobileAppVersion)
  {
    this.minimumSupportedMobileAppVersion = minimumSupportedMobileAppVersion;
  }  
}
