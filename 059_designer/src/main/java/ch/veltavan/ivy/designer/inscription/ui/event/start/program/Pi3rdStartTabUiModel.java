/*
 * Model for the third party start tab: a tab model plus a permission model. The permission model
 * works on the protected start view of the configurator and is given the tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.event.start.protect.RequestPermissionModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.pi.ThirdPartyProgramStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;

public class Pi3rdStartTabUiModel extends UiModel<ThirdPartyProgramStart, ThirdPartyProgramStartConfigurator>
{
  /**
   * The field initializer runs before the constructor body, so tabModel already exists when it is
   * passed to the permission model.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final RequestPermissionModel permissionModel;

  Pi3rdStartTabUiModel(ThirdPartyProgramStartConfigurator configurator)
  {
    super(configurator);
    this.permissionModel = new RequestPermissionModel(configurator.toProtectedStartConfigurator(), tabModel);
  }
}
