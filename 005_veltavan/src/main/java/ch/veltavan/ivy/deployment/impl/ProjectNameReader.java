/*
 * Reads a project's name from the project prefs file nested inside a zip archive. readName opens
 * location as a zip file system and runs name() on the path it is handed. Any failure is rethrown
 * unchecked.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ProjectNameReader
{
  public static String readName(Path location)
  {
    try
    {
      return ZipFs.executeInZipFs(location, ProjectNameReader::name);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static String name(Path path)
  {
    // The prefs file lives under the nested project root, not directly at the path handed in.
    var file = IvyArchiveConstants.nestedProjectRoot(path).resolve(IvyProjectPrefs.IVY_PROJECT_FILE);
    if (!Files.exists(file))
    {
      throw new RuntimeException(file+" does not exist in the project");
    }
    var properties = new Properties();
    try (InputStream in = Files.newInputStream(file))
    {
      properties.load(in);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    // Returns null when the file has no "name" property.
    return (String) properties.get("name");
  }

}
