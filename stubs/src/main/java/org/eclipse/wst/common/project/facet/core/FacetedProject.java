// Stand-in for the Eclipse faceted project framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.common.project.facet.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A project and its installed facets, read from and written to its facet settings file. */
final class FacetedProject implements IFacetedProject
{
  static final String SETTINGS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";
  private static final Pattern INSTALLED = Pattern.compile("<installed\\s+facet=\"([^\"]+)\"\\s+version=\"([^\"]+)\"\\s*/>");

  private final IProject project;
  /** facet id to version */
  private final Map<String, String> installed = new LinkedHashMap<>();

  FacetedProject(IProject project) throws CoreException
  {
    this.project = project;
    IFile file = project.getFile(SETTINGS_FILE);
    if (file.exists())
    {
      try (InputStream in = file.getContents(true))
      {
        // Only installed elements that put facet before version are read; WTP also keeps fixed
        // facets and runtimes in this file, and those are ignored here and dropped by the next
        // write.
        Matcher matcher = INSTALLED.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find())
        {
          installed.put(matcher.group(1), matcher.group(2));
        }
      }
      catch (java.io.IOException ex)
      {
        throw new CoreException(org.eclipse.core.runtime.Status.error("Cannot read " + file, ex));
      }
    }
  }

  @Override
  public IProject getProject()
  {
    return project;
  }

  @Override
  public boolean hasProjectFacet(IProjectFacet facet)
  {
    return installed.containsKey(facet.getId());
  }

  @Override
  public IFacetedProjectWorkingCopy createWorkingCopy()
  {
    return new FacetedProjectWorkingCopy(this);
  }

  /** installs the facet versions (in order, each with its configuration or null) and writes the settings file */
  void install(Map<IProjectFacetVersion, Object> facets, IProgressMonitor monitor) throws CoreException
  {
    for (Map.Entry<IProjectFacetVersion, Object> entry : facets.entrySet())
    {
      // Unlike WTP, which runs each facet's install delegate, this stub only creates the folder
      // named by a configuration property ending in CONFIG_FOLDER and records the version.
      if (entry.getValue() instanceof InstallConfig config)
      {
        String configFolder = config.getStringPropertyEndingWith("CONFIG_FOLDER");
        if (configFolder != null && !project.getFolder(configFolder).exists())
        {
          project.getFolder(configFolder).create(true, true, monitor);
        }
      }
      installed.put(entry.getKey().getProjectFacet().getId(), entry.getKey().getVersionString());
    }
    writeSettings(monitor);
  }

  private void writeSettings(IProgressMonitor monitor) throws CoreException
  {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<faceted-project>\n");
    for (Map.Entry<String, String> entry : installed.entrySet())
    {
      xml.append("  <installed facet=\"").append(entry.getKey())
              .append("\" version=\"").append(entry.getValue()).append("\"/>\n");
    }
    xml.append("</faceted-project>\n");
    IFile file = project.getFile(SETTINGS_FILE);
    var content = new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8));
    if (file.exists())
    {
      file.setContents(content, true, false, monitor);
    }
    else
    {
      if (!file.getParent().exists())
      {
        project.getFolder(".settings").create(true, true, monitor);
      }
      file.create(content, true, monitor);
    }
  }
}
