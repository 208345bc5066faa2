/*
 * Holds the build plugin's coordinates, default version and a marker attribute name as string
 * constants.
 */
package ch.veltavan.ivy.library;

public interface IvyProjectBuildPlugin
{
  String GROUP_ID = "com.axonivy.ivy.ci";
  String ARTIFACT_ID = "project-build-plugin";
  String DEFAULT_VERSION = "14.0.0-SNAPSHOT";
  String PLUGIN_VERSION_MARKER_ATTR = "project-build-plugin:version";
}
