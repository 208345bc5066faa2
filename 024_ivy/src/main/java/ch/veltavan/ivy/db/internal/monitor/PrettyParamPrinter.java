/*
 * Turns one statement parameter value into a short string for monitoring output: null becomes
 * NULL, strings are quoted and shortened, stream and LOB values show only their class name, and
 * any other value uses its toString cut to 100 characters.
 */
package ch.veltavan.ivy.db.internal.monitor;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class PrettyParamPrinter
{
  private static final String NULL = "NULL";
  private static final int MAX_PARAMETER_PRINT_LENGTH = 100;
  private static final List<Class<? extends Object>> CLASS_NAME_PRINT_TYPES =
    Arrays.asList(Reader.class, InputStream.class,
                  Blob.class, Clob.class, NClob.class);
  
  public static String getPretty(Object param)
  {
    if(param == null)
    {
      return NULL;
    }
    if(param instanceof String)
    {
      // abbreviate cuts a string longer than 100 to 97 characters plus "...", so with the quotes
      // the result is at most 102 characters.
      return new StringBuilder("'")
        .append(StringUtils.abbreviate((String)param, MAX_PARAMETER_PRINT_LENGTH))
        .append("'").toString();
    }
    if(shouldPrintClassName(param))
    {
      return param.getClass().getName();
    }
    return StringUtils.abbreviate(param.toString(), MAX_PARAMETER_PRINT_LENGTH);
  }

  private static boolean shouldPrintClassName(Object param)
  {
    // isAssignableFrom also matches subclasses and implementations, so a driver's own Blob class
    // or a FileInputStream is printed by name without calling toString.
    for (Class<?> clazzName : CLASS_NAME_PRINT_TYPES)
    {
      if(clazzName.isAssignableFrom(param.getClass()))
      {
        return true;
      }
    }
    return false;
  }

}
