/*
 * Declares the "meta/composite" JSON-RPC requests: list the composites available to a form with
 * their start methods, fetch one composite's form content, and list one composite's parameters.
 * The records are the reply shapes, and MethodInfo nests a list of ParameterInfo.
 */
package ch.veltavan.ivy.dialog.form.lsp.meta.composite;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/composite")
public interface CompositeMeta {

  @JsonRequest
  CompletableFuture<List<CompositeInfo>> all(FormContext context);
  
  @JsonRequest
  CompletableFuture<CompositeData> data(CompositeContext context);

  @JsonRequest
  CompletableFuture<List<ParameterInfo>> params(CompositeContext context);
  
  record ParameterInfo(String name, String type, String description) {}

  record MethodInfo(String name, List<ParameterInfo> parameters, boolean deprecated) {}

  record CompositeInfo(String id, List<CompositeMeta.MethodInfo> startMethods) {}
  
}
