/*
 * A JSON-RPC service under the "meta/start" segment, so lsp4j exposes the methods as
 * meta/start/dialogs, meta/start/triggers and meta/start/calls. Each method answers asynchronously
 * with a list of callable starts.
 */
package ch.veltavan.ivy.inscription.lsp.meta.start;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/start")
public interface StartMeta {

  @JsonRequest
  CompletableFuture<List<CallableStart>> dialogs(CallableDialogRequest request);

  @JsonRequest
  CompletableFuture<List<CallableStart>> triggers(InscriptionContext context);

  @JsonRequest
  CompletableFuture<List<CallableStart>> calls(InscriptionContext context);

}
