/*
 * Tab model for permissions holding one ProcessPermissionUiModel, whose field is initialized after
 * super(configurator) returns, so the child can read the configurator and tab from this parent.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.permissions;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.element.process.PermissionConfigurator;

public class ProcessPermissionsUiTabModel extends UiModel<ch.veltavan.ivy.process.model.Process, PermissionConfigurator>
{
  public final ProcessPermissionUiModel permission = new ProcessPermissionUiModel(this);

  public ProcessPermissionsUiTabModel(PermissionConfigurator configurator)
  {
    super(configurator);
  }
}
