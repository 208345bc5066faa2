package ch.veltavan.ivy.web.ide.manager;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.web.ide.manager.impl.WorkspaceManagerImpl;
import ch.veltavan.ivy.web.ide.workspace.Workspace;

import com.google.inject.ImplementedBy;

import java.util.Optional;

/**
 * Manages the workspaces for the web ide lsp server.
 * 
 */
@ImplementedBy(WorkspaceManagerImpl.class)
public interface WorkspaceManager extends IManager
{
  static WorkspaceManager instance()
  {
    // Resolved from the global injector. Unless another binding exists, @ImplementedBy selects
    // WorkspaceManagerImpl.
    return DiCore.getGlobalInjector().getInstance(WorkspaceManager.class);
  }
  
  /**
   * @param user = the user to access to
   * @return the workspace repository for this user
   */
  WorkspaceRepository get(IUser user);

  /**
   * Finds the workspace of the given security context
   */
  Optional<Workspace> findWorkspace(ISecurityContext ctx);
}
