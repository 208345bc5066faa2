package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZObjectVisitor;

/**
 * Transitions and decisions each count as one quark. Big and collection objects are only descended
 * into.
 */
public class QuarkCounter extends ZObjectVisitor
{

  private int count;

  public QuarkCounter()
  {
    count = 0;
  }

  /**
   * Counts all TQuarks contained in the ZObject.
   * Visits all subnodes of collections and big zobjects to perform the counting.
   * @param zObj The ZObject to start the count in.
   * @return Number of TQuarks within the ZObject and its subtree.
   */
  public int countAllTQuarks(ZObject zObj)
  {
    // count is never reset, so reusing a counter adds to its previous total.
    visitZObject(zObj);
    return count;
  }

  @Override
  protected Object visitBigZObject(ZObject zObj)
  {
    visitSubnodesOf(zObj);
    return null;
  }

  @Override
  protected Object visitCollectionZObject(ZObject zObj)
  {
    visitSubnodesOf(zObj);
    return null;
  }

  @Override
  protected Object visitTransitionZObject(ZObject zObj)
  {
    count++;
    return null;
  }

  @Override
  protected Object visitDecisionZObject(ZObject zObj)
  {
    count++;
    return null;
  }

}
