/*
 * Adds plugin.xml files from local project directories to the ones the parent provider finds. It
 * starts from the parent's list. When run inside an 'extensions' directory, it scans that
 * directory and then moves on to the neighbouring 'workspace' directory. A project is added only
 * when its classes or target/classes folder appears on the JVM class path.
 */
package ch.veltavan.ivy.extension.internal.provider;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DevPluginXmlFileExtensionProvider extends PluginXmlFileExtensionProvider
{

  private static final String WORKSPACE = "workspace";

  @Override
  protected List<URL> getPluginXmlResources() throws IOException
  {
    List<URL> pluginXmlResources = super.getPluginXmlResources();
    // Parent of the absolute working directory, so running from /dev/workspace/projA yields
    // /dev/workspace.
    File workspace = new File("").getAbsoluteFile().getParentFile();
    if (workspace.getName().equals("extensions"))
    {
      addPluginXmlResourceInDirectory(workspace, pluginXmlResources);
      // After scanning extensions, switch to the sibling directory, so /dev/extensions becomes
      // /dev/workspace.
      workspace = new File(workspace.getParentFile(), WORKSPACE);
    }
    // Fails only for a directory named workspace (in any case) that does not exist, which can only
    // follow the switch from extensions.
    if (WORKSPACE.equalsIgnoreCase(workspace.getName()) && !workspace.exists())
    {
      throw new IllegalStateException("Current directory must either be 'workspace' or 'extensions'");
    }
    // Any other directory is scanned regardless of its name.
    addPluginXmlResourceInDirectory(workspace, pluginXmlResources);
    return pluginXmlResources;
  }

  /** Adds the plugin.xml of every project in the directory whose classes are on the class path. */
  private void addPluginXmlResourceInDirectory(File workspace, List<URL> pluginXmlResources) throws MalformedURLException
  {
    String classpath = System.getProperty("java.class.path");
    for (File projectDir : workspace.listFiles())
    {
      if (projectDir.isDirectory())
      {
        File pluginXml = new File(projectDir, "plugin.xml");
        if (pluginXml.exists())
        {
          File classesDir = new File(projectDir, "classes");
          File mvnClassesDir = new File(projectDir, "target" + File.separator + "classes");
          // The test is a substring match against the whole class path string, not against
          // individual entries.
          if (classpath.contains(classesDir.getAbsolutePath()) || classpath.contains(mvnClassesDir.getAbsolutePath()))
          {
            pluginXmlResources.add(pluginXml.toURI().toURL());
          }
        }
      }
    }
  }

}
