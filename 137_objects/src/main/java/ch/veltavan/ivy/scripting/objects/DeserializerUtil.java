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

  /**
   * @param tree an empty tree
   * @param info the info text, taken as it is
   * @param value the value of the node
   * @param mayHaveChildren whether the node may have children
   * @param parent the parent node or null
   * @param childCount the number of children that follow through {@link #addChild(Tree, Tree)}
   */
  public static void initializeTree(Tree tree, String info, Object value, boolean mayHaveChildren, Tree parent, int childCount)
  {
    tree.initialize(info, value, mayHaveChildren, parent, childCount);
  }

  /**
   * @param tree a tree initialized with a positive child count
   * @param child a child initialized with the tree as its parent
   */
  public static void addChild(Tree tree, Tree child)
  {
    tree.addFast(child);
  }

  /**
   * Sets the member value, also on a read only tuple.
   *
   * @param tuple a tuple
   * @param pos the position of the member
   * @param value the value of the member
   */
  public static void setTupleValue(Tuple tuple, int pos, Object value)
  {
    tuple.forceSet(pos, value);
  }
}
