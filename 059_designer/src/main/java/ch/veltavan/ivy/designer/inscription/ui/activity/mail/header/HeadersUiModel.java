/*
 * Holds the model entries for the six mail header fields, each a macro expression editor added to
 * the given tab. All reads and writes go through one EmailHeaderAccess over the configurator's
 * process element. Every field shares one UiModelValidation that runs HeaderValidator::validate,
 * so all six fields report the same header check. The six create methods differ only in the header
 * getter and setter they call.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.mail.header;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.config.activity.mail.EmailHeaderAccess;
import ch.veltavan.ivy.process.config.activity.mail.HeaderValidator;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class HeadersUiModel
{
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final EmailConfigurator configurator;
  private final EmailHeaderAccess headers;
  private UiModelValidation<HeaderValidator> validator;
  public final UiScriptEditorModel subject;
  public final UiScriptEditorModel from;
  public final UiScriptEditorModel replyTo;
  public final UiScriptEditorModel to;
  public final UiScriptEditorModel cc;
  public final UiScriptEditorModel bcc;

  public HeadersUiModel(EmailConfigurator configurator, UiTabModel tab)
  {
    this.configurator = configurator;
    // A single validator instance serves all six fields. It builds a HeaderValidator from the
    // configurator and the result object that UiModelValidation supplies.
    this.validator = new UiModelValidation<>(result -> new HeaderValidator(configurator, result));
    // The get and set lambdas of every field model go through this header access.
    this.headers = new EmailHeaderAccess(configurator.processElement);
    
    subject = createSubjectModel();
    from = createFromModel();
    replyTo = createReplyTo();
    to = createTo();
    cc = createCC();
    bcc = createBCC();
    
    // addChild returns an object that accepts further addChild calls, so the six entries are
    // registered in one chain, subject first.
    tab.addChild(subject)
      .addChild(from)
      .addChild(replyTo)
      .addChild(to)
      .addChild(cc)
      .addChild(bcc);
  }

  private UiScriptEditorModel createSubjectModel()
  {
    Supplier<MacroExpression> get = () -> headers.get().getSubject();
    // Changes go through headers.modify with a lambda that sets a single header, rather than
    // through a setter on the value returned by get(). The other five create methods follow the
    // same pattern.
    Consumer<MacroExpression> set = macro -> headers.modify(h -> h.setSubject(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(HeaderValidator::validate);
    // Casts the result of withValidator back to UiScriptEditorModel for the public field; every
    // create method here does the same.
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }
  
  private UiScriptEditorModel createFromModel()
  {
    Supplier<MacroExpression> get = () -> headers.get().getFrom();
    Consumer<MacroExpression> set = macro -> headers.modify(h -> h.setFrom(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(HeaderValidator::validate);
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }
  
  private UiScriptEditorModel createReplyTo()
  {
    Supplier<MacroExpression> get = () -> headers.get().getReplyTo();
    Consumer<MacroExpression> set = macro -> headers.modify(h -> h.setReplyTo(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(HeaderValidator::validate);
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }
  
  private UiScriptEditorModel createTo()
  {
    Supplier<MacroExpression> get = () -> headers.get().getTo();
    Consumer<MacroExpression> set = macro -> headers.modify(h -> h.setTo(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(HeaderValidator::validate);
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }
  
  private UiScriptEditorModel createCC()
  {
    Supplier<MacroExpression> get = () -> headers.get().getCC();
    Consumer<MacroExpression> set = macro -> headers.modify(h -> h.setCC(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(HeaderValidator::validate);
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }
  
  private UiScriptEditorModel createBCC()
  {
    Supplier<MacroExpression> get = () -> headers.get().getBCC();
    Consumer<MacroExpression> set = macro -> headers.modify(h -> h.setBCC(macro));
    Supplier<ValidationState> validate = () -> validator.validateWith(HeaderValidator::validate);
    return (UiScriptEditorModel) create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }
}
