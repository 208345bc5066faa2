/*
 * Keeps the designer's workspaces in a single shared instance, backed by a concurrent map keyed by
 * id. The map starts with one workspace named "designer", and every workspace it creates is marked
 * running. Export, project import and market install all throw IllegalStateException.
 */
package ch.veltavan.ivy.web.ide.manager.impl;

import ch.veltavan.ivy.web.ide.manager.WorkspaceRepository;
import ch.veltavan.ivy.web.ide.market.MarketProductInstaller;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;
import ch.veltavan.ivy.web.ide.rest.workspace.MarketInstallResult;
import ch.veltavan.ivy.web.ide.workspace.Workspace;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Workspace repository of the designer.
 * All its workspaces are always running.
 */
public class DesignerWorkspaceRepository implements WorkspaceRepository
{
  public static final DesignerWorkspaceRepository INSTANCE = new DesignerWorkspaceRepository();

  private static final String DESIGNER_WS_NAME = "designer";
  
  private final Map<String, Workspace> workspaces = new ConcurrentHashMap<>();
  
  private DesignerWorkspaceRepository()
  {
    // The seed entry is keyed by its name, while created workspaces are keyed by getId().
    workspaces.put(DESIGNER_WS_NAME, createDesignerWS(DESIGNER_WS_NAME));
  }
  
  private Workspace createDesignerWS(String name)
  {
    var ws = new Workspace(name, name, null, "default");
    ws.setRunning(true);
    return ws;
  }

  @Override
  public Stream<Workspace> workspaces()
  {
    return workspaces.values().stream();
  }

  @Override
  public void removeWorkspace(String id)
  {
    // Removing an unknown id does nothing, and the seeded designer workspace can be removed like
    // any other.
    workspaces.remove(id);
  }

  @Override
  public Workspace createWorkspace(WorkspaceInit workspaceInit)
  {
    // An invalid name throws here, before anything is built or the map changes.
    workspaceInit.validateAndThrow();
    var name = workspaceInit.name();
    var ws = createDesignerWS(name);
    var id = ws.getId();
    // putIfAbsent checks for a duplicate and inserts in one atomic step, so when two creates race
    // on the same id, one throws and the first entry is kept.
    if (workspaces.putIfAbsent(id, ws) != null)
    {
      throw new IllegalArgumentException("Workspace with id '"+id+"' already exists");
    }
    return ws;
  }

  @Override
  public Path exportWorkspace(String id)
  {
    throw createNotSupported();
  }

  @Override
  public void importProjects(String id, Path file, String fileName, Optional<ProjectIdentifier> dependentProject)
  {
    throw createNotSupported();
  }

  @Override
  public MarketInstallResult installMarketProduct(String id, MarketProductInstaller.ProductInstallParams params)
  {
    throw createNotSupported();
  }  
  
  /**
   * Returns the exception rather than throwing it, so each caller writes "throw
   * createNotSupported()".
   */
  private IllegalStateException createNotSupported()
  {
    return new IllegalStateException("Not supported on designer");
  }
}
