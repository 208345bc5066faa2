// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Reads the extended action contributor of an editor from the extension point
 * {@value #EXTENSION_POINT} (elements with attributes "targetID" and "class").
 */
public class ExtendedEditorActionBuilder
{
  public static final String EXTENSION_POINT = "org.eclipse.wst.sse.ui.extendedEditorActions";

  /** the contributor registered for the editor id, or null */
  public IExtendedContributor readActionExtensions(String editorId)
  {
    IExtensionRegistry registry = RegistryFactory.getRegistry();
    if (registry == null)
    {
      return null;
    }
    for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT))
    {
      if (editorId.equals(element.getAttribute("targetID")) && element.getAttribute("class") != null)
      {
        try
        {
          Object contributor = element.createExecutableExtension("class");
          if (contributor instanceof IExtendedContributor extended)
          {
            return extended;
          }
        }
        catch (CoreException ex)
        {
          return null;
        }
      }
    }
    return null;
  }
}
