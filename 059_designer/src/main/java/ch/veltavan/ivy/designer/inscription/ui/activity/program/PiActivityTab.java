/*
 * Start tab for a program interface activity. It builds a fresh composite and binds the Java
 * class, program error and timeout models of its UI model to the matching widgets. The editor
 * reads the tab's state through the shared tab model returned by getModel.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.pi.ProgramInterfaceConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class PiActivityTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  public final PiActivityTabUiModel model;

  public PiActivityTab(ProgramInterfaceConfigurator configurator)
  {
    model = new PiActivityTabUiModel(configurator);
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
    var ui = new PiActivityTabComposite(parent);
    model.javaModel.bindTo(ui.javaClass);
    model.errorModel.bindTo(ui.programComposite);
    model.timeoutModel.bindTo(ui.timeoutComposite);

    // The timeout section opens only when the seconds expression is not its empty default.
    ui.timeout.setExpanded(!model.timeoutModel.isDefault());
    return ui;
  }

}
