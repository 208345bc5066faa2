package ch.veltavan.ivy.scripting.objects;

import java.io.IOException;

/**
 * Rebuilds ivy data objects while they are deserialized, through their package internal
 * constructors and initializers.
 */
public final class DeserializerUtil
{
  private DeserializerUtil()
  {
  }

  /**
   * @param path the path of the file, relative to the (temporary) file area or absolute
   * @param temporary whether the file is a temporary one
   * @return the file; the java file behind it is resolved on first use
   * @throws IOException if the file area cannot be resolved
   */
  public static File createFile(String path, boolean temporary) throws IOException
  {
    return new File(path, temporary, false);
  }

  /**
   * Appends the fields to the record.
   *
   * @param record an empty record
   * @param keys the field names
   * @param values the field values, in the order of the keys
   */
  public static void initializeRecord(Record record, java.util.List<String> keys, java.util.List<Object> values)
  {
    record.initialize(keys, values);
  }

  /**
   * @param keys the column names
   * @param size the number of rows that follow
   * @return an empty recordset with the columns and room for the rows
   */
  public static Recordset createRecordset(java.util.List<String> keys, int size)
  {
    return new Recordset(keys, size);
  }

  /**
   * @param recordset a recordset
   * @param row the values of a row, in the order of the columns
   */
  public static void addRow(Recordset recordset, List<Object> row)
  {
    recordset.add(row);
  }
}
