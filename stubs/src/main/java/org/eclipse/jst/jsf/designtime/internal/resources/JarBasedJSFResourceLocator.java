// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.designtime.internal.resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.internal.resource.ContentTypeResolver;
import org.eclipse.jst.jsf.common.internal.resource.DefaultJarLocator;

/** Finds the JSF resources in the jars of a project's class path (META-INF/resources/library/name). */
public class JarBasedJSFResourceLocator implements IJSFResourceLocator
{
  private static final String PREFIX = "META-INF/resources/";
  private final DefaultJarLocator jarLocator;
  private final ContentTypeResolver contentTypeResolver;

  public JarBasedJSFResourceLocator(List<?> noResultListeners, List<?> listeners, DefaultJarLocator jarLocator,
          ContentTypeResolver contentTypeResolver)
  {
    this.jarLocator = jarLocator;
    this.contentTypeResolver = contentTypeResolver;
  }

  @Override
  public List<JSFResource> locate(IProject project)
  {
    List<JSFResource> resources = new ArrayList<>();
    for (File jar : jarLocator.locate(project))
    {
      try (JarFile jarFile = new JarFile(jar))
      {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements())
        {
          String name = entries.nextElement().getName();
          if (!name.startsWith(PREFIX) || name.endsWith("/"))
          {
            continue;
          }
          String path = name.substring(PREFIX.length());
          int slash = path.lastIndexOf('/');
          if (slash > 0)
          {
            resources.add(new JSFResource(new LibraryResourceIdentifier(path.substring(slash + 1), path.substring(0, slash)),
                    contentTypeResolver));
          }
        }
      }
      catch (IOException ex)
      {
        // an unreadable jar has no resources
      }
    }
    return resources;
  }
}
