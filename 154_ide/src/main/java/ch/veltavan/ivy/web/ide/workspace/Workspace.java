/*
 * Describes one IDE workspace by id, name, directory and security context, with a changeable
 * running flag and its own settings object. toBean turns it into a REST bean and derives a
 * relative base URL from the security context name.
 */
package ch.veltavan.ivy.web.ide.workspace;

import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.web.ide.rest.workspace.WorkspaceBean;
import ch.veltavan.log.Logger;

import java.net.URI;
import java.nio.file.Path;

public class Workspace
{
  private static final Logger LOGGER = Logger.getLogger(Workspace.class);

  private final String id;
  private final String name;
  private final Path path;
  private final String securityContextName;
  private boolean running = false;

  /**
   * Created once per workspace and never replaced, so every caller reads and changes the same
   * settings instance.
   */
  private final WorkspaceSettings settings = new WorkspaceSettings();

  public Workspace(String id, String name, Path path, String securityContextName)
  {
    this.id = id;
    this.name = name;
    this.path = path;
    this.securityContextName = securityContextName;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public Path getPath()
  {
    return path;
  }

  public String getSecurityContextName()
  {
    return securityContextName;
  }

  public boolean isRunning()
  {
    return running;
  }

  public void setRunning(boolean running)
  {
    this.running = running;
  }

  public WorkspaceSettings settings()
  {
    return settings;
  }

  public WorkspaceBean toBean()
  {
    String baseUrl = "";
    // If the path or link cannot be built, the error is logged and the bean gets an empty base URL
    // instead of failing.
    try
    {
      var uri = URI.create(SecurityContextUrlPath.toPath(securityContextName));
      baseUrl = IWebLinkFactory.create(uri).getRelative();
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to resolve workspace base url", ex);
    }
    return new WorkspaceBean(id, name, baseUrl, running);
  }
}
