/*
 * Keeps a project's version and name as Java properties in .ivyproject under the project root.
 * Each getter rereads the file and each setter rewrites it, keeping any other keys. When no
 * version key exists, the number is taken from an older designer prefs file, and is 0 if that file
 * is absent or holds no version.
 */
package ch.veltavan.ivy.project.prefs;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.model.ProjectVersion;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Reads and writes the version and name of an Ivy Project, stored in the .ivyproject file.
 */
public class IvyProjectPrefs
{
  public static String IVY_PROJECT_FILE = ".ivyproject";
  private static final String VERSION = "version";
  private static final String NAME = "name";

  private final FolderResource rootFolder;
  
  public IvyProjectPrefs(ProjectModel project)
  {
    this(project.fs().root());
  }

  public IvyProjectPrefs(FolderResource rootFolder)
  {
    this.rootFolder = rootFolder;
  }

  public int version()
  {
    var properties = readProperties();
    var version = (String) properties.get(VERSION);
    if (version == null)
    {
      return readVersionFromLegacyProjectFile();
    }
    // Non-numeric text throws NumberFormatException.
    return Integer.parseInt(version);
  }

  public String name()
  {
    var properties = readProperties();
    return (String)properties.get(NAME);
  }

  public void version(int version)
  {
    var properties = readProperties();
    properties.setProperty(VERSION, String.valueOf(version));
    writeProperties(properties);
  }

  public boolean isOutdated()
  {
    // A project with no version anywhere reads as 0, so it counts as outdated.
    return version() < ProjectVersion.CURRENT;
  }

  public void name(String projectName)
  {
    var properties = readProperties();
    // String.valueOf turns null into the text "null".
    properties.setProperty(NAME, String.valueOf(projectName));
    writeProperties(properties);
  }

  private Properties readProperties()
  {
    FileResource ivyFile = rootFolder.file(IVY_PROJECT_FILE);
    var properties = new Properties();

    if (!ivyFile.exists())
    {
      // A missing file reads as empty, so name() returns null and version() falls back to the
      // legacy file.
      return properties;
    }

    try(InputStream in = ivyFile.read().inputStream())
    {
      properties.load(in);
      return properties;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private void writeProperties(Properties properties)
  {
    try (var out = new ByteArrayOutputStream())
    {
      properties.store(out, null);
      
      // remove first line (the timestamp comment written by store)
      var propsString = new String(out.toByteArray(), StandardCharsets.UTF_8)
              .lines()
              .skip(1)
              .collect(Collectors.joining("\n"))+"\n";
      // Replaces the whole file with the properties, ending in one trailing newline.
      rootFolder.file(IVY_PROJECT_FILE).write().string(propsString);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private int readVersionFromLegacyProjectFile()
  {
    FileResource pref = rootFolder.file(".settings/ch.veltavan.ivy.designer.prefs");
    if (!pref.exists())
    {
      return 0;
    }
    String content = pref.read().string();
    Pattern pattern = Pattern.compile("PROJECT_VERSION=(\\d+)");
    Matcher matcher = pattern.matcher(content);
    // Takes the first PROJECT_VERSION=digits anywhere in the file, e.g. "PROJECT_VERSION=90000"
    // gives 90000.
    if (matcher.find())
    {
      return Integer.parseInt(matcher.group(1));
    }
    return 0;
  }
}
