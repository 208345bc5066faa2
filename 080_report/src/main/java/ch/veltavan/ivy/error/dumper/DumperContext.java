package ch.veltavan.ivy.error.dumper;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * What a {@link Dumper} writes its section with: the writer of the report and the error and
 * runtime log entry the report is made for, either of them may be null.
 *
 * @param pw the writer of the report
 * @param throwable the error the report is made for
 * @param runtimeLog the runtime log entry the report is made for
 */
public record DumperContext(PrintWriter pw, Throwable throwable, Object runtimeLog)
{
  /**
   * Writes the text as a line of its own.
   */
  public void print(String text)
  {
    pw.println(text);
  }

  /**
   * Writes a sub title on a fresh line, e.g. "--- Application demo ---".
   */
  public void title(String title)
  {
    pw.println();
    pw.print("--- ");
    pw.print(title);
    pw.println(" ---");
  }

  /**
   * Writes a line "name: value". Arrays are written with their elements, null as "null".
   */
  public void value(String name, Object value)
  {
    pw.print(name);
    pw.print(": ");
    pw.println(toString(value));
  }

  /**
   * Writes a line "name: *", so neither the password nor its length is shown. A null password is
   * written as "null".
   */
  public void password(String name, String password)
  {
    value(name, password == null ? null : StringUtils.overlay(password, "*", 0, password.length()));
  }

  private static String toString(Object value)
  {
    if (value != null && value.getClass().isArray())
    {
      // deepToString takes an Object[], so a primitive array is wrapped and the outer brackets
      // cut off again.
      String wrapped = Arrays.deepToString(new Object[] {value});
      return wrapped.substring(1, wrapped.length() - 1);
    }
    return Objects.toString(value);
  }
}
