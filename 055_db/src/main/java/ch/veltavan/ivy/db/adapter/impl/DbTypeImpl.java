/*
 * Classifies a java.sql.Types code into the DbType categories by switching on the code, and picks
 * the scripting class for values of that type. The name is used only by toString. Categories
 * overlap: BLOB is both binary and lob, CLOB is both string and lob, and DECIMAL is both numeric
 * and fixed point. Codes outside every list answer false to each predicate and map to the object
 * class.
 */
package ch.veltavan.ivy.db.adapter.impl;

import java.sql.Types;

import ch.veltavan.ivy.db.adapter.DbType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public record DbTypeImpl(int type, String name) implements DbType
{
  @Override
  public boolean binary()
  {
    return switch (type)
    {
      // ARRAY counts as binary, which matches ivyType mapping it to the binary class.
      case Types.ARRAY, Types.BINARY, Types.LONGVARBINARY, Types.BLOB, Types.VARBINARY -> true;
      default -> false;
    };
  }

  @Override
  public boolean date()
  {
    return type == Types.DATE;
  }

  @Override
  public boolean dateTime()
  {
    return type == Types.TIMESTAMP;
  }

  @Override
  public boolean fixedPointNumber()
  {
    return type == Types.DECIMAL || type == Types.NUMERIC;
  }

  @Override
  public boolean numeric()
  {
    return switch (type)
    {
      // This is the union of the doubleValue codes with the fixed-point DECIMAL and NUMERIC.
      case Types.BIGINT, Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.REAL, Types.SMALLINT, Types.TINYINT -> true;
      default -> false;
    };
  }

  @Override
  public boolean string()
  {
    return switch (type)
    {
      case Types.CHAR, Types.LONGVARCHAR, Types.VARCHAR, Types.CLOB, Types.NVARCHAR, Types.NCLOB, Types.NCHAR, Types.LONGNVARCHAR -> true;
      default -> false;
    };
  }

  @Override
  public boolean lob()
  {
    return switch (type)
    {
      case Types.BLOB, Types.CLOB, Types.NCLOB -> true;
      default -> false;
    };
  }

  @Override
  public boolean time()
  {
    return type == Types.TIME;
  }

  @Override
  public boolean bool()
  {
    return type == Types.BIT || type == Types.BOOLEAN;
  }

  @Override
  public boolean doubleValue()
  {
    return switch (type)
    {
      // DECIMAL and NUMERIC are left out, so fixed-point values are never classed as double. The
      // integer codes count as both double and long.
      case Types.TINYINT, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.FLOAT, Types.REAL, Types.DOUBLE -> true;
      default -> false;
    };
  }

  @Override
  public boolean longValue()
  {
    return switch (type)
    {
      // Only integer codes qualify. For example, INTEGER is both longValue and doubleValue, while
      // DOUBLE is only doubleValue.
      case Types.TINYINT, Types.BIGINT, Types.INTEGER, Types.SMALLINT -> true;
      default -> false;
    };
  }

  @Override
  public IIvyClass<?> ivyType(IIvyScriptClassRepository scriptRepo)
  {
    switch (type)
    {
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
        return scriptRepo.getStringClass();
      // CHAR and NCHAR map to the character class, not the string class, although string() is
      // still true for them.
      case Types.CHAR:
      case Types.NCHAR:
        return scriptRepo.getCharacterClass();
      case Types.BINARY:
      case Types.BLOB:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.ARRAY:
        return scriptRepo.getBinaryClass();
      case Types.TIMESTAMP:
        return scriptRepo.getDateTimeClass();
      case Types.TIME:
        return scriptRepo.getTimeClass();
      case Types.DATE:
        return scriptRepo.getDateClass();
      case Types.BIT:
      case Types.BOOLEAN:
        return scriptRepo.getBooleanClass();
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.INTEGER:
      case Types.NUMERIC:
      case Types.REAL:
      case Types.SMALLINT:
      case Types.TINYINT:
        return scriptRepo.getNumberClass();
        
      // These codes, like any unlisted code, fall through to the object class after the switch.
      case Types.SQLXML:
      case Types.DATALINK:
      case Types.DISTINCT:
      case Types.JAVA_OBJECT:
      case Types.NULL:
      case Types.OTHER:
      case Types.REF:
      case Types.STRUCT:
      case Types.ROWID:
        break;
      default:
        break;
    }
    return scriptRepo.getObjectClass();
  }
  
  @Override
  public String toString()
  {
    // For example, name "VARCHAR" with code Types.VARCHAR (12) gives "VARCHAR:12".
    return name + ":" + type;
  }
}
