/*
 * Language server for Ivy scripts that adds completion and signature-help triggers to the base
 * capabilities and revalidates a document on each change, publishing the resulting diagnostics.
 * Hover, completion and signature-help requests look the document up in openDocuments by its URI.
 * Each hands the document and the request to a new per-request helper, which supplies the future
 * returned to the client.
 */
package ch.veltavan.ivy.scripting.lsp;

import ch.veltavan.ivy.scripting.lsp.completion.HoverHint;
import ch.veltavan.ivy.scripting.lsp.completion.ScriptingCompletion;
import ch.veltavan.ivy.scripting.lsp.completion.SignatureHint;
import ch.veltavan.ivy.scripting.lsp.validation.ScriptingValidation;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.SetTraceParams;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpOptions;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class IvyScriptLanguageServer extends BaseLanguageServer {

  public IvyScriptLanguageServer() {
    super("IvyScriptLanguageServer", "0.0.1");
  }

  @Override
  protected void initServerCapabilities(ServerCapabilities capabilities) {
    super.initServerCapabilities(capabilities);
    // Completion has no resolve step and pops up after a member-access dot or an opening angle
    // bracket.
    capabilities.setCompletionProvider(new CompletionOptions(false, List.of(".", "<")));
    // Signature help starts when a call opens and is refreshed after each argument separator.
    capabilities.setSignatureHelpProvider(new SignatureHelpOptions(List.of("(", ",")));
  }

  @Override
  protected void documentChanged(Document document) {
    List<Diagnostic> diagnostics = new ScriptingValidation(document, getName()).supplyDiagnostics();
    publishDiagnostics(document.getUri(), diagnostics);
  }

  public CompletableFuture<Hover> hover(HoverParams params) {
    // The lookup gives null for a URI that is not open, and the helper receives that null as is.
    var document = openDocuments.get(params.getTextDocument().getUri());
    return new HoverHint(document, params).supplyHint();
  }

  public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(
      CompletionParams params) {
    var document = openDocuments.get(params.getTextDocument().getUri());
    return new ScriptingCompletion(document, params).supplyCompletions();
  }

  public CompletableFuture<SignatureHelp> signatureHelp(SignatureHelpParams params) {
    var document = openDocuments.get(params.getTextDocument().getUri());
    return new SignatureHint(document, params).supplyHint();
  }

  /**
   * Trace level changes are accepted and ignored.
   */
  public void setTrace(SetTraceParams params) {}

}
