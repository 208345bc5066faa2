/*
 * Supplies the endpoint and form fields for UpdateChecker when InstallationInformation.Provider
 * picks the non-raw-engine variant: the running version plus the shared platform, memory, network
 * and JVM entries, without statistics or licence data.
 */
package ch.veltavan.ivy.update.internal;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

@Singleton
public class DesignerInstallationInformation extends InstallationInformation
{
  @Override
  public String getUpdateServiceUrl()
  {
    return (getBaseUpdateServiceUrl() + "designer.ivp");
  }

  @Override
  public Map<String, String> getInstallationInformation()
  {
    // A new map per call; each helper writes its own key prefix, so the call order does not change
    // the result.
    Map<String, String> information = new HashMap<>();
    addDesignerInfo(information);
    addPlatformInfo(information);
    addMemoryInfo(information);
    addNetworkInfo(information);
    addJvmInfo(information);
    return information;
  }

  private void addDesignerInfo(Map<String, String> information)
  {
    information.put("DesignerVersion", getVersion());
  }
}
