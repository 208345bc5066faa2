/*
 * Supplies a comparator that orders process elements by name, ignoring case, and then by the
 * string form of their id. Null elements sort last, and elements with blank names sort after named
 * ones.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class ProcessElementComparators
{
  public static final Comparator<IProcessElement> NAME_THEN_ID = ProcessElementComparators::nameThenId; 

  private static int nameThenId(IProcessElement e1, IProcessElement e2)
  {
    int nullCmp = nulls(e1, e2);
    if (nullCmp != 0)
    {
      return nullCmp;      
    }
    // This point is reached only when both elements are null or both are non-null. Two nulls count
    // as equal, so the name and id steps never see a null element.
    if (e1 == null && e2 == null)
    {
      return 0;
    }
    
    int nameCmp = name(e1, e2);
    if (nameCmp != 0)
    {
      return nameCmp;
    }
    return id(e1, e2);
  }

  private static int name(IProcessElement e1, IProcessElement e2)
  {
    String name1 = e1.getName();
    String name2 = e2.getName();
    if (StringUtils.isBlank(name1) && StringUtils.isBlank(name2))
    {
      return 0;
    }
    if (StringUtils.isBlank(name1))
    {
      return 1;
    }
    if (StringUtils.isBlank(name2))
    {
      return -1;
    }
    // Names such as "alpha" and "Alpha" tie here and fall through to the id comparison.
    return name1.compareToIgnoreCase(name2);
  }

  private static int nulls(IProcessElement e1, IProcessElement e2)
  {
    if (e1 == null && e2 != null)
    {
      return 1;
    }
    if (e2 == null && e1 != null)
    {
      return -1;
    }
    return 0;
  }
  
  private static int id(IProcessElement e1, IProcessElement e2)
  {
    return e1.getId().toString().compareTo(e2.getId().toString());
  }
}
