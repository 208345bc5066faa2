/*
 * Names the application config file and two directory configuration keys.
 */
package ch.veltavan.ivy.application.app.path;

public interface ApplicationConstants
{

  String APP_CONFIG_FILE = "app.yaml";

  String APP_DIRECTORY = "Data.AppDirectory";

  String FILES_DIRECTORY = "Data.FilesDirectory";

}
