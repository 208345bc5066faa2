/*
 * Exposes a directory tree as configuration, where each regular file under the folder becomes one
 * property whose key is its path relative to the folder with separators turned into dots. load and
 * responsible both build a new FolderPropertySource by walking the folder again. Unless the source
 * is read-only, they first replace the folder with a writeable location through WriteablePath, so
 * the folder field can change on first use. write maps a key to the existing file that matches it
 * case-insensitively, or to a new file directly under the folder, and then writes or deletes that
 * file.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.source.FolderPropertySource;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * This config source can be used to access properties that are stored in
 * separated files. It models a folder of files within the file system.
 * Sub folders become key segments separated by '.'; files and folders
 * starting with '_' are ignored.
 */
public class FolderConfigSource implements ConfigSource, WriteableConfigSource
{
  /**
   * Only files with these extensions are read when extensions are cut; with cutFileExtension false
   * every regular file is read.
   */
  public static final Set<String> WHITELIST_EXTENSIONS = Set.of("json", "txt");
  private static final Logger LOGGER = Logger.getLogger(FolderConfigSource.class);

  private final String name;
  /**
   * Not final because source() may swap it for the writeable copy; file lookups and key derivation
   * use whatever it holds at call time.
   */
  private Path folder;
  private final Path writeable;
  private final boolean readOnly;
  private final boolean cutFileExtension;
  private final String prefix;

  private FolderConfigSource(String name, Path folder, Path writeable, boolean readOnly, boolean cutFileExtension, String prefix)
  {
    this.name = name;
    this.folder = folder;
    this.writeable = writeable;
    this.readOnly = readOnly;
    this.cutFileExtension = cutFileExtension;
    this.prefix = prefix;
  }

  @Override
  public PropertySource load()
  {
    return source();
  }
  
  /**
   * Nothing is cached: each call walks the file system again, so results reflect files added or
   * removed since the last call.
   */
  private FolderPropertySource source()
  {
    if (!readOnly)
    {
      // WriteablePath returns the folder itself if it is writeable, otherwise copies its files to
      // writeable and returns that, throwing IllegalArgumentException when writeable is null.
      folder = new WriteablePath(folder, writeable).make();
    }
    return new FolderPropertySource(name, folder, convertToPath(files()), prefix);
  }
  
  @Override
  public boolean readOnly()
  {
    return readOnly;
  }
  
  @Override
  public boolean responsible(String key)
  {
    // The key is wrapped in LookupKey before the lookup, so it is matched as the property source
    // stores its keys.
    return source().properties().containsKey(LookupKey.of(key));
  }
  
  @Override
  public void write(String key, Object value, String fileExtension)
  {
    var file = file(key, fileExtension);
    // A null value means removal, and a missing file is not an error because deleteIfExists is
    // used.
    if (value == null)
    {
      try
      {
        Files.deleteIfExists(file);
        return;
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Could not delete "+file, ex);
      }
    }
    try
    {
      // Creates the parent when it is absent, e.g. the folder itself before any file was written.
      Files.createDirectories(file.getParent());
      Files.writeString(file, value.toString());
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not write to "+file, ex);
    }
  }
  
  /**
   * The key must be in the dotted form readKey produces, e.g. a file db/url.txt answers to key
   * db.url when extensions are cut; otherwise a new path is built from the key.
   */
  public Path file(String key, String extension)
  {
    var paths = convertToPath(files());
    var file = paths.get(key);
    if (file != null)
    {
      return file;
    }
    return defaultPath(key, extension);
  }

  private Path defaultPath(String key, String extension)
  {
    // Example: key a.b with a blank extension gives a.b.txt, and with extension json gives
    // a.b.json, resolved directly under the folder without turning dots into subfolders.
    if (cutFileExtension && extension.isBlank())
    {
      return folder.resolve(key + ".txt");
    }
    return folder.resolve(key + "." + extension);
  }
  
  private Map<String, Path> convertToPath(List<Path> files)
  {
    // Case-insensitive ordering makes keys that differ only in case collide, and the file visited
    // later by the walk replaces the earlier one.
    var paths = new TreeMap<String, Path>(String.CASE_INSENSITIVE_ORDER);
    for (var file : files)
    {
      var key = readKey(file);
      paths.put(key, file);
    }
    return paths;
  }
  
  private String readKey(Path file)
  {
    // The file must lie under the folder for relativize to give a usable relative path.
    var relativeToFolder = folder.relativize(file);
    var fileName = relativeToFolder.toString();
    // Example: on a system with '/' as separator, db/main/url.json becomes db.main.url.json before
    // the optional basename step.
    fileName = fileName.replace(FileSystems.getDefault().getSeparator(), ".");
    if (cutFileExtension)
    {
      return PathUtils.toBasename(fileName);
    }
    return fileName;
  }
  
  private List<Path> files()
  {
    // try-with-resources closes the walk stream, which keeps directory handles open until closed.
    try (var walker = Files.walk(folder))
    {
      var paths = walker
              .filter(path -> Files.isRegularFile(path))
              .filter(this::isWhitelisted)
              .filter(this::isNotInEnvSubFolder)
              .collect(Collectors.toList());
      return paths;
    }
    catch (NoSuchFileException ex)
    {
      LOGGER.debug("Folder does not exist any longer and will be ignored", ex);
    }
    catch (IOException ex)
    {
      LOGGER.warn("Could not read folder " + folder, ex);
    }
    return List.of();
  }
  
  /**
   * Only the start of the whole relative path is checked: _env/x.txt and _x.txt are skipped, but
   * a/_b.txt is kept.
   */
  private boolean isNotInEnvSubFolder(Path file)
  {
    return !folder.relativize(file).toString().startsWith("_");
  }

  private boolean isWhitelisted(Path file)
  {
    if (!cutFileExtension)
    {
      return true;
    }
    // The extension is compared case-sensitively against the whitelist.
    var fileExtension = PathUtils.toExtension(file);
    return WHITELIST_EXTENSIONS.contains(fileExtension);
  }

  public static Builder create()
  {
    return new Builder();
  }

  /**
   * Defaults are writeable with extensions cut; name, folder, writeable and prefix stay null
   * unless set, and a folder is needed before loading since it is walked.
   */
  public static class Builder
  {
    private String name;
    private Path folder;
    private Path writeable;
    private boolean readOnly = false;
    private boolean cutFileExtension = true;
    private String prefix;

    public Builder name(String name)
    {
      this.name = name;
      return this;
    }

    public Builder folder(Path folder)
    {
      this.folder = folder;
      return this;
    }

    /**
     * A location to which all elements in the conf directory are copied in the case that the 
     * conf folder is not writeable (see {@link PathUtils#isWriteable(Path)}).
     * @param writeable an alternative location
     * @return self
     */
    public Builder writeable(Path writeable)
    {
      this.writeable = writeable;
      return this;
    }

    public Builder readOnly()
    {
      this.readOnly = true;
      return this;
    }

    public Builder cutFileExtension(boolean cutFileExtension)
    {
      this.cutFileExtension = cutFileExtension;
      return this;
    }

    public Builder doNotCutFileExtension()
    {
      this.cutFileExtension = false;
      return this;
    }

    public Builder prefix(String prefix)
    {
      this.prefix = prefix;
      return this;
    }

    /**
     * No validation happens here; a missing folder or writeable location only surfaces when the
     * source is used.
     */
    public FolderConfigSource toFolderConfigSource()
    {
      return new FolderConfigSource(name, folder, writeable, readOnly, cutFileExtension, prefix);
    }
  }

}
