/*
 * Model for the program start tab: a tab model, a Java class model on the bean view of the
 * configurator, and a permission model on its protected start view. Both sub-models receive the
 * same tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.common.program.JavaClassModel;
import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.pi.ProgramStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;

public class PiStartTabUiModel extends UiModel<ProgramStart, ProgramStartConfigurator>
{

  /**
   * Initialized before the constructor body, so both sub-models receive a tab model that already
   * exists.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final JavaClassModel javaModel;
  public final RequestPermissionModel permissionModel;

  PiStartTabUiModel(ProgramStartConfigurator configurator)
  {
    super(configurator);
    this.javaModel = new JavaClassModel(configurator.toJavaBeanConfigurator(), tabModel);
    this.permissionModel = new RequestPermissionModel(configurator.toProtectedStartConfigurator(), tabModel);
  }

}
