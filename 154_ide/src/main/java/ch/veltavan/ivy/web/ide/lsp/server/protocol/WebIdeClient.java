/*
 * JSON-RPC requests the server sends to a connected web IDE client to open an editor; callers
 * treat each Boolean result as whether the editor opened.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol;

import ch.veltavan.ivy.web.ide.rest.hd.HdBean;
import ch.veltavan.ivy.web.ide.rest.process.ProcessBean;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface WebIdeClient {

  @JsonRequest
  CompletableFuture<Boolean> openProcessEditor(ProcessBean processId);

  @JsonRequest
  CompletableFuture<Boolean> openFormEditor(HdBean hdKey);
}
