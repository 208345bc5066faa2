/*
 * Adapter for Informix that rewrites INTERVAL type names with a length placeholder, registers a
 * DATETIME type name for TIMESTAMP after the default types, and builds table info with
 * InformixTableInfo.
 */
package ch.veltavan.ivy.db.internal.adapter.informix;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.Searchable;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Database adapter for Informix.
 */
public class InformixDatabaseAdapter extends DefaultDatabaseAdapter
{

  public InformixDatabaseAdapter()
  {
    super(DatabaseProduct.INFORMIX);
  }
  
  @Override
  public String convertTypeName(int typeId, String typeName)
  {
    typeName = super.convertTypeName(typeId, typeName);
    
    // Only OTHER codes are rewritten; for example "INTERVAL DAY(2) TO SECOND" becomes "INTERVAL
    // DAY(%D) TO SECOND", while "(10)" is left as is because the pattern matches a single digit.
    if (typeId == Types.OTHER && typeName.contains("INTERVAL"))
    {
      // Replace length with placeholder
      return typeName.replaceAll("\\(\\d\\)", "(%D)");
    }
    
    return typeName;
  }
  
  @Override
  protected void initializeTypes() throws SQLException
  {
    // Runs first so the default types are registered before the DATETIME name is added.
    super.initializeTypes();
    
    // handle DATETIME YEAR TO SECOND as the default TIMESTAMP type
    addType(Types.TIMESTAMP, "DATETIME YEAR TO SECOND", Searchable.SEARCHABLE);
  }  
  
  @Override
  protected TableInfo createTableInfo()
  {
    return new InformixTableInfo();
  }

}
