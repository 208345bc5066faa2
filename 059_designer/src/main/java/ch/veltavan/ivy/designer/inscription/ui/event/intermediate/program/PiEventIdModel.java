/*
 * Wraps the event ID of a wait element in a script editor model. Reads and writes go straight to
 * the element's getEventId and setEventId, and validation runs EventIdValidator.validateId. The
 * model adds itself to the tab model when it is built, and bindTo later connects it to the editor
 * of a PiEventIdComposite.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.intermediate.EventIdConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.EventIdValidator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateIdentified;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Supplier;

public class PiEventIdModel
{
  private final UiModelValidation<EventIdValidator> validator;
  private final EventIdConfigurator configurator;
  public final UiScriptEditorModel id;

  PiEventIdModel(EventIdConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    // The factory builds an EventIdValidator from this configurator and whatever r it is handed.
    this.validator = new UiModelValidation<>(r -> new EventIdValidator(configurator, r));
    this.id = createExpressionModel();
    tab.addChild(id);
  }

  public void bindTo(PiEventIdComposite composite)
  {
    IvySwtBinder binder = new IvySwtBinder();
    binder.bind(id).to(composite.id);
  }

  private UiScriptEditorModel createExpressionModel()
  {
    var wait = configurator.getElement();
    // Deferred, so validation runs against the element's ID at the moment it is asked for, not at
    // construction.
    Supplier<ValidationState> validate = () -> validator.validateWith(EventIdValidator::validateId);

    return new IvyUiModelFactory()
      .scriptExpressionEditor(wait::getEventId, wait::setEventId, configurator.scriptModel)
      .withDefaultValue("")
      .withValidator(validate);
  }

  /**
   * True while the ID still equals the empty default set in createExpressionModel.
   */
  public boolean isDefault()
  {
    return id.isDefault();
  }
}
