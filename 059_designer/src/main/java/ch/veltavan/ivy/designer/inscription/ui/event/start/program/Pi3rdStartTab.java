/*
 * Start tab for a third party program start, driven by a Pi3rdStartTabUiModel. It reuses
 * PiStartTabComposite with the Java class section hidden and binds only the permission section.
 * The permission expander opens when the permission model holds a setting other than the default.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.pi.ThirdPartyProgramStartConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class Pi3rdStartTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  private final Pi3rdStartTabUiModel model;

  public Pi3rdStartTab(ThirdPartyProgramStartConfigurator configurator)
  {
    this.model = new Pi3rdStartTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tabModel;
  }

  @Override
  public String getTabName()
  {
    return "Start";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new PiStartTabComposite(parent);
    // No Java class model exists here, so the section is taken out of the layout rather than left
    // unbound.
    ui.hideJavaClass(true);
    model.permissionModel.bindTo(ui.permissionComposite);
    // Expanded only when the permission is not at its default, so non-default settings are visible
    // at once.
    ui.permissionExpander.setExpanded(!model.permissionModel.isDefault());
    return ui;
  }
}
