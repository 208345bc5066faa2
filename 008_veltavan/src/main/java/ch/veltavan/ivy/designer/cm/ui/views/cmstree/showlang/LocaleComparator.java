package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import java.util.Comparator;

/**
 * Default Language is always on top of the list and the rest order by increasing alphabetical
 * order.
 * 
 */
public class LocaleComparator implements Comparator<CmsLocaleColumn>
{

  /**
   * Default columns sort first. Ties sort by display text, so the order depends on the JVM default
   * locale.
   */
  @Override
  public int compare(CmsLocaleColumn o1, CmsLocaleColumn o2)
  {
    if (o1.isDefault() == o2.isDefault())
    {
      return o1.toString().compareTo(o2.toString());
    }
    return o1.isDefault() ? -1 : 1;
  }
}
