/*
 * Carries a cluster's name, health and version text, and checks the version prefix.
 */
package ch.veltavan.ivy.searchengine.client;

public record SearchEngineInfo(String clusterName, String health, String version)
{
  public boolean supported()
  {
    return version != null && version.startsWith("2.19");
  }
}
