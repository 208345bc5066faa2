/*
 * Bundles a function call's optional project, optional resource data model and untyped payload,
 * with typed accessors that return empty rather than failing when the stored value has another
 * type.
 */
package ch.veltavan.ivy.lsp.common.function;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.Optional;

public record FunctionContext(Optional<Project> project, Optional<?> rdm, Object payload) {

  /**
   * Derives the project from the data model, so both are empty together.
   */
  public FunctionContext(Optional<? extends IResourceDataModel> rdm, Object payload) {
    this(rdm.map(IResourceDataModel::project), rdm, payload);
  }

  public <R extends IResourceDataModel> Optional<R> getRdm(Class<R> what) {
    return rdm.filter(what::isInstance).map(what::cast);
  }

  public <T> Optional<T> getPayload(Class<T> what) {
    return Optional.ofNullable(payload)
      .filter(what::isInstance)
      .map(what::cast);
  }

}
