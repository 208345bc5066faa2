/*
 * Turns script validation results for one document into LSP diagnostics. supplyDiagnostics looks
 * up the script context by the document URI and builds a validator for the context's language. It
 * validates the whole document text and converts each message into a Diagnostic. Each message's
 * absolute start and end offsets become line and column positions, and the source given to the
 * constructor is attached to every diagnostic.
 */
package ch.veltavan.ivy.scripting.lsp.validation;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.lsp.Document;
import ch.veltavan.ivy.scripting.lsp.ScriptingService;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.validator.IScriptValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptMacroValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.validation.Severity;
import ch.veltavan.validation.ValidationMessage;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class ScriptingValidation {

  private final Document document;
  private final String source;

  public ScriptingValidation(Document document, String source) {
    this.document = document;
    this.source = source;
  }

  /**
   * A successful result returns no diagnostics at all, even if the result carries messages such as
   * infos.
   */
  public List<Diagnostic> supplyDiagnostics() {
    var scriptingContext = ScriptingService.getScriptContext(document.getUri());
    var validator = createValidator(scriptingContext);
    var validationResult = validator.validateValue(document.getContents());
    if (validationResult.isSuccess()) {
      return List.of();
    }
    return validationResult.messages()
            .stream()
            .map(this::toDiagnostic)
            .toList();
  }

  /**
   * Only IVYSCRIPT gets the full validator, which expects statements by default. Every other
   * language gets the macro validator, which receives no validator configuration.
   */
  private IScriptValidator createValidator(ScriptingService.ScriptContext context) {
    var scriptEngine = ScriptingService.getScriptEngine(context);
    var scriptContext = getIvyScriptContext(context);
    if (context.language() == ScriptingService.Language.IVYSCRIPT) {
      var validatorConfig = getValidatorConfig();
      // A non-blank declared type turns statement mode off and makes the class resolved from that
      // name the required type.
      if (StringUtils.isNotBlank(context.type())) {
        var type = scriptEngine.getClassRepository().getIvyClassForName(context.type());
        validatorConfig.setExpectingStatements(false);
        validatorConfig.setRequiredType(type);
      }
      return new IvyScriptValidator(scriptEngine, scriptContext, validatorConfig);
    }
    // any other language is validated as macro
    return new IvyScriptMacroValidator(scriptEngine, scriptContext);
  }

  /**
   * Variables whose type is null are dropped. If the remaining variables contain a duplicate
   * declaration, none of them reach the validator, so references to them are validated without
   * those declarations.
   */
  private static IIvyScriptContext getIvyScriptContext(ScriptingService.ScriptContext context) {
    var variables = ScriptingService.getVariables(context).stream()
            .filter(v -> v.getType() != null)
            .toArray(IVariable[]::new);
    try {
      return IvyScriptContextFactory.createIvyScriptContext(variables);
    } catch (IvyScriptVariableAlreadyDeclaredException ex) {
      // fallback with empty context
      return IvyScriptContextFactory.createEvaluationIvyScriptContext();
    }
  }

  private static IvyScriptValidator.ValidatorConfiguration getValidatorConfig() {
    IvyScriptValidator.ValidatorConfiguration config = new IvyScriptValidator.ValidatorConfiguration();
    config.setExpectingStatements(true);
    return config;
  }

  private Diagnostic toDiagnostic(ValidationMessage message) {
    var issueStart = toPosition(document, message.start);
    var issueEnd = toPosition(document, message.end);
    var range = new Range(issueStart, issueEnd);
    var severity = toDiagnosticSeverity(message.severity);
    return new Diagnostic(range, message.message, severity, source);
  }

  private static Position toPosition(Document document, int absoluteCharPosition) {
    int multilineCharacterOffset = 1;
    if (document.getContents().contains("\r\n")) {
      multilineCharacterOffset = 2;
    }
    int lineContentLengthSum = -multilineCharacterOffset;
    for (int line = 0; line < document.getLineCount(); line++) {
      lineContentLengthSum += multilineCharacterOffset; // offset for multiline character
      var previousSum = lineContentLengthSum;
      lineContentLengthSum += document.getLineContent(line).length();
      if (absoluteCharPosition <= lineContentLengthSum) {
        return new Position(line, absoluteCharPosition - previousSum);
      }
    }
    return new Position(0, absoluteCharPosition); // fallback for wrong absoluteCharPosition arguments
  }

  /**
   * The switch expression has no default, so a new Severity constant fails compilation until it is
   * mapped here.
   */
  private static DiagnosticSeverity toDiagnosticSeverity(Severity severity) {
    return switch (severity) {
      case INFO -> DiagnosticSeverity.Information;
      case WARNING -> DiagnosticSeverity.Warning;
      case ERROR -> DiagnosticSeverity.Error;
    };
  }
}
