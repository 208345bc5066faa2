/*
 * Tab UI model for an element's end page. It builds the selector's model with a getter and setter
 * on the process element's page template path and attaches validation by PageModifierValidator. It
 * then registers that model as a child of the tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.end;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.end.PageModifierConfigurator;
import ch.veltavan.ivy.process.config.event.end.PageModifierValidator;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class EndPageTabUiModel extends UiModel<WebPaged,PageModifierConfigurator>
{
  public final UiModelValidation<PageModifierValidator> validator;
  public final EndPageSelector.UiModel fileInput;

  public EndPageTabUiModel(PageModifierConfigurator configurator)
  {
    super(configurator);
    // UiModelValidation supplies the lambda's validator argument, which is wrapped with the
    // configurator into a PageModifierValidator.
    validator = new UiModelValidation<>(validator -> new PageModifierValidator(configurator, validator));
    fileInput = createModel();
    tab.addChild(fileInput);
  }

  /**
   * The getter and setter work on configurator.processElement rather than the selector model's
   * default element accessors, and a validator is attached to the model.
   */
  public EndPageSelector.UiModel createModel()
  {
    Supplier<String> get = () -> configurator.processElement.getPageTemplatePath().getPath();
    Consumer<String> set = uri -> configurator.processElement.setPageTemplatePath(TemplateUrl.create(uri));
    // Each validation run calls PageModifierValidator.validate through the shared wrapper and
    // yields its ValidationState.
    Supplier<ValidationState> validate = () -> validator.validateWith(PageModifierValidator::validate);
    // The project is resolved from configurator.project through IProcessModelVersion.
    var model = new EndPageSelector.UiModel(get, set, IIvyProject.of(IProcessModelVersion.of(configurator.project)), configurator.processElement);
    model.withValidator(validate);
    return model;
  }
}
