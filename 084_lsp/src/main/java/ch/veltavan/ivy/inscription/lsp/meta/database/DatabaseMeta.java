/*
 * Declares three meta/database requests that narrow step by step. names needs only a context,
 * tables adds a database, and columns adds a table and returns each column's name, type and ivy
 * type.
 */
package ch.veltavan.ivy.inscription.lsp.meta.database;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta/database")
public interface DatabaseMeta {

  @JsonRequest
  CompletableFuture<List<String>> names(InscriptionContext context);
  
  @JsonRequest
  CompletableFuture<List<String>> tables(DatabaseTablesRequest request);
  
  @JsonRequest
  CompletableFuture<List<DatabaseColumn>> columns(DatabaseColumnRequest request);
  
  record DatabaseColumn(String name, String type, String ivyType) {}

}
