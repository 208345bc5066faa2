/*
 * Start tab for a third-party program interface activity. It reuses the program interface
 * composite but hides the Java class row, so only the error and timeout models of its UI model are
 * bound. The editor gets the tab model that both child models registered with.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class Pi3rdActivityTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  public final Pi3rdActivityTabUiModel model;

  public Pi3rdActivityTab(ThirdPartyProgramInterfaceConfigurator configurator)
  {
    model = new Pi3rdActivityTabUiModel(configurator);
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
    ui.hideJavaClass(true); // this is the single difference to the PiActivityTab.java

    model.errorModel.bindTo(ui.programComposite);
    model.timeoutModel.bindTo(ui.timeoutComposite);
    // The timeout section opens on creation only when the seconds expression differs from its
    // empty default, so a configured timeout is shown at once.
    ui.timeout.setExpanded(!model.timeoutModel.isDefault());
    return ui;
  }
}
