/*
 * Result tab composite that enables its add button only while the parameter list is empty, so at
 * most one result parameter can be added.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.dialog;

import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.event.start.result.StartResultTabComposite;

import org.eclipse.swt.widgets.Composite;

public class HdStartResultTabComposite extends StartResultTabComposite
{
  public HdStartResultTabComposite(Composite parent)
  {
    super(parent, ParameterTable.ParameterOptions.defaultResultParameters());
    // Re-evaluated on each parameter change: adding the first item disables the button, and
    // removing it enables the button again.
    params.addChangeListener(this::updateAddButton);
  }

  /** only a single result parameter can be added */
  private void updateAddButton()
  {
    params.getAddButton().setEnabled(params.getItems().isEmpty());
  }
}
