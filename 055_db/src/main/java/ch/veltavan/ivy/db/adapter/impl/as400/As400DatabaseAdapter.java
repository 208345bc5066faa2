/*
 * Database adapter that keeps every default behaviour and only binds itself to the AS400 product
 * constant.
 */
package ch.veltavan.ivy.db.adapter.impl.as400;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;

public class As400DatabaseAdapter extends DefaultDatabaseAdapter
{
  public As400DatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.AS400);
  }
}
