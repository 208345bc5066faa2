// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.maven.settings.Settings;
import org.apache.maven.settings.io.xpp3.SettingsXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.m2e.core.embedder.IMavenConfiguration;

/**
 * The Maven settings: offline mode and local repository come from the user settings
 * (~/.m2/settings.xml, when there is one); the global update policy is kept in memory.
 */
public class MavenConfigurationImpl implements IMavenConfiguration
{
  private final Settings settings = readUserSettings();
  private volatile String globalUpdatePolicy;

  @Override
  public boolean isOffline()
  {
    return settings.isOffline();
  }

  @Override
  public String getGlobalUpdatePolicy()
  {
    return globalUpdatePolicy;
  }

  /** sets the update policy that overrides those of all repositories; null for none */
  public void setGlobalUpdatePolicy(String globalUpdatePolicy)
  {
    this.globalUpdatePolicy = globalUpdatePolicy;
  }

  /** the local repository folder: the one the user settings name, else ~/.m2/repository */
  public File getLocalRepositoryDirectory()
  {
    String local = settings.getLocalRepository();
    if (local != null && !local.isBlank())
    {
      return new File(local.replace("${user.home}", System.getProperty("user.home")));
    }
    return new File(userMavenFolder(), "repository");
  }

  private static File userMavenFolder()
  {
    return new File(System.getProperty("user.home"), ".m2");
  }

  private static Settings readUserSettings()
  {
    File file = new File(userMavenFolder(), "settings.xml");
    if (!file.isFile())
    {
      return new Settings();
    }
    try (InputStream in = Files.newInputStream(file.toPath()))
    {
      return new SettingsXpp3Reader().read(in, false);
    }
    catch (IOException | XmlPullParserException ex)
    {
      throw new IllegalStateException("Cannot read the Maven user settings " + file, ex);
    }
  }
}
