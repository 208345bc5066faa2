package ch.veltavan.ivy.lsp.common.function;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.Optional;

/**
 * Context for editor functions from the editors.
 * Every function gets the current selected {@link ProjectModel} with the {@link IResourceDataModel} in an {@link Optional}.
 * The functions can cast the found {@link IResourceDataModel} or more specialized implementations thereof to their needs.
 * @param project - the {@link ProjectModel} the document resides in.
 * @param rdm - the possibly loaded {@link IResourceDataModel}.
 * @param payload - any additional data provided by the client / editors function call.
 */
public record FunctionContext(Optional<ProjectModel> project, Optional<?> rdm, Object payload)
{
  /**
   * The project is derived from the RDM, so an empty RDM also gives an empty project.
   */
  public FunctionContext(Optional<? extends IResourceDataModel> rdm, Object payload)
  {
    this(rdm.map(IResourceDataModel::project), rdm, payload);
  }

  @SuppressWarnings("unchecked")
  public <R extends IResourceDataModel> Optional<R> getRdm(Class<R> what)
  {
    // Empty when no RDM is loaded or it is not an instance of the requested type.
    return (Optional<R>)rdm.filter(what::isInstance).map(what::cast);
  }

  public <T> Optional<T> getPayload(Class<T> what)
  {
    // Empty when the payload is null or of another type.
    return Optional.ofNullable(payload)
            .filter(what::isInstance)
            .map(what::cast);
  }
}
