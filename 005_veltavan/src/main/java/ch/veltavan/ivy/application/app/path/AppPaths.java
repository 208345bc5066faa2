package ch.veltavan.ivy.application.app.path;

import java.nio.file.Path;

/**
 * Directories an application uses. install holds its immutable artifacts; the others hold data,
 * config, session and temporary files.
 */
public interface AppPaths
{

  /**
   * @return the directory of the immutable Ivy application artifacts
   *    e.g. contains Java jar files, html or JS resources.
   */
  Path install();

  /**
   * @return the directory to write mutable artifacts of the application.
   */
  Path data();

  /**
   * @return directory of web resources e.g. uploaded files
   */
  Path files();

  /**
   * @return path to the work directory of the current session
   */
  Path sessions();

  /**
   * @return configuration directory like YAML files or properties
   */
  Path config();

  /**
   * @return directory for temporary app artifact files
   */
  Path tmp();

}
