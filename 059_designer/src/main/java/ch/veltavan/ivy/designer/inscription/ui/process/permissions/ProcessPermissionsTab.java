/*
 * Inscription tab titled "Permissions" that builds its ProcessPermissionsUiTabModel from the
 * configurator and, on UI creation, makes a ProcessPermissionsComposite and binds the tab model's
 * permission model to it.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.permissions;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.element.process.PermissionConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProcessPermissionsTab extends AbstractUiModelSwtInscriptionTab<ProcessPermissionsUiTabModel>
{
  public ProcessPermissionsTab(PermissionConfigurator configurator)
  {
    super(new ProcessPermissionsUiTabModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Permissions";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new ProcessPermissionsComposite(parent, SWT.NONE);
    // ProcessPermissionUiModel does the binding with its own IvySwtBinder.
    model.permission.bindTo(ui);
    return ui;
  }
}
