/*
 * Places a copied IvyErrorObject in a table cell by adding a mutable row and column. The copy
 * keeps the wrapped error's oid, message, code and parameters. Row and column also take part in
 * equality and hashing.
 */
package ch.veltavan.ivy.ulc.shared.validation;

/**
 * Represents an error that has occurred within a table at a specific row and column.
 */
public final class IvyTableErrorObject extends IvyErrorObject
{
  private int fRow;
  private int fColumn;

  private IvyTableErrorObject(int row, int column, IvyErrorObject error)
  {
    // The copy constructor keeps the wrapped error's oid rather than assigning a new one.
    super(error);
    fRow = row;
    fColumn = column;
  }

  public static IvyTableErrorObject create(int row, int column, IvyErrorObject error)
  {
    return new IvyTableErrorObject(row, column, error);
  }

  public int getRow()
  {
    return fRow;
  }

  /**
   * Row and column feed hashCode and equals. Changing them on an object held in a hash-based set
   * or map makes it unreachable there.
   */
  public void setRow(int row)
  {
    fRow = row;
  }

  public int getColumn()
  {
    return fColumn;
  }

  public void setColumn(int column)
  {
    fColumn = column;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + fRow;
    result = prime * result + fColumn;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!super.equals(obj))
      return false;
    IvyTableErrorObject other = (IvyTableErrorObject)obj;
    if (fRow != other.fRow)
      return false;
    if (fColumn != other.fColumn)
      return false;
    return true;
  }
}
