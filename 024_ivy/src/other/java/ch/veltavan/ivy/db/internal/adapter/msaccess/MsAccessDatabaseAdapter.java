/*
 * Configures the default adapter for Access. It creates Access table descriptors, reports fetching
 * as forward-only, and turns an UnsupportedOperationException from the default last-ID lookup into
 * -1.
 */
package ch.veltavan.ivy.db.internal.adapter.msaccess;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;

import java.sql.SQLException;
import java.sql.Statement;

/** {@link ch.veltavan.ivy.db.IDatabaseAdapter IDatabaseAdapter} implementation for Microsoft Access database management system. */
public class MsAccessDatabaseAdapter extends DefaultDatabaseAdapter {

  /** Internal constructor, see {@link ch.veltavan.db.jdbc.DatabaseProduct#MICROSOFT_ACCESS DatabaseProduct.MICROSOFT_ACCESS}. */
  public MsAccessDatabaseAdapter() {
    super(DatabaseProduct.MICROSOFT_ACCESS);
  }

  @Override
  protected TableInfo createTableInfo() {
    return new MsAccessTableInfo();
  }

  @Override
  public boolean isFetchForwardOnly() {
    return true;
  }

  @Override
  public long getLastInsertedId(String tableName, Statement statement) throws SQLException {
    long lastId = -1;
    try {
      // Only UnsupportedOperationException is absorbed; an SQLException still reaches the caller.
      lastId = super.getLastInsertedId(tableName, statement);
    }
    catch (UnsupportedOperationException ex) {
      // leave lastId = -1
    }
    return lastId;
  }

}
