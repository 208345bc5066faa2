/*
 * Describes a panel being loaded into or unloaded from a panel display. Instances come only from
 * the two static factories, which fix the type to LOAD or UNLOAD. The panel is kept as the event
 * source and the display in its own field.
 */
package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction.Spec;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

import java.util.EventObject;

public class DisplayEvent extends EventObject
{
  private static final long serialVersionUID = 1L;
  private Spec fType;
  private IPanelDisplay fDisplay;

  public static DisplayEvent createLoad(IPanelDisplay display, IRichDialogPanel panel)
  {
    return new DisplayEvent(panel, Spec.LOAD, display);
  }

  public static DisplayEvent createUnload(IPanelDisplay display, IRichDialogPanel panel)
  {
    return new DisplayEvent(panel, Spec.UNLOAD, display);
  }

  private DisplayEvent(IRichDialogPanel panel, Spec type, IPanelDisplay display)
  {
    super(panel);
    fType = type;
    fDisplay = display;
  }

  public boolean isLoad()
  {
    return fType.equals(Spec.LOAD);
  }

  public boolean isUnload()
  {
    return fType.equals(Spec.UNLOAD);
  }

  public IPanelDisplay getDisplay()
  {
    return fDisplay;
  }

  /**
   * The constructor stores the panel as the EventObject source, so this cast holds for every
   * instance.
   */
  public IRichDialogPanel getPanel()
  {
    return (IRichDialogPanel) getSource();
  }

  public Spec getEventType()
  {
    return fType;
  }

  @Override
  public String toString()
  {
    return new StringBuilder("DisplayEvent (").append(getEventType()).append(")").toString();
  }
}
