/*
 * Model side of the Content tab for an email element, with two entries added as children of the
 * inherited tab. The first is a macro editor model that reads and writes the message body and is
 * checked by a BodyValidator. The second is a combo model offering the TEXT and HTML content
 * types, with TEXT as its default. Each setter takes the current message, changes one part of it
 * and hands the result back to the process element through setMessage.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.content;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.mail.BodyValidator;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ContentTabUiModel extends UiModel<EMail, EmailConfigurator>
{
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final UiModelValidation<BodyValidator> validator;
  public final UiScriptEditorModel bodyModel;
  public final UiComboModel<MailContentType> type;

  ContentTabUiModel(EmailConfigurator configurator)
  {
    super(configurator);
    // The factory lambda builds a BodyValidator over this configurator, using the result object
    // that UiModelValidation hands it.
    validator = new UiModelValidation<>(result -> new BodyValidator(configurator, result));
    
    bodyModel = createBodyModel();
    tab.addChild(bodyModel);
    
    type = createContentType();
    tab.addChild(type);
  }

  private UiScriptEditorModel createBodyModel()
  {
    Supplier<MacroExpression> get = () -> configurator.processElement.getMessage().body();
    // Writes back by passing the message returned from body(macro) to setMessage, rather than only
    // calling body(macro) on the current message.
    Consumer<MacroExpression> set = macro -> configurator.processElement.setMessage(configurator.processElement.getMessage().body(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(BodyValidator::validate);
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
        .withValidator(validate);
  }

  public UiComboModel<MailContentType> createContentType()
  {
    var mail = configurator.processElement;
    // Only TEXT and HTML are offered. withDefaultValue marks TEXT as the combo's default value.
    return create.combo(() -> mail.getMessage().contentType(), type -> mail.setMessage(mail.getMessage().contentType(type)),
            List.of(MailContentType.TEXT, MailContentType.HTML))
          .withDefaultValue(MailContentType.TEXT);
  }
}
