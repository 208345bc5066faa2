package ch.veltavan.ivy.java.config;

import ch.veltavan.ivy.java.config.impl.JavaConfigImpl;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.List;

/**
 * Simple java project config to compile java classes to
 * {@code target/classes} via maven that can be compiled on plain java oder in
 * ivy studio.
 *
 */
public interface JavaConfig {

  /**
   * Relative to the project root. JavaConfigImpl resolves it against the project file system root,
   * and ClassPathBuilder uses it as the class folder of projects that are not archives.
   */
  String OUTPUT_DIR = "target/classes";

  /**
   * @return the project that we configure
   */
  ProjectModel project();

  /**
   * @return all folders to scan for compileable java sources in the
   *         project
   */
  List<FolderResource> sourceFolders();

  /**
   * @return the target folder for compilation - defaults to value
   *         of {@link #OUTPUT_DIR}
   */
  FolderResource outputFolder();

  /**
   * @return maven compilation classpath of this project
   */
  String compileClasspath();

  /**
   * Create default config
   *
   * @param project the project to create the config for
   * @return java config info
   */
  public static JavaConfig of(ProjectModel project) {
    // Each call creates a new config that keeps no state, so compileClasspath() rebuilds the
    // classpath every time it is called.
    return new JavaConfigImpl(project);
  }

}
