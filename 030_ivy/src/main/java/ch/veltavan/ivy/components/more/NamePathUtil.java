package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZObject;

import java.util.ArrayList;

public class NamePathUtil
{

  public static final char SEPARATOR = ':';

  /***
   * Get a sub-path of a ZObject.
   * 
   * @param zObject
   *            the ZObject to get the name from
   *            
   * @param hierarchyLevel
   *            number of top levels to omit, 0 includes the root
   *            
   * @return path separated by SEPARATOR or empty path
   */
  public static final String getPath(ZObject zObject, int hierarchyLevel)
  {
    ArrayList<ZObject> pathVec = new ArrayList<ZObject>();
    ZObject o = zObject;
    while (o != null)
    {
      pathVec.add(o);
      o = o.getSupernodeOrNull();
    }

    StringBuilder target = new StringBuilder();
    // hierarchyLevel counts the levels dropped from the root. Dropping as many levels as exist, or
    // more, gives an empty path.
    if (hierarchyLevel >= pathVec.size())
    {
      return "";
    }

    // pathVec runs from the object up to the root, so it is read backwards. For root R, child A
    // and object B, level 1 gives "A:B".
    for (int i = pathVec.size() - hierarchyLevel - 1; i >= 0; i--)
    {
      target.append(SEPARATOR);
      target.append(pathVec.get(i).getVisibleName());
    }

    return target.toString().substring(1);
    // return string without the starting SEPARATOR character
  }
}
