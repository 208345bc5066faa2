/*
 * Checks IvyScript code, expressions, macros and mappings against the variable scope of an
 * IvyScriptInscriptionModel and adds the resulting messages to the ProcessValidationContext
 * result. Each check returns at once inside a Maven build context. Otherwise it declares all model
 * variables in a fresh script context and stops with one error if a variable type can't be
 * resolved. It then runs a validator set up for statements, expressions or macros and turns every
 * message into an info, warning or error at a JSON path. The with* setters change this instance's
 * state and affect only checks that run after them.
 */
package ch.veltavan.ivy.datawrapper.validation;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.error;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.validator.IScriptValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptMacroValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator.ValidatorConfiguration;
import ch.veltavan.validation.ValidationMessage;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

public class IvyScriptInscriptionValidator
{
  private static final String EQUAL_SIGN = "=";
  private final ProcessValidationContext ctx;
  /**
   * {0} receives the validator's message text; for mappings, {1} receives the mapping's left side.
   */
  private String validationText = "Script code: {0}";
  private final IvyScriptInscriptionModel scriptModel;
  private IIvyClass<?> requiredReturnType;
  /**
   * When null, messages are reported at the empty path from Path.of().
   */
  private ProjectValidatorResult.Path json;

  public IvyScriptInscriptionValidator(ProcessValidationContext ctx, IvyScriptInscriptionModel scriptModel)
  {
    this.ctx = ctx;
    this.scriptModel = scriptModel;
  }

  public IvyScriptInscriptionValidator withJson(ProjectValidatorResult.Path path)
  {
    this.json = path;
    return this;
  }

  public IvyScriptInscriptionValidator withValidationText(String validationText)
  {
    this.validationText = validationText;
    return this;
  }

  public IvyScriptInscriptionValidator withRequiredReturnType(IIvyClass<?> requiredReturnType)
  {
    this.requiredReturnType = requiredReturnType;
    return this;
  }

  public IvyScriptInscriptionValidator withRequiredReturnType(Function<IIvyScriptClassRepository, IIvyClass<?>> ivyClass)
  {
    // The function is resolved at once against the model's repository, not each time a validation
    // runs.
    return withRequiredReturnType(ivyClass.apply(this.scriptModel.getIvyScriptClassRepository()));
  }

  public void validateCode(String code)
  {
    validate(code, this::createCodeValidator);
  }

  public void validateExpression(IvyScriptExpression expression)
  {
    validateExpression(expression.getRawExpression());
  }

  public void validateExpression(String expression)
  {
    validate(expression, this::createExpressionValidator);
  }

  public IvyScriptInscriptionValidator validateScriptsInMacro(MacroExpression macro)
  {
    return validateScriptsInMacro(macro.getRawMacro());
  }

  public IvyScriptInscriptionValidator validateScriptsInMacro(String macro)
  {
    validate(macro, this::createMacroValidator);
    return this;
  }

  public void validateMacroStringFormat(String macro, String scriptReplacement, Predicate<String> validator, String validationError)
  {
    IEmbeddedScriptExpander expander = EmbeddedScriptExpanderFactory.createExpander();
    // Embedded scripts are replaced with scriptReplacement, so the predicate tests only the macro
    // text around them.
    String macroWithNoScripts = expander.replaceEmbeddedScriptsWith(macro, scriptReplacement);
    if (!validator.test(macroWithNoScripts))
    {
      // The error goes to the base JSON path with no mapping part, and validationError fills {0}.
      Message msg = error(jsonLocalized(null)).text(this.validationText, validationError);
      ctx.result().add(msg);
    }
  }

  private Path jsonLocalized(String mappingLeftSide)
  {
    if (this.json != null)
    {
      Path mapping = this.json;
      if (mappingLeftSide != null)
      {
        // For example, JSON path P and left side "out.name" give P with the added part "out.name".
        mapping = mapping.addParts(mappingLeftSide);
      }
      return mapping;
    }
    return Path.of();
  }

  public void validateRightSideOfMappings(Mappings mappings)
  {
    validateMappings(mappings, true);
  }

  public void validateMappings(Mappings mappings)
  {
    validateMappings(mappings, false);
  }

  private void validateMappings(Mappings mappings, boolean rightSideOnly)
  {
    if (ctx.context().isMaven())
    {
      return;
    }
    if (mappings.isEmpty())
    {
      return;
    }
    // One script context is built per call and shared by every mapping in the loop.
    IIvyScriptContext context = setupContext();
    if (context == null)
    {
      return;
    }

    for (Mapping mapping : mappings)
    {
      String mappingScript = getMappingScript(mapping, rightSideOnly);
      // A new validator is made for each mapping, so it uses the required return type in effect at
      // that moment.
      IvyScriptValidator validator = createExpressionValidator(context);
      validateAndReportMessagesAndDependencies(mappingScript,
              validator, mapping.getLeftSide());
    }
  }

  public void validateMappingsValue(Mappings mappings, Function<String, IIvyClass<?>> returnTypeFactory)
  {
    if (ctx.context().isMaven())
    {
      return;
    }
    if (mappings.isEmpty())
    {
      return;
    }
    IIvyScriptContext context = setupContext();
    if (context == null)
    {
      return;
    }

    for (Mapping mapping : mappings)
    {
      String mappingScript = mapping.getRightSide();
      // Empty right sides are skipped here, while validateMappings still checks such a mapping as
      // "left=".
      if (StringUtils.isEmpty(mappingScript))
      {
        continue;
      }
      // Overwrites the field; the last mapping's type stays in place for later expression checks
      // on this instance.
      withRequiredReturnType(returnTypeFactory.apply(mapping.getLeftSide()));
      IvyScriptValidator validator = createExpressionValidator(context);
      validateAndReportMessagesAndDependencies(mappingScript, validator, mapping.getLeftSide());
    }
  }

