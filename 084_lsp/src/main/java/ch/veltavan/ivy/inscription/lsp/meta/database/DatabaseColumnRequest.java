/*
 * Holds the parameters of a meta/database columns request: the element context and the database
 * and table strings. All three are set once in the constructor and returned by the getters without
 * any checks.
 */
package ch.veltavan.ivy.inscription.lsp.meta.database;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;

public class DatabaseColumnRequest {
  private final InscriptionElementContext context;
  private final String database;
  private final String table;
  
  public DatabaseColumnRequest(InscriptionElementContext context, String database, String table) {
    this.context = context;
    this.database = database;
    this.table = table;
  }

  public InscriptionElementContext getContext() {
    return context;
  }
  
  public String getDatabase() {
    return database;
  }
  
  public String getTable() {
    return table;
  }
}
