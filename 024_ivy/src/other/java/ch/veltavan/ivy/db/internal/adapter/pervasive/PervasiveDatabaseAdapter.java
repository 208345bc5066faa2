package ch.veltavan.ivy.db.internal.adapter.pervasive;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

/** The database adapter for Pervasive databases.*/
public class PervasiveDatabaseAdapter extends DefaultDatabaseAdapter
{
  /** Instantiates pervasive database adapter.*/
  public PervasiveDatabaseAdapter()
  {
    // Only sets the product; all behaviour comes from DefaultDatabaseAdapter.
    super(DatabaseProduct.PERVASIVE);
  }
}
