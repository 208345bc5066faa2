package ch.veltavan.ivy.persistence.ivyarchive;

import java.nio.file.Path;

/**
 * This class contains constants and static methods for Ivy archive handling.
 */
public interface IvyArchiveConstants {

  /**
   * File extension of Ivy Archive files without the dot. Example: iar
   */
  String FILE_EXTENSION = "iar";

  /**
   * File extension of Ivy Archive files including the dot. Example: .iar
   */
  String FILE_SUFFIX = "."+FILE_EXTENSION;

  /**
   * Separator used in Ivy web application paths to separate iar file from its internal path. Example:
   * webapp/myweb.iar!/childfolder
   */
  String IAR_ENTRY_SEPARATOR = FILE_SUFFIX + "!/";

  /**
   * Directory within IAR containing the IAR root subdirectories.
   */
  String NESTED_PROJECT_ROOT_DIR = "META-INF/ivy/";

  /**
   * Path of the directory within IAR containing the IAR root subdirectories, without trailing slash.
   */
  String NESTED_PROJECT_ROOT_FILE_PATH = "META-INF/ivy";

  /**
   * Path to nested Ivy project.
   * @param projectIarPath the location of a Ivy project in IAR file format
   * @return path to the nested project data directory
   */
  static Path nestedProjectRoot(Path projectIarPath) {
    // The relative directory is resolved below the IAR path itself, e.g. "apps/p.iar" gives
    // "apps/p.iar/META-INF/ivy", so the IAR path must point to an unpacked or mounted archive.
    return projectIarPath.resolve(NESTED_PROJECT_ROOT_DIR);
  }
}
