package ch.veltavan.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a row of strings to and from its text form, a table of one row: the number of rows (1)
 * and of columns on a line each, then each value in angle brackets on a line of its own. E.g. the
 * row {"java.lang.String", ""} is written as <code>1\n2\n&lt;java.lang.String&gt;\n&lt;&gt;\n</code>.
 * The values must not contain line breaks.
 */
public final class HelperStringArray
{
  private HelperStringArray()
  {
  }

  /**
   * @return the text form of the row
   */
  public static String row2String(String[] row)
  {
    StringBuilder text = new StringBuilder();
    text.append(1).append('\n').append(row.length).append('\n');
    for (String value : row)
    {
      text.append('<').append(value == null ? "" : value).append(">\n");
    }
    return text.toString();
  }

  /**
   * @return the values of the first row of the text form
   * @throws IllegalArgumentException if the text is not in the text form
   */
  public static String[] string2Row(String text)
  {
    String[] lines = text.split("\r?\n");
    if (lines.length < 2)
    {
      throw new IllegalArgumentException("Not a string row: '" + text + "'");
    }
    int rows;
    int columns;
    try
    {
      rows = Integer.parseInt(lines[0].trim());
      columns = Integer.parseInt(lines[1].trim());
    }
    catch (NumberFormatException ex)
    {
      throw new IllegalArgumentException("Not a string row: '" + text + "'", ex);
    }
    if (rows < 1 || columns < 0 || lines.length < 2 + columns)
    {
      throw new IllegalArgumentException("Not a string row: '" + text + "'");
    }
    List<String> row = new ArrayList<>(columns);
    for (int pos = 2; pos < 2 + columns; pos++)
    {
      String cell = lines[pos];
      if (cell.startsWith("<") && cell.endsWith(">") && cell.length() >= 2)
      {
        cell = cell.substring(1, cell.length() - 1);
      }
      row.add(cell);
    }
    return row.toArray(String[]::new);
  }
}
