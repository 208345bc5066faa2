/*
 * Hands out one workspace repository per user name, created and started lazily on the first
 * request and cached in a concurrent map, except in designer-embedded mode where one shared
 * designer repository is returned. Each user's workspaces live in a folder named after the user
 * under the workspaces folder. findWorkspace, stop and removeAllWorkspaces act only on
 * repositories already created through get.
 */
package ch.veltavan.ivy.web.ide.manager.impl;

import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.manager.WorkspaceManager;
import ch.veltavan.ivy.web.ide.manager.WorkspaceRepository;
import ch.veltavan.ivy.web.ide.workspace.Workspace;
import ch.veltavan.ivy.webserver.IWebServer;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
@StartAfter({IWebServer.class, IProcessManager.class, ICaseMapRuntimeManager.class})
public class WorkspaceManagerImpl implements WorkspaceManager
{
  private final IFileAccess fileAccess;
  private final ISecurityContextRepository securityContextRepository;
  private final Map<String, UserWorkspaceRepositoryImpl> userWorkspaces = new ConcurrentHashMap<>();

  @Inject
  public WorkspaceManagerImpl(IFileAccess fileAccess, ISecurityContextRepository securityContextRepository)
  {
    this.fileAccess = fileAccess;
    this.securityContextRepository = securityContextRepository;
  }

  // Nothing is loaded at startup; user repositories appear only through get.
  public void start()
  {
  }

  @Override
  public WorkspaceRepository get(IUser user)
  {
    // In designer-embedded mode the user is not used at all.
    if (EngineMode.isEmbeddedInDesigner())
    {
      return DesignerWorkspaceRepository.INSTANCE;
    }
    String userName = user.getName();
    // computeIfAbsent runs createRepo, including its start that deploys projects, at most once per
    // user name.
    return userWorkspaces.computeIfAbsent(userName, this::createRepo);
  }

  @Override
  public Optional<Workspace> findWorkspace(ISecurityContext context)
  {
    // Searches only repositories created so far and returns the first workspace whose security
    // context name matches.
    return userWorkspaces.values().stream()
            .flatMap(UserWorkspaceRepositoryImpl::workspaces)
            .filter(ws -> ws.getSecurityContextName().equals(context.getName()))
            .findFirst();
  }

  private UserWorkspaceRepositoryImpl createRepo(String userName)
  {
    Path userWorkspacesPath = workspacesFolder().resolve(userName);
    UserWorkspaceRepositoryImpl repo = new UserWorkspaceRepositoryImpl(userName, userWorkspacesPath, securityContextRepository);
    repo.start();
    return repo;
  }

  public Path workspacesFolder()
  {
    // For root "/srv/ivy" this gives "/srv/ivy/data/workspaces", and user "u1" then resolves to
    // "/srv/ivy/data/workspaces/u1".
    return fileAccess.root().resolve("data").resolve("workspaces");
  }

  public void stop()
  {
    userWorkspaces.values().forEach(UserWorkspaceRepositoryImpl::stop);
    userWorkspaces.clear();
  }

  public String getName()
  {
    return "Workspace Manager";
  }

  // Unlike stop, this deletes every workspace of each loaded repository, including its security
  // context and, when inside the user folder, its files, then forgets the repositories.
  public void removeAllWorkspaces()
  {
    for (UserWorkspaceRepositoryImpl userWs : userWorkspaces.values())
    {
      userWs.workspaces().forEach(ws -> userWs.removeWorkspace(ws.getId()));
    }
    userWorkspaces.clear();
  }

}
