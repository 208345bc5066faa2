/*
 * Builds the "Event" inscription tab for a third-party wait event. The constructor builds a
 * Pi3rdEventTabUiModel from the configurator. createUiAndBindToModel then creates the shared event
 * tab composite, hides its Java class row, and binds the ID and expiry models to their widgets.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.intermediate.ThirdPartyWaitEventConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class Pi3rdEventTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  public final Pi3rdEventTabUiModel model;

  public Pi3rdEventTab(ThirdPartyWaitEventConfigurator configurator)
  {
    super();
    this.model = new Pi3rdEventTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tabModel;
  }

  @Override
  public String getTabName()
  {
    return "Event";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    PiEventTabComposite ui = new PiEventTabComposite(parent);
    // The third-party model has no Java class model, so this row is excluded from the layout.
    ui.hideJavaClass(true);
    model.idModel.bindTo(ui.eventId);
    model.expiryModel.bindTo(ui.expiryComposite);
    // The expiry section starts open only when a duration is set. With the empty default duration
    // it starts collapsed.
    ui.expiryExpander.setExpanded(!model.expiryModel.isDefault());
    return ui;
  }
}
