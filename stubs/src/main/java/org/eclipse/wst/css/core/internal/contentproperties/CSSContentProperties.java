// Stand-in for the Eclipse CSS tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.css.core.internal.contentproperties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/** CSS settings of a resource (e.g. the CSS profile), kept in the preferences of its project. */
public class CSSContentProperties
{
  private static final String QUALIFIER = "org.eclipse.wst.css.core";

  /** sets the CSS setting for the resource and stores the project's preferences */
  public static void setProperty(String key, IResource resource, String value)
  {
    IEclipsePreferences node = new ProjectScope(resource.getProject()).getNode(QUALIFIER);
    String path = resource.getProjectRelativePath().toString();
    IEclipsePreferences resourceNode = (IEclipsePreferences) (path.isEmpty() ? node : node.node(path));
    resourceNode.put(key, value);
    try
    {
      node.flush();
    }
    catch (BackingStoreException ex)
    {
      throw new IllegalStateException("Cannot store CSS setting " + key + " of " + resource, ex);
    }
  }
}
