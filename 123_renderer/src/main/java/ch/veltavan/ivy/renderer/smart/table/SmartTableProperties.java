package ch.veltavan.ivy.renderer.smart.table;

import ch.veltavan.util.NestedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * The concrete smart table properties of a smart table source.
 * This class is typesafe for the smart table properties.
 */
public class SmartTableProperties extends NestedProperties
{
  private static final long serialVersionUID = -5300383738008469925L;
  /**
   * Column definitions in display order. Once built, this list is authoritative over the "col<n>"
   * entries until storeColumnsAsProperties writes it back.
   */
  private List<SmartTableColumn> columns;

  /**
   * Orders keys numerically, so "col2" comes before "col10". Every key must be "col" followed by
   * an integer; otherwise Integer.parseInt throws NumberFormatException.
   */
  static class ColumnComparator implements Comparator<String>, Serializable
  {
    @Override
    public int compare(String s1, String s2)
    {
      s1 = s1.substring(ISmartTableConstants.COLUMN.length());
      s2 = s2.substring(ISmartTableConstants.COLUMN.length());

      int first = Integer.parseInt(s1);
      int second = Integer.parseInt(s2);

      // Column numbers must be small enough that the difference cannot overflow an int.
      return first - second;
    }
  }

  /**
   * Constructs a empty smart table properties object without a defaults NestedProperties.
   */  
  public SmartTableProperties()
  {
    super();

    initColumns();
  }

  /**
   * Constructs a smart table properties object with default nested properties.
   * @param _defaults default nested properties
   */
  public SmartTableProperties(NestedProperties _defaults)
  {
    super(_defaults);

    initColumns();
  }

  /**
   * Constructs a nested properties object without a defaults nested properties and loads the string properties.
   * @param properties properties string
   */
  public SmartTableProperties(String properties)
  {
    super(properties);
  }

  /**
   * Returns all columns
   * 
   * @return columns
   */
  public SmartTableColumn[] getColumns()
  {
    return columns.toArray(new SmartTableColumn[columns.size()]);
  }
  
  /**
   * Returns a columns.
   * @param index column index
   * @return column
   */
  public SmartTableColumn getColumn(int index)
  {
    return columns.get(index);
  }

  /**
   * Adds a column.
   * @param column column
   */
  public void addColumn(SmartTableColumn column)
  {
    columns.add(column);
  }

  /**
   * Adds a column.
   * @param index column index
   * @param column column
   */
  public void addColumn(int index, SmartTableColumn column)
  {
    columns.add(index, column);
  }

  /**
   * Removes a column
   * @param index column index
   */
  public void removeColumn(int index)
  {
    columns.remove(index);
  }

  /**
   * Moves columns up
   * @param index column index
   */
  public void moveColumnUp(int index)
  {
    // Index 0 is already first, so nothing moves.
    if(index > 0)
    {
      Collections.swap(columns,  index,  index - 1);
    }
  }

  /**
   * Moves columns down.
   * @param index column index
   */
  public void moveColumnDown(int index)
  {
    // The last index and negative indices are ignored.
    if(index >= 0 && index < columns.size() - 1)
    {
      Collections.swap(columns,  index,  index + 1);
    }
  }
  
  /**
   * Gets the column index of a column.
   * @param column column
   * @return column index
   */
  public int indexOfColumn(SmartTableColumn column)
  {
    return columns.indexOf(column);
  }

  /**
   * Rebuilds the list from every key that starts with "col", in numeric order. Keys "col0" and
   * "col5" become columns 0 and 1, so gaps in numbering are not kept.
   */
  private synchronized void initColumns()
  {
    ArrayList<String> columnNameList = new ArrayList<String>();

    Enumeration<?> e = propertyNames();
    while(e.hasMoreElements())
    {
      String key = (String)e.nextElement();

      if(key.startsWith(ISmartTableConstants.COLUMN))
      {
        columnNameList.add(key);
      }
    }

    Collections.sort(columnNameList, new ColumnComparator());

    int size = columnNameList.size();
    if(size > 0)
    {
      columns = new ArrayList<SmartTableColumn>(size);

      for(int i = 0; i < size; i++)
      {
        String nameKey = columnNameList.get(i);

        addColumn(new SmartTableColumn(getProperty(nameKey)));
      }
    }
    else
    {
      columns = new ArrayList<SmartTableColumn>(0);
    }
  }

  @Override
  public synchronized String toString()
  {
    // The current list is written back first, so added, moved or removed columns show up in the
    // string.
    storeColumnsAsProperties();

    return super.toString();
  }

  /**
   * Old "col" keys are removed before renumbering from zero, so a removed column cannot survive.
   * After removing the middle column of three, the rest are stored as "col0" and "col1".
   */
  private void storeColumnsAsProperties()
  {
    Enumeration<?> e = propertyNames();
    while(e.hasMoreElements())
    {
      String key = (String)e.nextElement();

      if(key.startsWith(ISmartTableConstants.COLUMN))
      {
        remove(key);
      }
    }

    int size = columns.size();
    for(int i = 0; i < size; i++)
    {
      String key = ISmartTableConstants.COLUMN + i;
      NestedProperties properties = columns.get(i);

      // Stores the column object itself, which is turned into text when the properties are written
      // out.
      put(key, properties);
    }
  }
  
  @Override
  public synchronized boolean load(String properties)
  {
    boolean result = super.load(properties);
    if(!result)
    {
      initColumns();
    }

    return result;
  }

  @Override
  public synchronized void load(InputStream inStream) throws IOException
  {
    // The column list is rebuilt after a stream load so that it matches the newly loaded entries.
    super.load(inStream);
    
    initColumns();
  }

  @Override
  public synchronized void clear()
  {
    // The list and the properties are both cleared so that they stay consistent.
    columns.clear();

    super.clear();
  }

  @Override
  public synchronized boolean equals(Object obj)
  {
    if(obj instanceof SmartTableProperties)
    {
      // Columns are compared in order, element by element, before the remaining properties.
      if(Arrays.equals(getColumns(), ((SmartTableProperties)obj).getColumns()))
      {
        return super.equals(obj);
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }

  @Override
  public synchronized int hashCode()
  {
    // Rewrites the "col" keys first, so the hash reflects the current column list. Calling this
    // changes the stored properties.
    storeColumnsAsProperties();

    return super.hashCode();
  }
}
