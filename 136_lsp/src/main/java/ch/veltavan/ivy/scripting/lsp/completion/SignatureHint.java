/*
 * Answers LSP signature help requests for the method call around the caret. SearchHelper returns
 * the argument text being typed; when that text is blank, or there is no document, the shared
 * empty SignatureHelp is returned. Otherwise the caret is moved back by the length of that text,
 * and the InscriptionAnalyzer, given the context's engine and variables, resolves candidates at
 * that point. Each method candidate becomes a SignatureInformation whose parameters are labelled
 * with argument type names. The first signature is active, and the commas in the argument text
 * select the active parameter.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.ivy.scripting.editor.completors.InscriptionAnalyzer;
import ch.veltavan.ivy.scripting.editor.completors.SearchHelper;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.lsp.Document;
import ch.veltavan.ivy.scripting.lsp.ScriptingService;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.ParameterInformation;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SignatureInformation;

/**
 * {@link org.eclipse.lsp4j.services.TextDocumentService#signatureHelp(SignatureHelpParams)}
 */
public class SignatureHint {
  /**
   * Returned whenever no hint can be built; all such requests receive this one instance.
   */
  public static final SignatureHelp EMPTY_SIGNATURE = new SignatureHelp();

  private final TextWithPosition script;
  private final ScriptingService.ScriptContext scriptContext;

  public SignatureHint(Document document, SignatureHelpParams params) {
    this.script = ScriptingCompletion.from(document, params.getPosition());
    // A null document leaves this null along with script, and the early return in
    // createSignatureHint keeps it from being used.
    this.scriptContext = document == null ? null : ScriptingService.getScriptContext(document.getUri());
  }

  public CompletableFuture<SignatureHelp> supplyHint() {
    var signatureHint = createSignatureHint();
    return CompletableFuture.completedFuture(signatureHint);
  }

  private SignatureHelp createSignatureHint() {
    if (script == null) {
      return EMPTY_SIGNATURE;
    }
    var params = SearchHelper.getSignatureParamsToSearch(script);
    if (StringUtils.isBlank(params)) {
      return EMPTY_SIGNATURE;
    }
    return signatureHint(params);
  }

  private SignatureHelp signatureHint(String params) {
    var scriptEngine = ScriptingService.getScriptEngine(scriptContext);
    var variables = ScriptingService.getVariables(scriptContext);
    var analyzer = new InscriptionAnalyzer(scriptEngine, variables);
    var analyzedResults = analyzer.analyze(signature(params));
    var helpTextProvider = ScriptingCompletion.createHelpTextProvider(scriptContext);
    // The active parameter is the comma count: argument text holding two commas highlights the
    // third parameter.
    return new SignatureHelp(toSignatureInformations(analyzedResults, helpTextProvider), 0, StringUtils.countMatches(params, ','));
  }

  private TextWithPosition signature(String params) {
    // Moves the caret back to where the argument text begins, so the analysis runs at the call's
    // target.
    return script.movePositionTo(script.position() - params.length());
  }

  private List<SignatureInformation> toSignatureInformations(Object[] analyzedResults, IConfigurableHelpTextProvider helpTextProvider) {
    if (analyzedResults == null) {
      return List.of();
    }

    return Stream.of(analyzedResults)
            .map(result -> toSignatureInformation(result, helpTextProvider))
            .filter(Objects::nonNull)
            .toList();
  }

  private SignatureInformation toSignatureInformation(Object result, IConfigurableHelpTextProvider helpTextProvider) {
    if (result instanceof IIvyMethod method) {
      // Parameter labels are the simple names of the argument types, not parameter names.
      var params = method.getArgumentTypes().stream().map(arg -> new ParameterInformation(arg.getSimpleName())).toList();
      var description = HtmlToMarkupContentConverter.createMarkupContent(method, helpTextProvider);
      var signature = new SignatureInformation(method.getName() + method.getSimpleArgumentDescription(), description, params);
      return signature;
    }

    // Only methods become signatures; other results give null and are dropped by the caller.
    return null;
  }
}
