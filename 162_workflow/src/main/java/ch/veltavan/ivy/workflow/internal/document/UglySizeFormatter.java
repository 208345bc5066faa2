/*
 * Converts a byte count to a short size text such as "1.5 Mb" and parses that text back to a byte
 * count. toSize reads the form toString writes, but the result is approximate: above 1024 bytes,
 * precision is lost.
 */
package ch.veltavan.ivy.workflow.internal.document;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class UglySizeFormatter
{

  private static final String KB = "Kb";
  private static final String MB = "Mb";

  public static String toString(long length)
  {
    if (length == 0)
    {
      return "0 byte";
    }

    StringBuilder size = new StringBuilder();
    // The comparisons are strict, so exactly 1048576 bytes gives "1024 Kb" and exactly 1024 bytes
    // gives "1024 bytes".
    if (length > 1048576)
    {
      // Root-locale symbols write the "." that toSize reads back, whatever the default locale.
      DecimalFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
      // Float division keeps the fraction, so 1572864 gives "1.5 Mb".
      float s = (length / 1048576f);
      String nb = formatter.format(s);
      size.append(nb).append(" ").append(MB);
    }
    else if (length > 1024)
    {
      DecimalFormat formatter = new DecimalFormat("#");
      // Integer division happens before the float conversion, so the fraction is dropped: 1536
      // bytes gives "1 Kb".
      float s = (length / 1024);
      String nb = formatter.format(s);
      size.append(nb).append(" ").append(KB);
    }
    else
    {
      DecimalFormat formatter = new DecimalFormat("#");
      String nb = formatter.format(length);
      size.append(nb).append(" ").append("bytes");
    }
    return size.toString();
  }

  public static long toSize(String string)
  {
    // The text is split at the first space, so "0 byte" yields unit "byte", which is neither Kb
    // nor Mb, and the value is parsed as a plain byte count.
    String value = StringUtils.substringBefore(string, " ").trim();
    String unit = StringUtils.substringAfter(string, " ").trim();
    if (KB.equalsIgnoreCase(unit))
    {
      return Long.valueOf(value) * 1024;
    }
    else if (MB.equalsIgnoreCase(unit))
    {
      // For "1.5 Mb" this gives 1572864.0, and longValue then truncates any fraction.
      double size = Double.valueOf(value) * 1024 * 1024;
      return Double.valueOf(size).longValue();
    }
    return Long.valueOf(value);
  }
  
}
