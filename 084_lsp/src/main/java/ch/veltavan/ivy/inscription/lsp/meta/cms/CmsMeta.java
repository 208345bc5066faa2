/*
 * Declares two requests under meta/cms. tree returns content objects for the request's context.
 * newCmsString takes a context and a parent URI and completes with no value.
 */
package ch.veltavan.ivy.inscription.lsp.meta.cms;

import ch.veltavan.ivy.cm.exec.lsp.meta.ContentObject;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/cms")
public interface CmsMeta {

  @JsonRequest
  CompletableFuture<List<ContentObject>> tree(CmsMetaRequest request);

  @JsonRequest
  CompletableFuture<Void> newCmsString(NewCmsStringRequest request);

  record NewCmsStringRequest(@JsonProperty InscriptionContext context, @JsonProperty String parentUri) {
    @JsonProperty
    public InscriptionContext context() {
      return context;
    }

    @JsonProperty
    public String parentUri() {
      return parentUri;
    }
  }
}
