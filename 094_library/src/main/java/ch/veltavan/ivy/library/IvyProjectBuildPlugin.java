package ch.veltavan.ivy.library;

/**
 * Constants to support working with the Axon Ivy Project Build Plugin
 */
public interface IvyProjectBuildPlugin {

  String GROUP_ID = "com.axonivy.ivy.ci";
  String ARTIFACT_ID = "project-build-plugin";
  String DEFAULT_VERSION = "13.2.0";
  /**
   * Evaluates to "project-build-plugin:version" and follows ARTIFACT_ID when that changes.
   */
  String PLUGIN_VERSION_MARKER_ATTR = ARTIFACT_ID + ":version";

}
