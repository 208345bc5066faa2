package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;

import java.util.ArrayList;
import java.util.List;

/** Class to collect all arcs attached to nodes */
class ArcCollector extends Traverser
{
  private final ArrayList<ZObject> arcs = new ArrayList<>();
  
  /** Constructor
   * @param fac  the facade to collect from
   */
  public ArcCollector(ZFacade fac)
  {
    super(fac);
  }

  @Override
  protected Object visitAbstractZObject(ZObject object)
  {
    // No value is produced per object; only arcs are gathered.
    return null;
  }

  @Override
  protected void processArcPort(ZObject arc, ZObject arcPort)
  {
    // There is no duplicate check, so the list holds one entry per call.
    arcs.add(arc);
  }
  
  /** get collected arcs
   * @return  list arcs
   */
  public final List<ZObject> arcs()
  {
    // This is the live internal list, not a copy.
    return arcs;
  }
}
