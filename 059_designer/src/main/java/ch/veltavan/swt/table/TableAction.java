package ch.veltavan.swt.table;

/**
 * The actions on the rows of a table, for buttons of its own that a table places.
 *
 * @param <T> the type of the rows
 */
public interface TableAction<T>
{
  /** Adds a new row and starts editing it. */
  void addRow();

  /** Removes the selected rows. */
  void removeItem();

  /** Moves the selected row up by one. */
  void moveUp();

  /** Moves the selected row down by one. */
  void moveDown();
}
