/*
 * Holds the UI models behind the third-party wait event tab: one tab model plus an event ID model
 * and an expiry model. Each is built from its own view of the configurator and registered as a
 * child of the tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.intermediate.ThirdPartyWaitEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;

public class Pi3rdEventTabUiModel extends UiModel<ThirdPartyWaitEvent, ThirdPartyWaitEventConfigurator>
{
  /**
   * Initialized at declaration, so it exists before the constructor body passes it to the child
   * models.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final PiEventIdModel idModel;
  public final PiExpiryModel expiryModel;

  Pi3rdEventTabUiModel(ThirdPartyWaitEventConfigurator configurator)
  {
    super(configurator);
    this.idModel = new PiEventIdModel(configurator.toEventConfigurator(), tabModel);
    this.expiryModel = new PiExpiryModel(configurator.toExpiryConfigurator(), tabModel);
  }
}
