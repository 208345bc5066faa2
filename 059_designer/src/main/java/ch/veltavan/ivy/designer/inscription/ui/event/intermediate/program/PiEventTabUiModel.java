/*
 * Holds the UI models behind the wait event tab: one tab model plus Java class, event ID and
 * expiry models. Each is built from its own view of the configurator and registered as a child of
 * the tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.common.program.JavaClassModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.intermediate.WaitEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;

public class PiEventTabUiModel extends UiModel<WaitEvent, WaitEventConfigurator>
{
  /**
   * Initialized at declaration, so it exists before the constructor body passes it to the child
   * models.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final JavaClassModel javaModel;
  public final PiEventIdModel idModel;
  public final PiExpiryModel expiryModel;

  PiEventTabUiModel(WaitEventConfigurator configurator)
  {
    super(configurator);
    this.javaModel = new JavaClassModel(configurator.toJavaBeanConfigurator(), tabModel);
    this.idModel = new PiEventIdModel(configurator.toEventConfigurator(), tabModel);
    this.expiryModel = new PiExpiryModel(configurator.toExpiryConfigurator(), tabModel);
  }
}
