package ch.veltavan.ivy.project.prefs;

import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Access to Ivy project preferences.
 */
public class IvyProjectPrefs
{
  /**
   * The current data format version of the project preferences.
   */
  public static final int CURRENT = 132003;
  public static String IVY_PROJECT_FILE = ".ivyproject";
  private static final String VERSION = "version";
  private final IProject project;
  private final IResourcePersistencyService resourceService;
  private final FolderResource rootFolder;

  /**
   * Creates a new preferences of a ivy project.
   * 
   * @param project
   *          the ivy project where the preferences are stored
   */
  public IvyProjectPrefs(IProject project)
  {
    this.project = project;
    resourceService = IResourcePersistencyService.instance();
    rootFolder = null;
  }

  /**
   * Reads the version of an Ivy project from its .ivyproject file.
   */
  public IvyProjectPrefs(ProjectModel project)
  {
    this(project.fs().root());
  }

  public IvyProjectPrefs(FolderResource rootFolder)
  {
    this.project = null;
    this.resourceService = null;
    this.rootFolder = rootFolder;
  }

  /**
   * Falls back to the legacy prefs file when .ivyproject has no version; a non-numeric value
   * throws NumberFormatException.
   */
  public int version()
  {
    var properties = readProperties();
    var version = (String) properties.get(VERSION);
    if (version == null)
    {
      return readVersionFromLegacyProjectFile();
    }
    return Integer.parseInt(version);
  }

  /**
   * Stores the version in the .ivyproject file; the file is reread so the other keys survive the
   * rewrite.
   */
  public void version(int version)
  {
    var properties = readProperties();
    properties.setProperty(VERSION, String.valueOf(version));
    writeProperties(properties);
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
              .collect(Collectors.joining("\n")) + "\n";
      rootFolder.file(IVY_PROJECT_FILE).write().string(propsString);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private Properties readProperties()
  {
    FileResource ivyFile = rootFolder.file(IVY_PROJECT_FILE);
    var properties = new Properties();

    if (!ivyFile.exists())
    {
      // A missing file reads as empty, so getters return null or fall back rather than fail.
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

  private int readVersionFromLegacyProjectFile()
  {
    FileResource pref = rootFolder.file(".settings/ch.veltavan.ivy.designer.prefs");
    if (!pref.exists())
    {
      return 0;
    }
    String content = pref.read().string();
    // Takes the first match, e.g. "PROJECT_VERSION=120001" gives 120001; no match gives 0.
    Pattern pattern = Pattern.compile("PROJECT_VERSION=(\\d+)");
    Matcher matcher = pattern.matcher(content);
    if (matcher.find())
    {
      return Integer.parseInt(matcher.group(1));
    }
    return 0;
  }

  /**
   * Load the preferences as scope of the ivy project we hold
   * 
   * @return the preferences object to modify preferences
   */
  public IEclipsePreferences load()
  {
    IScopeContext scope = resourceService.getProjectPreferenceScopeContext(project);
    return scope.getNode("ch.veltavan.ivy.designer");
  }

  /**
   * Get all keys of the store
   */
  public String[] keys()
  {
    try
    {
      IEclipsePreferences pref = load();
      // Returned names are the stored, already prefixed keys.
      return pref.keys();
    }
    catch (BackingStoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Performs a modification of this preferences as a single unit
   * @param prefChanger the hook to change how you want
   */
  public void modify(Consumer<IEclipsePreferences> prefChanger)
  {
    IEclipsePreferences prefs = load();
    prefChanger.accept(prefs);
    // Every modification is persisted immediately; if the consumer throws, save is skipped and
    // nothing is flushed.
    save(prefs);
  }

  /**
   * save the preferences to persist
   * 
   * @param preference
   *          the scope context preferences to flush
   */
  private static void save(IEclipsePreferences preference)
  {
    try
    {
      try
      {
        preference.flush();
      }
      finally
      {
        // sync runs in finally, so it is attempted even when flush fails; if both throw, the
        // exception from sync replaces the one from flush.
        preference.sync();
      }
    }
    catch (BackingStoreException ex)
    {
      // A BackingStoreException from either flush or sync is rethrown unchecked, so callers of
      // modify and setVersion never see a checked exception.
      throw new RuntimeException("Failed to save preferences " + preference, ex);
    }
  }

  /**
   * Update the stored data format version of the project preferences
   * 
   * @param version
   *          the data format version to store
   */
  public void setVersion(int version)
  {
    setVersion(Key.VERSION_KEY, version);
  }
  
  /**
   * Read the stored data format version of the project preferences
   * 
   * @return the version or 0 if version could not be read
   */
  public int getVersion()
  {
    return getVersion(Key.VERSION_KEY, 0);
  }
  
  /**
   * @return true if the stored version is older than {@link #CURRENT}
   */
  public boolean isOutdated()
  {
    // A project with no stored version reads as 0 and is therefore always outdated; equal or newer
    // versions are not.
    if (getVersion() < CURRENT)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Read the stored data format version of the project preferences
   * 
   * @param key
   *          the version key name
   * @param defaultVersion
   *          version to take if we cannot be read from store
   * 
   * @return the version or default defaultVersion if version could not be read
   */
  public int getVersion(String key, int defaultVersion)
  {
    // getInt falls back to defaultVersion when the key is absent or its value is not an int.
    return load().getInt(qualifiedKey(key), defaultVersion);
  }
  
  /**
   * Store the data format version of the project preferences
   * 
   * @param key
   *          the version key name
   * @param version
   *          the data format version to store
   */
  public void setVersion(String key, int version)
  {
    modify(prefs -> 
    {
      prefs.putInt(qualifiedKey(key), version);
    });
  }

  /**
   * @return the key prefixed with the preferences page id
   */
  private String qualifiedKey(String key)
  {
    // For example "PROJECT_VERSION" becomes "ch.veltavan.ivy.project.preferences:PROJECT_VERSION",
    // equal to Key.QUALIFIED_PROJECT_VERSION; reads and writes must both use this prefix to hit
    // the same entry.
    return Key.PREFERENCES_PAGE_ID + ":" + key;
  }

  /** 
   * Eclipse preference keys that are used by this page. 
   */
  public static interface Key
  {
    /** 
     * id of designer project preference page 
     */
    String PREFERENCES_PAGE_ID = "ch.veltavan.ivy.project.preferences";

    /** 
     * Version of the stored project preferences 
     */
    String VERSION_KEY = "PROJECT_VERSION";
    
    /**
      * Fully qualified version key name.
      */
    String QUALIFIED_PROJECT_VERSION = PREFERENCES_PAGE_ID + ":" + VERSION_KEY;
  }

}
