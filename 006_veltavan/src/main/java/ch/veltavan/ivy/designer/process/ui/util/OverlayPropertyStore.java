/*
 * Serves the settings of a project property page by looking each name up first in the project's
 * preference node, and in the workbench store when the project holds no value. Every typed setter
 * goes through setProjectValue, which writes the value only while the page allows project settings
 * and otherwise removes it. A real change marks the store dirty and is announced to the listeners
 * registered here and through Settings. Defaults are never kept per project: reading and setting
 * them goes straight to the workbench store. Changes reach disk only when save flushes the node.
 */
package ch.veltavan.ivy.designer.process.ui.util;

import ch.veltavan.ivy.designer.preferences.Settings;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preference store of a {@link FieldEditorOverlayPage} shown as property page of a project. A value
 * stored in the project preferences (node "ch.veltavan.ivy.designer", key
 * "&lt;pageId&gt;:&lt;name&gt;", as {@link Settings} reads them) overlays the workspace value.
 * Values are written into the project preferences only while the page allows project specific
 * settings; otherwise writing removes the project value, so the workspace value applies again.
 */
public class OverlayPropertyStore implements IPersistentPreferenceStore
{
  private static final Logger LOGGER = Logger.getPackageLogger(OverlayPropertyStore.class);
  /**
   * One node per project holds the keys of every page; the page id prefix in each key keeps the
   * pages apart.
   */
  private static final String QUALIFIER = "ch.veltavan.ivy.designer";

  private final FieldEditorOverlayPage page;
  private final IResource resource;
  private final IPreferenceStore workbenchStore;
  private final String pageId;
  private final IEclipsePreferences projectPreferences;
  private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();
  /**
   * Set by each effective write or removal and cleared only by a successful flush, so needsSaving
   * stays true after a failed save.
   */
  private boolean dirty;

  public OverlayPropertyStore(FieldEditorOverlayPage page, IResource resource, IPreferenceStore workbenchStore, String pageId)
  {
    this.page = page;
    this.resource = resource;
    this.workbenchStore = workbenchStore;
    this.pageId = pageId;
    // Taken once for the resource's project, so any resource inside a project reads and writes the
    // settings of the whole project.
    this.projectPreferences = new ProjectScope(resource.getProject()).getNode(QUALIFIER);
  }

  /**
   * The preference node of the project; its parent node carries the name of the project.
   */
  public IEclipsePreferences getProjectPreferences()
  {
    return projectPreferences;
  }

  private String key(String name)
  {
    // Prefixes the name with the page id, e.g. page id "p" and name "n" give the key "p:n".
    return new QualifiedName(pageId, name).toString();
  }

  private String projectValue(String name)
  {
    // Null means the project holds no value, which every getter treats as falling back to the
    // workbench store.
    return projectPreferences.get(key(name), null);
  }

  private void setProjectValue(String name, String value)
  {
    String oldValue = projectValue(name);
    if (page.isProjectSettingsAllowed())
    {
      projectPreferences.put(key(name), value);
    }
    else
    {
      projectPreferences.remove(key(name));
      // Reporting null as the new value lets a removal be compared and announced like any other
      // change, e.g. from "5" to null.
      value = null;
    }
    // Writing the value already stored fires nothing and leaves dirty as it is; with project
    // settings off and no stored value, the removal is no change either.
    if (oldValue == null ? value != null : !oldValue.equals(value))
    {
      dirty = true;
      firePropertyChangeEvent(name, oldValue, value);
      Settings.fireSettingsChanged(pageId, resource, name, oldValue);
    }
  }

  @Override
  public void save()
  {
    try
    {
      projectPreferences.flush();
      // Reached only when flush returns, so a failed flush leaves the store dirty and only the
      // warning below records it.
      dirty = false;
    }
    catch (BackingStoreException ex)
    {
      LOGGER.warn("Could not save the project preferences of {0}", ex, resource);
    }
  }

  @Override
  public boolean needsSaving()
  {
    return dirty;
  }

