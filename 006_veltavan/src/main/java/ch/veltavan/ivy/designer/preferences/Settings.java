package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.Pair;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Provides access to settings
 */
public abstract class Settings implements IPropertyChangeListener
{
  /**
   * Defines the scope for accessing settings*.*<br> <ul><li><p>WorkSpace<p> Get settings from PreferenceStore.
   * Preference Store is connected to settings page and default left-hand settings, if not set</li><br>
   * <li><p>Project<p> Get settings from the project preferences, if not set from workspace settings.
   * Dev can not decide to use workspace setting.</li><br> <li><p>Project and Workspace<p> Dev decides via
   * "use project settings" flag if settings from project file is returned</li></ul> <p> For
   * global settings see {@link Settings#getPreferenceStore()}
   */
  public enum SCOPE
  {
    /**
     * All settings are available only via preference store default.
     */
    WORKSPACE,
    /**
     * settings are stored in property file.
     */
    PROJECT,
    /**
     * Settings can be indicated as project specific. <br> If not project is provided from which the property
     * file is fetched, the preference store is used.
     */
    PROJECT_AND_WORKSPACE,;
  }

  /**
   * Workspace store from the designer plugin, set once in the constructor.
   */
  IPreferenceStore store = null;
  /**
   * Each pair holds a listener and its project; a null project marks a global listener.
   */
  private ArrayList<Pair<IPropertyChangeListener, Object>> listeners = null;
  private final SCOPE scope;
  /**
   * Every constructed instance is added here and never removed, so fireSettingsChanged reaches all
   * of them.
   */
  private static ArrayList<Settings> settings = new ArrayList<Settings>();

  /**
   * Creates settings with scope {@link SCOPE#PROJECT_AND_WORKSPACE}
   */
  protected Settings()
  {
    // Project values apply only where the project sets its "useProjectSettings" flag.
    this(Settings.SCOPE.PROJECT_AND_WORKSPACE);
  }

  /**
   * constructor for special cases. It is possible to indicate a certain initial scope. e.g. a page uses
   * {@link SCOPE#WORKSPACE} to have workspace only settings
   * @param initialScope scope for settings
   */
  protected Settings(Settings.SCOPE initialScope)
  {
    // The instance is registered before its fields are set, so a fireSettingsChanged during
    // construction would reach it half built.
    settings.add(this);
    this.listeners = new ArrayList<Pair<IPropertyChangeListener, Object>>();
    this.store = this.getPreferenceStore();
    // Changes in the workspace store are forwarded to every listener through propertyChange.
    this.store.addPropertyChangeListener(this);
    this.scope = initialScope;
  }

  /**
   * Fire settings changed.
   * @param pageId page id of changed settings
   * @param resource project of changed setting
   * @param name name of the changed property
   * @param value value passed as old value of the event
   */
  public static void fireSettingsChanged(String pageId, IResource resource, String name, String value)
  {
    // The event source is the resource, which firePropertyChangedEvent compares with each
    // listener's project; the new value is always null.
    PropertyChangeEvent event = new PropertyChangeEvent(resource, name, value, null);
    for (Settings s : settings)
    {
      for (String page : s.getAssignedPages())
      {
        if(page.equals(pageId))
        {
          s.firePropertyChangedEvent(event);
          // Stops after the first matching page, so one instance fires at most once even if a page
          // id is listed twice.
          break;
        }
      }      
    }
  }

  /**
   * List of page id's which can act to a property change
   * @return page ids
   */
  public abstract String[] getAssignedPages();

  /**
   * Get global or local preference for configured page
   * @param ivyProject relevant project
   * @param pageId
   * @param name preference name
   * @return read preference
   */
  public String getOverlayedPreferenceValue(IIvyProject ivyProject, String pageId, Enum<?> name)
  {
    // The enum constant name is the key, e.g. Key.SHOW_GRID gives "SHOW_GRID".
    return getOverlayedPreferenceValue(ivyProject, pageId, name.toString());
  }

  /**
   * Get global or local preference for configured page
   * @param ivyProject relevant project
   * @param pageId
   * @param name preference name
   * @return read preference
   */
  public String getOverlayedPreferenceValue(IIvyProject ivyProject, String pageId, String name)
  {
    // The project value wins only if a project is given, its settings apply, and it holds a value;
    // otherwise the workspace store answers.
    String ws = null;
    if(ivyProject != null)
    {
      IProject project = ivyProject.getProject();
      if(useProjectSettings(project, pageId.toString()))
      {
        ws = getProperty(project, pageId.toString(), name);
      }
    }
    if(ws != null)
    {
      return ws;
    }
    return store.getString(name);
  }

