/*
 * Holds one database type as a JDBC type code from java.sql.Types, a type name and a Searchable
 * value, and classifies the code through a set of boolean predicates and a mapping to an Ivy
 * script class. Each predicate and the mapping decide by the code alone; the name is only returned
 * and printed. The groups overlap: NUMERIC and DECIMAL are both numeric and fixed-point, CLOB and
 * NCLOB are both string and LOB, and BLOB is both binary and LOB.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.ITypeInfo;
import ch.veltavan.ivy.db.Searchable;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.sql.Types;

/**
 * Default implementation of the <code>ITypeInfo</code> interface.
 */
public class DefaultTypeInfo implements ITypeInfo
{
  /**
   * Set only in the constructor; used by getName and toString and by no classification.
   */
  private String name;
  /**
   * JDBC type code from java.sql.Types; every predicate and getIvyType switch on this value.
   */
  private int type;
  private Searchable searchable;

  public DefaultTypeInfo(int _type, String _name, Searchable _searchable)
  {
    type = _type;
    name = _name;
    searchable = _searchable;
  }

  public String getName()
  {
    return name;
  }

  public Searchable getSearchable()
  {
    return searchable;
  }

  public int getType()
  {
    return type;
  }

  /**
   * ARRAY counts as binary here, consistent with getIvyType, which maps it to the binary class.
   */
  public boolean isBinary()
  {
    switch (type)
    {
      case Types.BINARY:
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BLOB:
      case Types.ARRAY:
        return true;
    }
    return false;
  }

  public boolean isDate()
  {
    return type == Types.DATE;
  }
  
  public boolean isDateTime()
  {
    return type == Types.TIMESTAMP;
  }

  public boolean isFixedPointNumber()
  {
    switch (type)
    {
      case Types.DECIMAL:
      case Types.NUMERIC:
        return true;
    }
    return false;
  }
  
  /**
   * The codes listed here are exactly the union of those accepted by isDouble and by
   * isFixedPointNumber.
   */
  public boolean isNumeric()
  {
    switch (type)
    {
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        return true;
    }
    return false;
  }

  /**
   * CHAR and NCHAR count as strings here, although getIvyType maps them to the Character class
   * rather than String.
   */
  public boolean isString()
  {
    switch (type)
    {
      case Types.CHAR:
      case Types.NCHAR:
      case Types.VARCHAR:
      case Types.NVARCHAR:
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return true;
    }
    return false;
  }

  public boolean isLob()
  {
    switch (type)
    {
      case Types.CLOB:
      case Types.NCLOB:
      case Types.BLOB:
        return true;
    }
    return false;
  }
  
  public boolean isTime()
  {
    return type == Types.TIME;
  }

  public boolean isBoolean()
  {
    switch (type)
    {
      case Types.BOOLEAN:
      case Types.BIT:
        return true;
    }
    return false;
  }
  
  
  /**
   * True for integer and floating codes but false for DECIMAL and NUMERIC, so a NUMERIC type is
   * numeric yet neither double nor long.
   */
  public boolean isDouble()
  {
    switch (type)
    {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        return true;
    }
    return false;
  }  
  
  /**
   * Only the integer codes; each code accepted here is also accepted by isDouble.
   */
  public boolean isLong()
  {
    switch (type)
    {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        return true;
    }
    return false;
  }  
  
  /**
   * True for DECIMAL and NUMERIC through isFixedPointNumber and for the fixed and variable
   * character and binary codes; for example VARCHAR gives true while INTEGER, LONGVARCHAR and CLOB
   * give false.
   */
  public boolean hasLengthOrPrecision()
  {
    if (isFixedPointNumber())
      return true;

    switch (type)
    {
      case Types.CHAR:
      case Types.NCHAR:
      case Types.VARCHAR:
      case Types.NVARCHAR:
      case Types.BINARY:
      case Types.VARBINARY:
        return true;
      // The empty default falls out of the switch to the false return below.
      default:
    }
    return false;
  }  
  
  /**
   * Returns the corresponding IvyType for the database JDBC type.
   * @param ivyScriptClassRepository the repository to use for the class lookup
   * @return the Ivy type
   */
  public IIvyClass<?> getIvyType(IIvyScriptClassRepository ivyScriptClassRepository)
  {
    // Integers map to the Number class like the floating types. CHAR and NCHAR map to Character,
    // not String. Any type not listed, such as OTHER, falls to Object.
    switch(type)
    {
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.INTEGER:
      case Types.NUMERIC:
      case Types.REAL:
      case Types.TINYINT:
      case Types.SMALLINT:
        return ivyScriptClassRepository.getNumberClass();
      case Types.BOOLEAN:
      case Types.BIT:
        return ivyScriptClassRepository.getBooleanClass();
        
      case Types.CHAR:
      case Types.NCHAR:
        return ivyScriptClassRepository.getCharacterClass();
        
      case Types.CLOB:
      case Types.NCLOB:
      case Types.VARCHAR:
      case Types.NVARCHAR:
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
        return ivyScriptClassRepository.getStringClass();
        
      case Types.TIMESTAMP:
        return ivyScriptClassRepository.getDateTimeClass();
      case Types.TIME:
        return ivyScriptClassRepository.getTimeClass();
      case Types.DATE:
        return ivyScriptClassRepository.getDateClass();
      
      case Types.LONGVARBINARY:
      case Types.BINARY:
      case Types.VARBINARY:      
      // Every branch calls the repository, so a null repository fails on any type code.
      case Types.ARRAY:
      case Types.BLOB:
        return ivyScriptClassRepository.getBinaryClass();
      // all other column types are mapped to object
      default:
        return ivyScriptClassRepository.getObjectClass();
    }
  }
  
  /**
   * Joins name and code with a colon, for example name VARCHAR with code 12 gives "VARCHAR:12".
   */
  public String toString()
  {
    return name+":"+type;
  }


}
