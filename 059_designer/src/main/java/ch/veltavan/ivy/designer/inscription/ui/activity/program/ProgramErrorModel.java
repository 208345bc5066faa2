/*
 * Connects a program's exception setting to a read-only combo. The combo model reads and writes
 * through the exception configurator, validates on demand with a program exception validator, and
 * registers with the tab model so its state counts toward the tab. bindTo attaches it to the
 * composite's combo.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.pi.ProgramExceptionConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.ProgramExceptionValidator;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Supplier;

public class ProgramErrorModel
{
  private final UiModelValidation<ProgramExceptionValidator> validator;
  private final ProgramExceptionConfigurator exConfigurator;
  public final UiComboModel<IgnoreableExceptionConfig> errorModel;

  ProgramErrorModel(ProgramExceptionConfigurator configurator, UiTabModel tab)
  {
    exConfigurator = configurator;
    // The validator is built from this configurator and the result object that UiModelValidation
    // supplies.
    validator =
            new UiModelValidation<>(
                    result -> new ProgramExceptionValidator(exConfigurator, result));
    errorModel = createErrorsModel();
    tab.addChild(errorModel);
  }

  private UiComboModel<IgnoreableExceptionConfig> createErrorsModel()
  {
    // Validation is lazy: the supplier runs only when the combo model asks for a validation state.
    Supplier<ValidationState> validate = () -> validator
            .validateWith(ProgramExceptionValidator::validateException);

    return StaticExceptionModelFactory.create(exConfigurator.exception)
            .withValidator(validate);
  }

  public void bindTo(ProgramErrorComposite composite)
  {
    // Each call creates its own binder, so binding twice links the model to two combos.
    var binder = new IvySwtBinder();
    binder.bind(errorModel)
            .to(composite.programError);
  }

  public boolean isDefault()
  {
    return errorModel.isDefault();
  }
}