  /**
   * Stores a preference into the preference store
   * @param name
   * @param value
   */
  public void setOverlayedPreferenceValue(String name, String value)
  {
    // Writes only the workspace store; project values are never written here.
    store.setValue(name, value);
  }

  /**
   * PROJECT always uses project values, WORKSPACE never; PROJECT_AND_WORKSPACE reads the page's
   * flag, and only the exact text "true" enables it.
   */
  private boolean useProjectSettings(IResource resource, String pageId)
  {
    if (Settings.SCOPE.PROJECT.equals(this.scope))
    {
      return true;
    }
    if (Settings.SCOPE.WORKSPACE.equals(this.scope))
    {
      return false;
    }
    String use = getProperty(resource, pageId, "useProjectSettings");
    return "true".equals(use);
  }

  /**
   * Returns null for a null resource or one that is not a project.
   */
  private static String getProperty(IResource resource, String pageId, String name)
  {
    if(resource == null || !(resource instanceof IProject))
    {
      return null;
    }
    IScopeContext projectScope= new ProjectScope((IProject) resource);
    IEclipsePreferences projectPreferences= projectScope.getNode("ch.veltavan.ivy.designer");
    // The key is the qualified name's text, "<pageId>:<name>", e.g. "<pageId>:SHOW_GRID".
    return projectPreferences.get(new QualifiedName(pageId, name).toString(), null);
  }

  /**
   * Adds a listener for changes of setting at local level, if project is provided, or listener for setting at
   * global level, if project is null.<br>
   *   Global listener will be called even if local setting have changed.
   * @param ivyProject the local project, which settings is synchronized, otherwise null is provided
   * @param listener
   */
  public void addPropertyChangeListener(IIvyProject ivyProject, IPropertyChangeListener listener)
  {
    // A null project registers a global listener.
    Object project = null;
    if(ivyProject != null)
    {
      project = ivyProject.getProject();
    }
    synchronized (listeners)
    {
      // The same listener may be added more than once; each entry is kept.
      listeners.add(new Pair<IPropertyChangeListener, Object>(listener, project));  
    }
  }

  /**
   * The given listener stops to care
   * @param listener to remove
   */
  public void removePropertyChangeListener(IPropertyChangeListener listener)
  {
    synchronized (listeners)
    {
      // Only the first matching entry is removed; returning right away stops the loop from going
      // on over the changed list.
      for (Pair<IPropertyChangeListener, Object> p : listeners)
      {
        IPropertyChangeListener left = p.getLeft();
        if(left.equals(listener))
        {
          listeners.remove(p);
          return;
        }
      }
    }
  }

  /**
   * Workspace changes reach all listeners, whether bound to a project or not.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    for (Pair<IPropertyChangeListener, Object> p : copyOfListeners())
    {
      p.getLeft().propertyChange(event);
    }
  }

  /**
   * Taken under the lock of add and remove, so listeners may change while an event is dispatched.
   */
  private ArrayList<Pair<IPropertyChangeListener, Object>> copyOfListeners()
  {
    synchronized (listeners)
    {
      return new ArrayList<Pair<IPropertyChangeListener, Object>>(listeners);
    }
  }

  /**
   * Global listeners get every event; a project listener gets it only when the source is the same
   * project.
   */
  private void firePropertyChangedEvent(PropertyChangeEvent event)
  {
    for (Pair<IPropertyChangeListener, Object> p : copyOfListeners())
    {
      if(p.getRight() == null)
      {
        p.getLeft().propertyChange(event);
        continue;
      }
      if(p.getRight().equals(event.getSource()))
      {
        p.getLeft().propertyChange(event);
      }
    }
  }

  /** Gives the preference store for workspace settings. To work with local settings use {@link Settings#getOverlayedPreferenceValue(IIvyProject, String, String)}.
   * There is no syncronisation between these two.
   * @return the workspace rooted preference store  
   */
  public final IPreferenceStore getPreferenceStore()
  {
    return DesignerIDEPlugin.getDefault().getPreferenceStore();
  }
}
