/*
 * Declares the operations on one set of workspaces. Workspaces can be listed, removed, created and
 * exported, and projects or market products can be installed into a workspace by its id.
 * WorkspaceInit carries the requested name and an optional path, but its validation checks only
 * the name against the workspace-name format.
 */
package ch.veltavan.ivy.web.ide.manager;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.web.ide.market.MarketProductInstaller;
import ch.veltavan.ivy.web.ide.rest.project.ProjectIdentifier;
import ch.veltavan.ivy.web.ide.rest.workspace.MarketInstallResult;
import ch.veltavan.ivy.web.ide.validator.ArtifactValidator;
import ch.veltavan.ivy.web.ide.workspace.Workspace;

import io.swagger.v3.oas.annotations.media.Schema;

import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

public interface WorkspaceRepository
{
  public Stream<Workspace> workspaces();

  public void removeWorkspace(String id);

  public Workspace createWorkspace(WorkspaceInit workspaceInit);

  public Path exportWorkspace(String workspaceId);

  public void importProjects(String id, Path file, String fileName, Optional<ProjectIdentifier> dependentProject);

  public MarketInstallResult installMarketProduct(String id, MarketProductInstaller.ProductInstallParams params);

  public record WorkspaceInit(
          @Schema(requiredMode = Schema.RequiredMode.REQUIRED) String name,
          String path) implements ArtifactValidator
  {
    /**
     * The path is left null when only a name is given.
     */
    public WorkspaceInit(String name)
    {
      this(name, null);
    }

    @Override
    public void validateAndThrow()
    {
      validateAndThrow(CommonFormats.WORKSPACE_NAME, name);
    }
  }
}
