package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Optional;

/**
 * The selection of an element.
 * <p>
 * Selects a project and optional the resource data model.
 */
public interface Selection<C extends SelectionContext, R extends ISavableResourceDataModel> {

  /**
   * Gets the selection context.
   *
   * @return the selection context
   */
  C context();

  /**
   * Gets the project.
   * <p>
   * May be empty if application or process model version does no longer exists.
   *
   * @return the project
   */
  Optional<Project> project();

  /**
   * Gets the PMV.
   * <p>
   * May be empty if the application or process model version does no longer exists.
   *
   * @return the PMV
   */
  Optional<IProcessModelVersion> pmv();

  /**
   * Gets the resource data model.
   * <p>
   * May be empty if none is selected or it does not exists.
   *
   * @return the resource data model
   */
  Optional<R> rdm();

}
