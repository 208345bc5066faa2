/*
 * Holds language columns in a list whose lookups match entries by language tag through
 * localeEquals instead of equals, and contains is built on indexOf. It can also pick out the
 * displayed columns that already have a tree column, and copy itself entry by entry.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import java.util.ArrayList;

/**
 * A collection of many {@link CmsLocaleColumn}.
 * 
 */
@SuppressWarnings("restriction")
public class CmsLocaleColumnList extends ArrayList<CmsLocaleColumn> implements Cloneable
{
  private static final int INDEX_NOT_FOUND = -1;

  @Override
  public boolean add(CmsLocaleColumn element)
  {
    return super.add(element);
  }

  @Override
  public int indexOf(Object object)
  {
    // Any argument that is not a CmsLocaleColumn gives -1; otherwise the first entry with the same
    // language tag wins.
    if (object instanceof CmsLocaleColumn)
    {
      for (int index = 0; index < size(); index++)
      {
        if (((CmsLocaleColumn)object).localeEquals(get(index)))
        {
          return index;
        }
      }
      return INDEX_NOT_FOUND;
    }
    return INDEX_NOT_FOUND;
  }

  @Override
  public boolean contains(Object object)
  {
    int index = indexOf(object);
    if (index < 0)
    {
      return false;
    }
    return true;
  }

  /**
   * @return only visible language columns on the CM tree.
   */
  public CmsLocaleColumnList getVisibleLocColumns()
  {
    CmsLocaleColumnList resultList = new CmsLocaleColumnList();

    for (int index = 0; index < size(); index++)
    {
      CmsLocaleColumn locColumn = get(index);
      // Both the display flag and a created TreeColumn are required, and the result shares the
      // same column objects rather than copies.
      if (locColumn.isDisplay() && locColumn.getColumn() != null)
      {
        resultList.add(get(index));
      }
    }
    return resultList;
  }

  /**
   * Do the Deep Clone.
   * 
   * @return {@link Object} the object to clone wrapper.
   */
  public Object cloneColList()
  {
    CmsLocaleColumnList cloneList = new CmsLocaleColumnList();
    for (CmsLocaleColumn locColumn : this)
    {
      try
      {
        cloneList.add((CmsLocaleColumn) locColumn.clone());
      }
      catch (CloneNotSupportedException e)
      {
        // If a clone fails, the partial copy is dropped and a shallow copy sharing the original
        // entries is returned instead.
        return super.clone();
      }
    }
    return cloneList;
  }

}
