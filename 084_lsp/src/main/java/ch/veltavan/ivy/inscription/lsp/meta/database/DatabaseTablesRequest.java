/*
 * Holds the parameters of a meta/database tables request, the element context and the database
 * string. Both are fixed at construction and returned unchanged.
 */
package ch.veltavan.ivy.inscription.lsp.meta.database;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;

public class DatabaseTablesRequest {
  private final InscriptionElementContext context;
  private final String database;
  
  public DatabaseTablesRequest(InscriptionElementContext context, String database) {
    this.context = context;
    this.database = database;
  }
  
  public InscriptionElementContext getContext() {
    return context;
  }
  
  public String getDatabase() {
    return database;
  }
}
