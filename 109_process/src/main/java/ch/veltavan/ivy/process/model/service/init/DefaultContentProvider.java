/*
 * Base type for strategies that place default elements into a new diagram. Each subclass passes
 * the process kinds it handles to the constructor. canFill tests a kind against that set, so a
 * caller can pick a matching provider before calling addDefaultContent.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import org.apache.commons.lang3.ArrayUtils;

public abstract class DefaultContentProvider
{
  public interface DefaultPositions
  {
    int MAIN_GRID_IN_PX = 32;
    private static int grid(int x)
    {
      return x * MAIN_GRID_IN_PX;
    }
    /**
     * On the 32 px grid the positions are START (96, 64), END_NEAR (224, 64) and END_FAR (352,
     * 64), all on one row.
     */
    Position START = new Position(grid(3), grid(2));
    Position END_NEAR = new Position(grid(7), grid(2));
    Position END_FAR = new Position(grid(11), grid(2));
  }

  private final ProcessKind[] processKind;

  protected DefaultContentProvider(ProcessKind... kind)
  {
    processKind = kind;
  }
  public boolean canFill(ProcessKind kind)
  {
    // A kind is accepted when it equals any entry of the array given to the constructor.
    return ArrayUtils.contains(processKind, kind);
  }
  public abstract void addDefaultContent(Diagram diagram);
}
