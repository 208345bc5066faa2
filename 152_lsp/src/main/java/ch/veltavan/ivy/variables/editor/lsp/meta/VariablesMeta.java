/*
 * Declares a JSON-RPC service segment with one request that returns, asynchronously, the tree of
 * variables known for an editor data context.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta;

import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorDataContext;
import ch.veltavan.ivy.variables.editor.lsp.meta.known.variables.KnownVariables;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment(VariablesMeta.SEGMENT)
public interface VariablesMeta {

  public static final String SEGMENT = "meta";

  /**
   * The segment name is put in front of the method name to form the request name the client calls.
   */
  @JsonRequest
  CompletableFuture<KnownVariables> knownVariables(VariablesEditorDataContext context);
}
