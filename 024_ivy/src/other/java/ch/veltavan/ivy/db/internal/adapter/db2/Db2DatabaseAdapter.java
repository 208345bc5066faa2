package ch.veltavan.ivy.db.internal.adapter.db2;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

/**
 * Default implementation of database adapter that only uses default 
 * mechanism specified in the base class <code>DefaultDatabaseAdapter</code>.
 */
public class Db2DatabaseAdapter extends DefaultDatabaseAdapter
{

  /**
   * Adds no behavior of its own; it only selects the DB2 product.
   */
  public Db2DatabaseAdapter()
  {
    super(DatabaseProduct.DB2);
  }
  
}
