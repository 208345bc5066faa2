/*
 * A lane nested inside a DiagramPool; after each change of its size or of its space before, it
 * grows the parent pool if the children's summed spaces and sizes no longer fit.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;

public class EmbeddedDiagramLane extends DiagramLane
{
  private final DiagramPool parent;

  public EmbeddedDiagramLane(LaneData laneData, DiagramPool parent)
  {
    super(laneData);
    API.checkParameterNotNull(parent, "parent");
    this.parent = parent;
  }

  public DiagramPool getParent()
  {
    return parent;
  }

  @Override
  public void resize(int newSizeInPx)
  {
    super.resize(newSizeInPx);
    ensureMinimalSizeOfPool();
  }

  @Override
  public void resizeSpaceBefore(int newSpaceBeforeInPx)
  {
    super.resizeSpaceBefore(newSpaceBeforeInPx);
    ensureMinimalSizeOfPool();
  }

  /**
   * Only ever grows the pool; a pool already as large as its children is left unchanged.
   */
  private void ensureMinimalSizeOfPool()
  {
    int totalSize = parent.getSizeOfAllChildLanes();
    if (parent.getSizeInPx() < totalSize)
    {
      parent.resize(totalSize);
    }
  }
}