  private static String getMappingScript(Mapping mapping, boolean rightSideOnly)
  {
    if (rightSideOnly)
    {
      return mapping.getRightSide();
    }
    // For example, left "out.a" and right "in.b" become "out.a=in.b", which is then validated as
    // one expression.
    return mapping.getLeftSide() + EQUAL_SIGN + mapping.getRightSide();
  }

  private void validate(String expression, Function<IIvyScriptContext, IScriptValidator> validatorFactory)
  {
    if (ctx.context().isMaven())
    {
      return;
    }
    if (StringUtils.isBlank(expression))
    {
      // Null, empty or whitespace-only input gives no message at all.
      return;
    }
    IIvyScriptContext context = setupContext();
    if (context == null)
    {
      return;
    }
    IScriptValidator ivyScriptValidator = validatorFactory.apply(context);
    validateAndReportMessagesAndDependencies(expression, ivyScriptValidator, null);
  }

  private void validateAndReportMessagesAndDependencies(String code, IScriptValidator ivyScriptValidator, String mappingLeftSide)
  {
    // Only the messages from the result are reported.
    IvyScriptValidationResult validationResult = ivyScriptValidator.validateValueAndAnalyseDependencies(code);
    validationResult.messages().forEach(msg -> addLegazyMessage(msg, mappingLeftSide));
  }

  private void addLegazyMessage(ValidationMessage legazyMessage, String mappingLeftSide)
  {
    Message msg = toMessage(legazyMessage, mappingLeftSide);
    ctx.result().add(msg);
  }

  private Message toMessage(ValidationMessage legazyMessage, String mappingLeftSide)
  {
    // Each legacy severity maps to the Message of the same level, at the same path and with the
    // same text arguments.
    return switch(legazyMessage.severity)
    {
    case INFO -> Message.info(jsonLocalized(mappingLeftSide)).text(validationText, toMessageArguments(legazyMessage, mappingLeftSide));
    case WARNING -> Message.warn(jsonLocalized(mappingLeftSide)).text(validationText, toMessageArguments(legazyMessage, mappingLeftSide));
    case ERROR -> Message.error(jsonLocalized(mappingLeftSide)).text(validationText, toMessageArguments(legazyMessage, mappingLeftSide));
    };
  }

  private Object[] toMessageArguments(ValidationMessage message, String mappingLeftSide)
  {
    if (mappingLeftSide != null)
    {
      // With a left side there are two arguments, so validationText can refer to the mapping as
      // {1}.
      return new String[] {message.message, mappingLeftSide};
    }
    return new String[] {message.message};
  }

  private IIvyScriptContext setupContext()
  {
    List<Variable> variables = this.scriptModel.getVariables();
    // The first variable with a null type adds a single error and stops, and no script is
    // validated in that call.
    boolean success = checkVariableTypes(variables);
    if (!success)
    {
      return null;
    }
    return declareVariables(variables);
  }

  private boolean checkVariableTypes(List<Variable> variables)
  {
    for (Variable variable : variables)
    {
      if (variable.getType() == null)
      {
        Message msg = error(jsonLocalized(null)).text("Type of variable '" + variable.getName() + "' is not accessible");
        this.ctx.result().add(msg);
        return false;
      }
    }
    return true;
  }

  private IIvyScriptContext declareVariables(List<Variable> variables)
  {
    try
    {
      IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
      // A name declared twice throws, and the exception is rethrown unchecked out of the public
      // validate method.
      context.declareVariables(variables.toArray(new Variable[variables.size()]));
      return context;
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      throw new RuntimeException("Failed to validate Script code", ex);
    }
  }

  private IvyScriptValidator createCodeValidator(IIvyScriptContext context)
  {
    ValidatorConfiguration configuration = new ValidatorConfiguration();
    // Code is parsed as statements; expression validators leave this flag unset.
    configuration.setExpectingStatements(true);
    return createValidator(context, configuration);
  }

  private IvyScriptValidator createExpressionValidator(IIvyScriptContext context)
  {
    ValidatorConfiguration configuration = createExpressionConfig();
    return createValidator(context, configuration);
  }

  private ValidatorConfiguration createExpressionConfig()
  {
    ValidatorConfiguration configuration = new ValidatorConfiguration();
    // The model's return type applies first, and this validator's own return type, when set,
    // replaces it.
    if (this.scriptModel.getRequiredReturnType() != null)
    {
      configuration.setRequiredType(this.scriptModel.getRequiredReturnType());
    }
    if (this.requiredReturnType != null)
    {
      configuration.setRequiredType(this.requiredReturnType);
    }
    return configuration;
  }

  private IvyScriptValidator createValidator(IIvyScriptContext context, ValidatorConfiguration configuration)
  {
    return new IvyScriptValidator(this.scriptModel.getIvyScriptEngine(), context, configuration);
  }

  private IScriptValidator createMacroValidator(IIvyScriptContext context)
  {
    // The macro validator gets no configuration, so neither required return type applies to
    // macros.
    return new IvyScriptMacroValidator(this.scriptModel.getIvyScriptEngine(), context);
  }
}
