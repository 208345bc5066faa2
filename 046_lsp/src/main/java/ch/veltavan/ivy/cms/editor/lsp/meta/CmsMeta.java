/*
 * Declares the JSON-RPC requests of the meta segment, which lsp4j exposes as meta/ followed by the
 * method name. They return the supported locales, the locales a CMS holds, and value counts per
 * locale.
 */
package ch.veltavan.ivy.cms.editor.lsp.meta;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta")
public interface CmsMeta {

  String SEGMENT = "meta";

  @JsonRequest
  CompletableFuture<Set<String>> supportedLocales();

  @JsonRequest
  CompletableFuture<Set<String>> locales(CmsEditorDataContext context);

  @JsonRequest
  CompletableFuture<Map<String, Long>> countLocaleValues(CmsCountLocaleValuesArgs args);
}
