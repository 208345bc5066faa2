/*
 * Walks a folder resource tree recursively and exposes each file with a whitelisted extension as
 * one property. The key is the file's path relative to the folder, with slashes turned into dots,
 * passed through PathUtils.toBasename. The value is the file's UTF-8 content. The source reports
 * itself as a default source. Each call to properties walks the tree again, so changes to the
 * files show on the next call.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.restricted.FolderConfigSource;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ProjectFolderPropertySource implements PropertySource
{
  private static final Logger LOGGER = Logger.getLogger(ProjectFolderPropertySource.class);

  private final String name;
  private final FolderResource folder;

  /**
   * @param name name to show to users
   * @param folder folder whose whitelisted files are read as property values, keyed by their relative path
   */
  public ProjectFolderPropertySource(String name, FolderResource folder)
  {
    this.name = name;
    this.folder = folder;
  }

  @Override
  public String name()
  {
    return name;
  }

  @Override
  public boolean isDefault()
  {
    return true;
  }

  @Override
  public Map<LookupKey,PropertyValue> properties()
  {
    // Only exceptions from listing or walking the resources reach the catch below, because read
    // errors of single files are handled in readValueFromFile. A failure while the folder still
    // exists is rethrown.
    try {
      List<FileResource> files = new ArrayList<>();
      collectFiles(folder, files);
      return convertToProperties(files);
    }
    catch (Exception ex)
    {
      // ignore exception when folder has been recently deleted
      if (folder.exists()) {
        throw new RuntimeException("Could not read folder "+folder.name(), ex);
      }
      return Map.of();
    }
  }

  private void collectFiles(FolderResource current, List<FileResource> files)
  {
    // The walk is depth-first, so a subfolder is fully walked before its later siblings. A
    // resource that is neither file nor folder throws, and properties turns that into an exception
    // unless the folder is gone.
    for (Resource resource : current.resources().toList()) {
      switch (resource) {
        case FolderResource f -> collectFiles(f, files);
        case FileResource f -> {
          if (isWhitelisted(f)) {
            files.add(f);
          }
        }
        default -> throw new UnsupportedOperationException("type unkown");
      }
    }
  }

  private static boolean isWhitelisted(FileResource file)
  {
    // Only the text after the last dot counts, so "a.tar.yaml" gives "yaml". The null check covers
    // a null file name.
    String ext = StringUtils.substringAfterLast(file.name(), ".");
    if (ext == null) {
      return false;
    }
    return FolderConfigSource.WHITELIST_EXTENSIONS.contains(ext);
  }

  private Map<LookupKey,PropertyValue> convertToProperties(List<FileResource> files)
  {
    var properties = new HashMap<LookupKey,PropertyValue>();
    for (var file : files) {
      addProperty(properties, file);
    }
    return properties;
  }

  private void addProperty(Map<LookupKey,PropertyValue> properties, FileResource file)
  {
    // A read failure gives a null value instead of skipping the file, so the key is still present.
    String value = readValueFromFile(file);
    String key = readKey(file);
    var propertyValue = PropertyValue.of(key, value, name());
    // Files that map to the same key, such as "a/b.yaml" and "a.b.yaml", collapse into one entry,
    // and the one met later in the walk wins.
    properties.put(LookupKey.of(key), propertyValue);
  }

  private String readKey(FileResource file)
  {
    // Removes only the leading folder path. Example: folder
    // "/p/cfg" and file "/p/cfg/a/b.yaml" give "a/b.yaml", then "a.b.yaml", before toBasename.
    String relativeToFolder = Strings.CS.removeStart(file.path().toString(), folder.path().toString());
    // Strips the separator left after the folder prefix; without this step the dot replacement
    // below would make every key start with a dot.
    relativeToFolder = Strings.CS.removeStart(relativeToFolder, "/");
    String fileName = relativeToFolder.replace('/','.');
    return PathUtils.toBasename(fileName);
  }

  private static String readValueFromFile(FileResource file)
  {
    // The whole file is read into memory and decoded as UTF-8; malformed bytes become replacement
    // characters instead of failing.
    try (var in = file.read().inputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (Exception ex) {
      LOGGER.warn("Error while reading file '"+file+"'", ex);
      return null;
    }
  }
}
