// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that places its components by grid bag constraints. */
public class ULCGridBagLayoutPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public void add(ULCComponent component, GridBagConstraints constraints)
  {
    super.add(component, constraints == null ? new GridBagConstraints() : constraints.clone());
  }

  /** a copy of the constraints of the component, or null if it is not in the pane */
  public GridBagConstraints getConstraints(ULCComponent component)
  {
    Object constraints = getConstraintsOf(component);
    return constraints instanceof GridBagConstraints gbc ? gbc.clone() : null;
  }

  public void setConstraints(ULCComponent component, GridBagConstraints constraints)
  {
    setConstraintsOf(component, constraints.clone());
  }
}
