package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the sibling arcs connected to a field.
 * 
 */
public class ArcSegregator
{
  private static final Logger LOGGER = Logger.getPackageLogger(ArcSegregator.class);
  private ArcSegregator()
  {
  }
  
  /**
   * Walks every successor of the field's owner class and skips read-only modules. It collects the
   * far end of each connection that touches the field, if that end is an arc owned by that very
   * class.
   */
  private static void addArcSiblings(ZField field, List<ZField> destination)
  {
    LOGGER.debug("Arc siblings for " + field + " (" + field.hashCode() + ")");
    for (ZClass bigClass : field.getOwner().allSuccessors())
    {
      if(bigClass.getModule().isReadOnly())
      {
        // don't perform actions on readonly classes
        continue;
      }
      for (ZConnection conn : bigClass.connections())
      {
        for (ZPath path : conn.paths())
        {
          if (field.equals(path.getField()))
          {
            ZField f = conn.oppositePath(path).getField();
            if (f.getZClass().getArcType() != null)
            {
              // conn is arc
              if (bigClass.hasOwnField(f))
              {
                // only arcs defined in this class, NOT in super contexts
                if (!destination.contains(f))
                {
                  destination.add(f);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Get siblings of an arc, returns all input end points of arcs starting from output.
   * No recursion towards super contexts!
   * @param field  arc field
   * @return list of siblings
   */
  public static List<ZField> getArcSiblings(ZField field)
  {
    // This is always a new list. It is empty when nothing matches.
    ArrayList<ZField> list = new ArrayList<>();
    addArcSiblings(field, list);
    return list;
  }
}
