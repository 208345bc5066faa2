/*
 * Builds a name for a new child of a parent node: the given format text, a space, the parent
 * name's trailing number and a dot if it has one, then the lowest positive number not yet used as
 * last level by any child. For format "Step", parent "Step 2" and children "Step 2.1" and "Step
 * 2.3", the result is "Step 2.2".
 */
package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HierarchyNumbering
{

  public static String getNextSubName(String runningNumberFormat, ZObject parent)
  {
    return getSubnetName(runningNumberFormat, parent, '.', ' ');
  }

  private static String getSubnetName(String runningNumberFormat, ZObject parent, char dot, char space)
  {

    Map<String, String> currentLevels = new LinkedHashMap<String, String>();
    for(ZObject node : parent.getSubnodes())
    {
      String ln = splitLevelNumber(node.getName(), dot);
      currentLevels.put(ln, "");
    }

    int idx = 1;
    // Counts up from 1 until an index is free among the children's last levels.
    while(currentLevels.get(String.valueOf(idx)) != null)
    {
      idx++;
    }

    String hierarchicNumber = splitHierarchyNumber(parent.getName(), dot);

    StringBuilder nameBuilder = new StringBuilder(runningNumberFormat);
    nameBuilder.append(space);
    if(!hierarchicNumber.isEmpty())
    {
      nameBuilder.append(hierarchicNumber);
      nameBuilder.append(dot);
    }
    nameBuilder.append(idx);
    return nameBuilder.toString();
  }

  private static String splitHierarchyNumber(String name, char dot)
  {
    // Walks back over digits and dots, so "Task 2.4" yields "2.4" and a name without a numeric
    // tail yields an empty string.
    int idx = name.length() - 1;
    for(; idx >= 0; idx--)
    {
      if(!Character.isDigit(name.charAt(idx)) && (name.charAt(idx) != dot))
      {
        break;
      }
    }
    return name.substring(idx + 1, name.length());
  }

  private static String splitLevelNumber(String name, char dot)
  {
    String levelnumber = splitHierarchyNumber(name, dot);
    int idx = levelnumber.lastIndexOf(dot);
    if(idx >= 0)
    {
      String lastLevelNumber = levelnumber.substring(idx + 1, levelnumber.length());
      return lastLevelNumber;
    }
    else
    {
      return levelnumber;
    }
  }

}
