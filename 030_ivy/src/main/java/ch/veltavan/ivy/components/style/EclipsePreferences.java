/*
 * Reads string preferences from an optional project-scoped node, falling back to a workspace-wide
 * Eclipse instance-scope node, and writes only to the instance-scope node. The factory methods
 * build either a project-and-global reader or a global-only one. The constructor resolves both
 * nodes once, so each later lookup is just two node reads.
 */
package ch.veltavan.ivy.components.style;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

@SuppressWarnings("restriction")
public class EclipsePreferences
{
  private IEclipsePreferences projectPrefs;
  private IEclipsePreferences globalPrefs;
  
  public static EclipsePreferences createIvyPrefsFor(IProject project)
  {
    return new EclipsePreferences(project, "ch.veltavan.ivy.designer", "ch.veltavan.ivy.designer.ide");
  }

  public static EclipsePreferences createIvyPrefsGlobal()
  {
    return createGlobal("ch.veltavan.ivy.designer.ide");
  }
  
  public static EclipsePreferences createGlobal(String globalQualifier)
  {
    return new EclipsePreferences(null, null, globalQualifier);
  }

  public EclipsePreferences(IProject project, String projectQualifier, String globalQualifier)
  {
    if (project != null)
    {
      // The project scope comes from the injected persistence service, so the global injector must
      // be set up before a project-bound instance is built.
      projectPrefs = toScope(project).getNode(projectQualifier);
    }
    globalPrefs = InstanceScope.INSTANCE.getNode(globalQualifier);
  }

  private IScopeContext toScope(IProject project)
  {
    IResourcePersistencyService fileService = DiCore.getGlobalInjector().getInstance(IResourcePersistencyService.class);
    return fileService.getProjectPreferenceScopeContext(project);
  }

  /**
   * The project lookup uses the full string form of the qualified name, while the global fallback
   * uses only its local name, so one property can sit under different keys in the two scopes.
   * Returns null when neither scope holds it.
   */
  public String get(QualifiedName property)
  {
    String value = null;
    if (projectPrefs != null)
    {
      value = projectPrefs.get(property.toString(), null);
    }
    if (value == null)
    {
      value = globalPrefs.get(property.getLocalName(), null);
    }
    return value;
  }
  
  public String get(QualifiedName property, String defaultValue)
  {
    String value = get(property);
    if (value == null)
    {
      return defaultValue;
    }
    return value;
  }

  public void setGlobal(String property, String value)
  {
    globalPrefs.put(property, value);
  }

}
