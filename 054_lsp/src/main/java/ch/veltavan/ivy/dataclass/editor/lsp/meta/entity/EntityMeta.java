/*
 * Declares the "meta/entity" JSON-RPC requests that, for one field of a data class, return the
 * possible association cardinalities and the candidate mapped-by field names, each asynchronously.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta.entity;

import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/entity")
public interface EntityMeta
{

  @JsonRequest
  CompletableFuture<List<EntityClassFieldAssociation>> cardinalities(DataClassEditorFieldContext context);

  @JsonRequest
  CompletableFuture<List<String>> mappedByFields(DataClassEditorFieldContext context);

}
