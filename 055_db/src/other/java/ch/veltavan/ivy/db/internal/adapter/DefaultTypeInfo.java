/*
 * Classifies one JDBC type code from java.sql.Types into the categories the database layer asks
 * about, and maps it to the matching IvyScript class from a given repository. Each predicate is a
 * switch over the stored code, so any code not listed in a switch answers false, and getIvyType
 * falls back to the object class. The switches overlap: DECIMAL and NUMERIC count as both numeric
 * and fixed point, BLOB counts as both binary and LOB, and the integer codes count as both long
 * and double.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.adapter.ITypeInfo;
import ch.veltavan.ivy.db.adapter.Searchable;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.sql.Types;

/**
 * Default metadata implementation of a type
 * 
 */
public class DefaultTypeInfo implements ITypeInfo
{
  /**
   * Driver type name, used only by getName and toString.
   */
  private String name;
  /**
   * java.sql.Types code that every predicate switches on.
   */
  private int type;
  private Searchable searchable;

  public DefaultTypeInfo(int _type, String _name, Searchable _searchable)
  {
    type = _type;
    name = _name;
    searchable = _searchable;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public Searchable getSearchable()
  {
    return searchable;
  }

  @Override
  public int getType()
  {
    return type;
  }

  @Override
  public boolean isBinary()
  {
    // ARRAY is grouped with the binary codes here and in getIvyType; CLOB and NCLOB are not binary
    // here, but isLob counts them.
    switch (type)
    {
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
      case Types.ARRAY:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isDate()
  {
    switch (type)
    {
      case Types.DATE:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isDateTime()
  {
    switch (type)
    {
      case Types.TIMESTAMP:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isFixedPointNumber()
  {
    switch (type)
    {
      case Types.DECIMAL:
      case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isNumeric()
  {
    // The same codes as isDouble plus DECIMAL and NUMERIC, so a fixed point number is numeric but
    // not double.
    switch (type)
    {
      case Types.DECIMAL:
      case Types.NUMERIC:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.BIGINT:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isString()
  {
    switch (type)
    {
      case Types.CHAR:
      case Types.LONGNVARCHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
      case Types.NCHAR:
      case Types.NVARCHAR:          
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isLob()
  {
    switch (type)
    {
      case Types.BLOB:
      case Types.CLOB:
      case Types.NCLOB:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isTime()
  {
    switch (type)
    {
      case Types.TIME:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isBoolean()
  {
    switch (type)
    {
      case Types.BIT:
      case Types.BOOLEAN:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean isDouble()
  {
    // The integer codes are included, so isDouble is true for every isLong code; DECIMAL and
    // NUMERIC are left out.
    switch (type)
    {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.BIGINT:
        return true;
      default:
        return false;
    }
  }
  
  @Override
  public boolean isLong()
  {
    switch (type)
    {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean hasLengthOrPrecision()
  {
    // DECIMAL and NUMERIC carry a precision. Among the character and binary codes only the bounded
    // ones qualify, so LONGVARCHAR, LONGVARBINARY and the LOB codes return false.
    if (isFixedPointNumber())
    {
      return true;
    }
    else
    {
      switch (type)
      {
        case Types.VARCHAR:
        case Types.CHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.VARBINARY:
        case Types.BINARY:
          return true;
        default:
          return false;
      }
    }
  }
  
  

  @Override
  public IIvyClass< ? > getIvyType(IIvyScriptClassRepository ivyScriptClassRepository)
  {
    switch (type)
    {
      case Types.VARCHAR:
      case Types.NVARCHAR:        
      case Types.LONGVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return ivyScriptClassRepository.getStringClass();
      case Types.LONGNVARCHAR:
        return ivyScriptClassRepository.getStringClass();
      // Fixed-length character codes map to the character class, while the varying, long and LOB
      // character codes above map to string.
      case Types.CHAR:
      case Types.NCHAR:
        return ivyScriptClassRepository.getCharacterClass();
      case Types.BIT:
      case Types.BOOLEAN:
        return ivyScriptClassRepository.getBooleanClass();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.BIGINT:
      // Integer, floating and fixed point codes all map to the single number class.
      case Types.DECIMAL:
      case Types.NUMERIC:
        return ivyScriptClassRepository.getNumberClass();
      case Types.DATE:
        return ivyScriptClassRepository.getDateClass();
      case Types.TIME:
        return ivyScriptClassRepository.getTimeClass();
      case Types.TIMESTAMP:
        return ivyScriptClassRepository.getDateTimeClass();
      case Types.ARRAY:
      case Types.BLOB:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return ivyScriptClassRepository.getBinaryClass();
      // The listed codes fall through to default, so they and any code not handled above,
      // including vendor-specific ones, map to the object class.
      case Types.NULL:
      case Types.DISTINCT:
      case Types.JAVA_OBJECT:
      case Types.REF:
      case Types.STRUCT:
      case Types.DATALINK:
      case Types.ROWID:
      case Types.SQLXML:
      default:
        return ivyScriptClassRepository.getObjectClass();
    }
  }

  @Override
  public String toString()
  {
    // Renders the name and the numeric code, for example VARCHAR:12 for a VARCHAR column.
    return name + ":" + type;
  }
}
