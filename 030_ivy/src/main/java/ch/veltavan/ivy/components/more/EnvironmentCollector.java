package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * Environment collector
 */
public class EnvironmentCollector
{

  /**
   * Collects the fields connected to the base field.
   * 
   * Base field: a field from which the environment is determined.
   * 
   * @param zClass
   *            component to refer to
   * @param base
   *            base field in zClass
   * @return the environment, starting with the base field
   */
  public List<ZField> collectEnvironment(ZClass zClass, ZField base)
  {
    assert zClass.hasField(base) : Arrays.toString(new Object[] { "o1 does not contain o2", zClass, base });
    List<ZField> deltaZFields = new ArrayList<ZField>();
    deltaZFields.add(base);

    // deltaZFields is also the work list. Fields appended inside the loop are processed in later
    // iterations because the size is read again on each pass.
    for(int i = 0; i < deltaZFields.size(); i++)
    {
      ZField deltaZField = deltaZFields.get(i);
      for(ZField port : deltaZField.getZClass().fields())
      { // All ports of the ZField just added. Extends the environment.
        // All ports of the base field are followed. On later fields, ports whose valency minimum
        // is zero or less are not followed.
        if((i != 0) && (port.getZClass().getValency().getMin() <= 0))
        { // All ports of the base field are followed
          continue; // avoid infinitely growing paths
        }

        for(ZPath zPath : zClass.connectedPaths(new ZPath(deltaZField, port)))
        {
          ZField newZField = zPath.getField();
          assert zClass.hasField(newZField) : Arrays.toString(new Object[] { "o1 was expected to contain o2",
                  zClass, newZField });
          // Each field is kept only once, so the loop ends when no new field turns up.
          if(!deltaZFields.contains(newZField))
          {
            deltaZFields.add(newZField);
          }
        }
      }
    }
    return deltaZFields;
  }
}
