/*
 * Builds the "Trigger" inscription tab for a request start. The constructor wraps the configurator
 * in a TriggerTabUiModel, and createUiAndBindToModel builds the widgets, sets their first
 * visibility from the stored triggerable flag and binds each model field to its control.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.trigger;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ResponsibilityComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

/**
 * Configures whether a request start can be started by a trigger from another process, who is responsible
 * for the triggered task and further trigger options.
 */
public class TriggerTab extends AbstractUiModelSwtInscriptionTab<TriggerTabUiModel> implements UiModelInscriptionTab
{
  public TriggerTab(RequestStartConfigurator elementConfigurator)
  {
    super(new TriggerTabUiModel(elementConfigurator));
  }

  @Override
  public String getTabName()
  {
    return "Trigger";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    TriggerTabComposite ui = new TriggerTabComposite(parent);
    // The composite hides its dependent controls when built, so this makes a start that is already
    // triggerable show its responsible and options section as soon as the tab opens.
    ui.visible(this.model.enabled.getChecked());

    binder.bind(this.model.enabled).to(ui.isTriggerable);
    // Responsibility is bound through the ResponsibilityComposite's own Binder, not the
    // IvySwtBinder passed in, because its model type differs from the plain checkbox and script
    // models.
    new ResponsibilityComposite.Binder(this.model.responsible).to(ui.responsible);
    binder.bind(this.model.attachBusinessCase).to(ui.options.attachToBusinessCase);
    binder.bind(this.model.delay).to(ui.options.delayEditor);

    return ui;
  }
}
