/*
 * Describes one workspace by id, name, filesystem path and security context name, plus a running
 * flag that callers toggle. For package callers it converts itself into a WorkspaceBean, deriving
 * a relative base URL from the security context name.
 */
package ch.veltavan.ivy.web.ide.rest.workspace;

import ch.veltavan.ivy.restricted.model.value.IWebLinkFactory;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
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

  /**
   * Starts false and changes only through setRunning.
   */
  private boolean running = false;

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

  WorkspaceBean toBean() {
    // Stays empty if any step below throws, so the bean is still built, just with an empty base
    // URL.
    var baseUrl = "";
    try {
      // The context name is mapped to a URL path, and the web link factory turns it into a
      // relative link.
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
