/*
 * Key names for the deployment options YAML; the configuration, overwrite and cleanup keys are
 * marked for removal.
 */
package ch.veltavan.ivy.deployment.internal.auto;

public interface DeployPath
{
  String TARGET = "target";
  String VERSION = "version";
  String STATE = "state";
  String FILE_FORMAT = "fileFormat";
  @Deprecated(since = "9.2.2", forRemoval = true)
  String CONFIGURATION = "configuration";
  @Deprecated(since = "9.2.2", forRemoval = true)
  String OVERWRITE = "overwrite";
  @Deprecated(since = "9.2.2", forRemoval = true)
  String CLEANUP = "cleanup";
  String DEPLOY_TEST_USERS = "deployTestUsers";
}