  @Override
  public void addPropertyChangeListener(IPropertyChangeListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removePropertyChangeListener(IPropertyChangeListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public void firePropertyChangeEvent(String name, Object oldValue, Object newValue)
  {
    PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
    for (IPropertyChangeListener listener : listeners)
    {
      listener.propertyChange(event);
    }
  }

  @Override
  public boolean contains(String name)
  {
    // True if either level holds the name, so a project value counts even when the workbench store
    // lacks it.
    return projectValue(name) != null || workbenchStore.contains(name);
  }

  @Override
  public boolean isDefault(String name)
  {
    // Any project value makes the name non-default, even one equal to the workbench default.
    return projectValue(name) == null && workbenchStore.isDefault(name);
  }

  @Override
  public void setToDefault(String name)
  {
    String oldValue = projectValue(name);
    // Only the project value is removed; the workbench value is never touched, and without a
    // project value nothing changes and dirty stays as it is.
    if (oldValue != null)
    {
      projectPreferences.remove(key(name));
      dirty = true;
      firePropertyChangeEvent(name, oldValue, null);
      Settings.fireSettingsChanged(pageId, resource, name, oldValue);
    }
  }

  @Override
  public boolean getBoolean(String name)
  {
    String value = projectValue(name);
    // Boolean.parseBoolean gives true only for "true" in any case; any other project text reads as
    // false instead of falling back.
    return value == null ? workbenchStore.getBoolean(name) : Boolean.parseBoolean(value);
  }

  @Override
  public double getDouble(String name)
  {
    String value = projectValue(name);
    return value == null ? workbenchStore.getDouble(name) : parse(value, DOUBLE_DEFAULT_DEFAULT, Double::valueOf);
  }

  @Override
  public float getFloat(String name)
  {
    String value = projectValue(name);
    return value == null ? workbenchStore.getFloat(name) : parse(value, FLOAT_DEFAULT_DEFAULT, Float::valueOf);
  }

  @Override
  public int getInt(String name)
  {
    String value = projectValue(name);
    // A project value that is no number gives the IPreferenceStore default-default instead of the
    // workbench value, e.g. " 42 " gives 42 but "4x" gives 0.
    return value == null ? workbenchStore.getInt(name) : parse(value, INT_DEFAULT_DEFAULT, Integer::valueOf);
  }

  @Override
  public long getLong(String name)
  {
    String value = projectValue(name);
    return value == null ? workbenchStore.getLong(name) : parse(value, LONG_DEFAULT_DEFAULT, Long::valueOf);
  }

  @Override
  public String getString(String name)
  {
    String value = projectValue(name);
    return value == null ? workbenchStore.getString(name) : value;
  }

  private static <T> T parse(String value, T defaultValue, java.util.function.Function<String, T> parser)
  {
    try
    {
      // Trimmed because the valueOf parsers reject surrounding blanks; value is never null here,
      // as each caller checks for null first.
      return parser.apply(value.trim());
    }
    catch (NumberFormatException ex)
    {
      return defaultValue;
    }
  }

  @Override
  public boolean getDefaultBoolean(String name)
  {
    // Defaults come only from the workbench store; the project node holds none.
    return workbenchStore.getDefaultBoolean(name);
  }

  @Override
  public double getDefaultDouble(String name)
  {
    return workbenchStore.getDefaultDouble(name);
  }

  @Override
  public float getDefaultFloat(String name)
  {
    return workbenchStore.getDefaultFloat(name);
  }

  @Override
  public int getDefaultInt(String name)
  {
    return workbenchStore.getDefaultInt(name);
  }

  @Override
  public long getDefaultLong(String name)
  {
    return workbenchStore.getDefaultLong(name);
  }

  @Override
  public String getDefaultString(String name)
  {
    return workbenchStore.getDefaultString(name);
  }

  @Override
  public void setDefault(String name, double value)
  {
    workbenchStore.setDefault(name, value);
  }

  @Override
  public void setDefault(String name, float value)
  {
    workbenchStore.setDefault(name, value);
  }

  @Override
  public void setDefault(String name, int value)
  {
    workbenchStore.setDefault(name, value);
  }

  @Override
  public void setDefault(String name, long value)
  {
    workbenchStore.setDefault(name, value);
  }

  @Override
  public void setDefault(String name, String defaultObject)
  {
    workbenchStore.setDefault(name, defaultObject);
  }

  @Override
  public void setDefault(String name, boolean value)
  {
    workbenchStore.setDefault(name, value);
  }

  @Override
  public void putValue(String name, String value)
  {
    // Keeps the same allow-or-remove rule as setProjectValue but compares nothing and fires no
    // event; it marks the store dirty even when nothing changed.
    if (page.isProjectSettingsAllowed())
    {
      projectPreferences.put(key(name), value);
    }
    else
    {
      projectPreferences.remove(key(name));
    }
    dirty = true;
  }

  @Override
  public void setValue(String name, double value)
  {
    // Stored as text, e.g. 1.5 as "1.5", which the typed getters parse back.
    setProjectValue(name, String.valueOf(value));
  }

  @Override
  public void setValue(String name, float value)
  {
    setProjectValue(name, String.valueOf(value));
  }

  @Override
  public void setValue(String name, int value)
  {
    setProjectValue(name, String.valueOf(value));
  }

  @Override
  public void setValue(String name, long value)
  {
    setProjectValue(name, String.valueOf(value));
  }

  @Override
  public void setValue(String name, String value)
  {
    setProjectValue(name, value);
  }

  @Override
  public void setValue(String name, boolean value)
  {
    setProjectValue(name, String.valueOf(value));
  }
}
