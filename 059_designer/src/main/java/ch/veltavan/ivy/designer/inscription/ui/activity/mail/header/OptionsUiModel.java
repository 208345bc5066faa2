/*
 * Model for the mail error options. It holds a checkbox entry for failing on a missing attachment,
 * defaulting to false, and a combo entry for exception handling. The combo is built by
 * StaticExceptionModelFactory from the configurator's exception config and validated with
 * MailExceptionValidator::validateError. Both entries are registered on the given tab, and
 * isDefault lets HeaderTab decide whether to open its options section.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.ivy.designer.inscription.ui.activity.program.StaticExceptionModelFactory;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.mail.MailExceptionConfigurator;
import ch.veltavan.ivy.process.config.activity.mail.MailExceptionValidator;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class OptionsUiModel
{
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final MailExceptionConfigurator configurator;
  private UiModelValidation<MailExceptionValidator> validator;
  public final UiCheckboxModel failMissing;
  public final UiComboModel<IgnoreableExceptionConfig> errorHandler;

  public OptionsUiModel(MailExceptionConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    this.validator = new UiModelValidation<>(result -> new MailExceptionValidator(configurator, result));
    failMissing = createFailMissing();
    errorHandler = createErrorsModel();
    
    tab.addChild(failMissing)
      .addChild(errorHandler);
  }
  
  public boolean isDefault()
  {
    // True only when both entries hold their defaults. For example, a checked failMissing makes
    // this false, so HeaderTab expands Options.
    return errorHandler.isDefault() &&
            failMissing.isDefault();
  }

  private UiCheckboxModel createFailMissing()
  {
    Supplier<Boolean> get = () -> configurator.getElement().doFailIfAttachmentIsMissing();
    // Both get and set call configurator.getElement() on every use: get reads
    // doFailIfAttachmentIsMissing and set writes through setFailItAttachmentIsMissing.
    Consumer<Boolean> set = fail -> configurator.getElement().setFailItAttachmentIsMissing(fail);
    return (UiCheckboxModel) create.checkbox(get, set)
      .withDefaultValue(false);
  }

  private UiComboModel<IgnoreableExceptionConfig> createErrorsModel()
  {
    Supplier<ValidationState> validate = () -> validator.validateWith(MailExceptionValidator::validateError);
    // Only the validator is added to the factory's combo; the cast restores the typed combo model
    // for the public field.
    return (UiComboModel<IgnoreableExceptionConfig>) StaticExceptionModelFactory.create(configurator.exception)
            .withValidator(validate);
  }
}
