/*
 * Keeps one preference node's key/value pairs in a project's ".settings/<qualifier>.prefs" file,
 * backed by an in-memory Properties map. The constructor loads the file once, and every get, put,
 * remove and clear then works only on that map until flush or sync writes the whole map back
 * through save. The typed getters and setters store each value as its string form and parse it
 * again when read. Hierarchy and listener methods do nothing: node, parent and absolutePath return
 * null, childrenNames is empty and nodeExists is false.
 */
package ch.veltavan.ivy.persistence.filesystem.internal.preferences;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.SortedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferenceNodeVisitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class FileSystemEclipsePreference implements IEclipsePreferences
{

  private final IProject project;
  private final String qualifier;
  /**
   * Holds all values of this node; only load and save touch the disk.
   */
  private final Properties preferences;

  public FileSystemEclipsePreference(IProject project, String qualifier)
  {
    this.project = project;
    this.qualifier = qualifier;
    this.preferences = new SortedProperties();
    // Loading here means a missing file yields an empty node, while an unreadable one makes the
    // constructor throw IllegalStateException.
    load();
  }
  
  /**
   * Resolved anew on each call, e.g. qualifier "a.b" gives ".settings/a.b.prefs" in the project;
   * the file may not exist yet.
   */
  public IFile file()
  {
    IFolder folder = project.getFolder(".settings");
    return folder.getFile(qualifier+".prefs");
  }
  
  @Override
  public void accept(IPreferenceNodeVisitor visitor)
  {      
  }

  @Override
  public void addNodeChangeListener(INodeChangeListener listener)
  {      
  }

  @Override
  public void addPreferenceChangeListener(IPreferenceChangeListener listener)
  {      
  }

  @Override
  public Preferences node(String path)
  {
    return null;
  }

  @Override
  public void removeNode()
  {      
  }

  @Override
  public void removeNodeChangeListener(INodeChangeListener listener)
  {
  }

  @Override
  public void removePreferenceChangeListener(IPreferenceChangeListener listener)
  {
  }

  @Override
  public String absolutePath()
  {
    return null;
  }

  @Override
  public String[] childrenNames()
  {
    return new String[0];
  }

  @Override
  public void clear() 
  {
    preferences.clear();
  }

  @Override
  public void flush() throws BackingStoreException
  {
    save();
  }

  @Override
  public String get(String key, String def)
  {
    return preferences.getProperty(key, def);
  }

  @Override
  public boolean getBoolean(String key, boolean def)
  {
    return Boolean.valueOf(get(key, Boolean.toString(def)));
  }

  @Override
  public byte[] getByteArray(String key, byte[] def)
  {
    String defaultString = null;
    if (def != null)
    {
      defaultString = new String(def);      
    }
    String value = get(key, defaultString);
    return (value == null) ? null : value.getBytes();  
  }

  @Override
  public double getDouble(String key, double def)
  {
    return Double.valueOf(get(key, Double.toString(def)));
  }

  @Override
  public float getFloat(String key, float def)
  {
    return Float.valueOf(get(key, Float.toString(def)));
  }

  @Override
  public int getInt(String key, int def)
  {
    return Integer.parseInt(get(key, Integer.toString(def)));
  }

  @Override
  public long getLong(String key, long def)
  {
    return Long.parseLong(get(key, Long.toString(def)));
  }

  @Override
  public String[] keys()
  {
    return preferences.keySet().stream()
            .map(Object::toString)
            .collect(Collectors.toList()).toArray(String[]::new);
  }

  @Override
  public String name()
  {
    return qualifier;
  }

  @Override
  public boolean nodeExists(String pathName) 
  {
    return false;
  }

  @Override
  public Preferences parent()
  {
    return null;
  }

  @Override
  public void put(String key, String value) 
  {
    preferences.setProperty(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value)
  {
    put(key, Boolean.toString(value));
  }

  @Override
  public void putByteArray(String key, byte[] value)
  {
    put(key, new String(value));
  }

  @Override
  public void putDouble(String key, double value)
  {
    put(key, Double.toString(value));
  }

  @Override
  public void putFloat(String key, float value)
  {
    put(key, Float.toString(value));
  }

  @Override
  public void putInt(String key, int value)
  {
    put(key, Integer.toString(value));
  }

  @Override
  public void putLong(String key, long value)
  {
    put(key, Long.toString(value));
  }

  @Override
  public void remove(String key)
  {
    preferences.remove(key);
  }

  @Override
  public void sync() throws BackingStoreException
  {
    save();
  }
  
  /**
   * Serializes the map with PropertiesUtil and replaces the file content; a CoreException surfaces
   * as BackingStoreException.
   */
  private void save() throws BackingStoreException
  {
    try
    {
      String propertiesRaw = PropertiesUtil.toString(preferences);
      EclipseResourceUtil.setContent(file(), propertiesRaw);
    }
    catch (CoreException ex)
    {
      throw new BackingStoreException("Could not store prefs file", ex);
    } 
  }
  
  /**
   * Properties.load adds and overwrites entries but never removes existing ones, so calling this
   * again does not drop keys missing from the file.
   */
  public void load()
  {
    try
    {
      if (!file().exists())
      {
        return;
      }
      try (InputStream is = file().getContents())
      {
        preferences.load(is);
      }
    }
    catch (IOException | CoreException ex)
    {
      throw new IllegalStateException("Could not load prefs file", ex);
    }
  }
}
