/*
 * Builds the "Event" inscription tab for a wait event. The constructor builds a PiEventTabUiModel
 * from the configurator. createUiAndBindToModel then creates the event tab composite and binds the
 * Java class, event ID and expiry models to their matching sections.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.intermediate.WaitEventConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class PiEventTab extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  public final PiEventTabUiModel model;

  public PiEventTab(WaitEventConfigurator configurator)
  {
    super();
    this.model = new PiEventTabUiModel(configurator);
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
    model.javaModel.bindTo(ui.javaClass);
    model.idModel.bindTo(ui.eventId);
    model.expiryModel.bindTo(ui.expiryComposite);
    // The expiry section starts open only when a duration is set. With the empty default duration
    // it starts collapsed.
    ui.expiryExpander.setExpanded(!model.expiryModel.isDefault());
    return ui;
  }
}
