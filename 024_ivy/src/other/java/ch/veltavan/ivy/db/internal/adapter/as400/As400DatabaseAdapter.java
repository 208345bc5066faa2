package ch.veltavan.ivy.db.internal.adapter.as400;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

/**
 * Default implementation of database adapter that only uses default
 * mechanism specified in the base class <code>DefaultDatabaseAdapter</code>.
 */
public class As400DatabaseAdapter extends DefaultDatabaseAdapter
{

  /**
   * Adds no behavior of its own; it only selects the AS400 product for the base adapter.
   */
  public As400DatabaseAdapter()
  {
    super(DatabaseProduct.AS400);
  }
  
}
