// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.internal.finder.AbstractMatcher;
import org.eclipse.jst.jsf.common.internal.resource.DefaultJarLocator;
import org.eclipse.jst.jsf.common.internal.resource.JavaCoreMediator;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglib;

/** Finds the facelet tag libraries in the jars of a project's class path (META-INF/*.taglib.xml). */
public class JarFileFaceletTaglibLocator extends AbstractFaceletTaglibLocator
{
  private final TagRecordFactory factory;
  private final DefaultJarLocator jarLocator = new DefaultJarLocator(List.of(new AbstractMatcher.AlwaysMatcher()),
          new JavaCoreMediator());

  public JarFileFaceletTaglibLocator(TagRecordFactory factory)
  {
    super(JarFileFaceletTaglibLocator.class.getName(), "Facelet tag libraries in jars");
    this.factory = factory;
  }

  @Override
  protected Map<String, ? extends IFaceletTagRecord> doLocate(IProject project)
  {
    Map<String, IFaceletTagRecord> records = new LinkedHashMap<>();
    for (File jar : jarLocator.locate(project != null ? project : factory.getProject()))
    {
      try (JarFile jarFile = new JarFile(jar))
      {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements())
        {
          JarEntry entry = entries.nextElement();
          if (entry.getName().startsWith("META-INF/") && entry.getName().endsWith(".taglib.xml"))
          {
            try (InputStream in = jarFile.getInputStream(entry))
            {
              FaceletTaglib taglib = FaceletTaglibParser.parse(in);
              if (taglib != null)
              {
                // In this stub the factory is used only for its project, and records come from
                // FaceletTaglibParser with a null descriptor; the public locator builds them
                // through its TagRecordFactory.
                records.putIfAbsent(taglib.getNamespaceUri(), FaceletTaglibParser.toRecord(taglib, null));
              }
            }
          }
        }
      }
      catch (IOException ex)
      {
        // an unreadable jar has no libraries
      }
    }
    return records;
  }
}
