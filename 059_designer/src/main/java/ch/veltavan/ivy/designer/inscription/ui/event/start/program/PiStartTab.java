/*
 * Start tab for a program start, driven by a PiStartTabUiModel. It builds a PiStartTabComposite,
 * binds the Java class and permission models to their widgets, and opens the permission expander
 * when the permission is not the default.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.pi.ProgramStartConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.layout.GridSize;

import org.eclipse.swt.widgets.Composite;

public class PiStartTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  /**
   * Public so the editor can reach the Java class combo and hook the bean notifier to it.
   */
  public final PiStartTabUiModel model;

  public PiStartTab(ProgramStartConfigurator configurator)
  {
    this.model = new PiStartTabUiModel(configurator);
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
    model.javaModel.bindTo(ui.javaClass);
    model.permissionModel.bindTo(ui.permissionComposite);
    ui.permissionExpander.setExpanded(!model.permissionModel.isDefault());
    // Ties the grid size of the permission violation label to the Java class label so both
    // sections line up.
    GridSize.sync(ui.permissionComposite.violationLabel, ui.javaClass.lblJava);
    return ui;
  }
}
