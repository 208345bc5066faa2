/*
 * Renders a statement parameter value as short text for logs. Null prints as NULL, strings are
 * quoted and abbreviated, readers, streams and large objects print only their class name, and
 * anything else prints its abbreviated toString.
 */
package ch.veltavan.db.jdbc.pretty;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrettyParamPrinter
{
  private static final String NULL = "NULL";
  private static final int MAX_PARAMETER_PRINT_LENGTH = 100;
  private static final List<Class<?>> CLASS_NAME_PRINT_TYPES = Arrays.asList(
          Reader.class, 
          InputStream.class, 
          Blob.class, 
          Clob.class,
          NClob.class);
  
  public static String getPretty(Object value)
  {
    if (value == null)
    {
      return NULL;
    }
    else if (value instanceof String)
    {
      // Abbreviation caps the text at 100 characters including the ellipsis. A 150-character
      // string therefore prints as its first 97 characters plus "..." inside the quotes.
      return "'" + StringUtils.abbreviate((String)value, MAX_PARAMETER_PRINT_LENGTH) + "'";
    }
    else if (shouldPrintClassName(value))
    {
      return value.getClass().getName();
    }
    else
    {
      return StringUtils.abbreviate(value.toString(), MAX_PARAMETER_PRINT_LENGTH);
    }
  }
  
  private static boolean shouldPrintClassName(Object value)
  {
    for (Class<?> type : CLASS_NAME_PRINT_TYPES)
    {
      // isAssignableFrom also matches subclasses and implementations, so a FileInputStream or a
      // driver's own Blob class prints only its class name.
      if (type.isAssignableFrom(value.getClass()))
      {
        return true;
      }
    }
    return false;
  }
}
