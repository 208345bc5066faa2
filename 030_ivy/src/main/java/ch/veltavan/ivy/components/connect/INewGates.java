package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZField;

/**
 * An arc creation that also adds gates to the elements it joins.
 */
public interface INewGates extends INewArc {
  
  /**
   * @return the newly created gates
   */
  public ZField[] getGateFields();

  /**
   * @return the gates' parents
   */
  ZField[] getGateParentFields();

  /**
   * @return if gate is an out-gate or not (in-gate)
   */
  boolean[] getGateTypes();
  
  /**
   * Ids for the out-gate and in-gate created with the arc.
   */
  void setOutGateId(String outGateId);
  
  void setInGateId(String inGateId);
}
