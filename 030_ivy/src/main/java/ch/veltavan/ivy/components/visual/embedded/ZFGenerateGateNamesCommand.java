/*
 * Sets the NAME text of each gate in the given list, "<in prefix> N" for input gates and "<out
 * prefix> N" for the rest. Each kind is numbered from 1, following the list order.
 */
package ch.veltavan.ivy.components.visual.embedded;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.List;

class ZFGenerateGateNamesCommand extends ZFFieldCommand
{

  public ZFGenerateGateNamesCommand(ZField composite, List<ZField> gates, ZFacade zFacade, String inNamesPrefix, String outNamesPrefix)
  {
    super(composite, zFacade);
    this.gates = gates;
    inGatePrefix = inNamesPrefix + " ";
    outGatePrefix = outNamesPrefix + " ";
  }

  /**
   * Counters are post-incremented and are never reset, so a prefix "In" with two input gates gives
   * "In 1" and then "In 2".
   */
  private String gateName(ZField field)
  {
    if (isInputGate(field))
    {
      return inGatePrefix + inGateNr++;
    }
    return outGatePrefix + outGateNr++;
  }

  /**
   * A gate counts as input when the first path connected to its MAIN-aspect field, inside the
   * composite's class, ends on a TAIL subfield. Gates with no connection count as output.
   */
  private boolean isInputGate(ZField gate)
  {
    ZPath gatePath = new ZPath(gate, this.zFacade().findFieldWithAspect(Aspects.MAIN, gate.getZClass()));
    List<ZPath> paths = this.field().getZClass().connectedPaths(gatePath);

    if (paths.isEmpty()
            || !(paths.get(0).getSubField().getName().equals(Aspects.TAIL)))
    {
      return false;
    }
    return true;
  }

  @Override
  protected void performExecute()
  {
    for (ZField gate : gates)
    {
      new ZFTextCommand(gate, Aspects.NAME, gateName(gate), zFacade()).execute();
    }
  }

  private final String inGatePrefix;
  private final String outGatePrefix;
  private int inGateNr = 1;
  private int outGateNr = 1;
  private final List<ZField> gates ;
}
