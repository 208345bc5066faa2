/*
 * Wraps a SwingX JXMonthView, created as this component's basic object, and forwards integer-coded
 * settings to it. Static helpers map each code to a SelectionMode or ComponentOrientation and
 * throw IllegalArgumentException for unknown codes. Selection code 0 disables the whole component
 * instead of setting a mode.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.util.TimeZone;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.calendar.DateSelectionModel.SelectionMode;

public class UIMonthView2 extends UIComponent
{
  // ----- members -----

  private boolean fNoSelection = false;

  // ----- methods -----

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JXMonthView();
  }

  public JXMonthView getBasicMonthView()
  {
    return (JXMonthView)getBasicObject();
  }

  public void setSelectionMode(int selectionMode)
  {
    final SelectionMode clientSelectionMode = getClientSelectionMode(selectionMode);
    final JXMonthView jmv = getBasicMonthView();
    if (clientSelectionMode == null)
    {
      fNoSelection = true;
      setEnabled(false);
    }
    else
    {
      // Re-enables only if this class did the disabling, so a disabled state set by other callers
      // is left alone.
      if (fNoSelection)
      {
        fNoSelection = false;
        setEnabled(true);
      }

      jmv.setSelectionMode(clientSelectionMode);
    }
  }

  protected static SelectionMode getClientSelectionMode(int selectionMode)
  {
    switch (selectionMode)
    {
      case 0:
        // A null result signals "no selection" to setSelectionMode, which disables the component
        // rather than passing null to the view.
        return null;
      case 1:
        return SelectionMode.SINGLE_SELECTION;
      case 2:
        return SelectionMode.SINGLE_INTERVAL_SELECTION;
      case 3:
        return SelectionMode.MULTIPLE_INTERVAL_SELECTION;
      default:
        throw new IllegalArgumentException("No " + SelectionMode.class.getName() + " defined for value '" + selectionMode + "'!");
    }
  }

  public void setComponentOrientation(int componentOrientation)
  {
    getBasicMonthView().setComponentOrientation(getClientComponentOrientation(componentOrientation));
    getBasicMonthView().repaint();
  }

  protected static ComponentOrientation getClientComponentOrientation(int componentOrientation)
  {
    switch (componentOrientation)
    {
      case 0:
        return ComponentOrientation.LEFT_TO_RIGHT;
      case 1:
        return ComponentOrientation.RIGHT_TO_LEFT;
      case 2:
        return ComponentOrientation.UNKNOWN;
      default:
        throw new IllegalArgumentException("No " + ComponentOrientation.class.getName() + " defined for value '" + componentOrientation + "'!");
    }
  }

  public void setTimeZone(String id)
  {
    // TimeZone.getTimeZone falls back to GMT for an unrecognised id instead of failing.
    getBasicMonthView().setTimeZone(TimeZone.getTimeZone(id));
  }

  public void setDayForeground(Object[] args)
  {
    // args must hold an Integer day constant followed by a Color, and a wrong type fails here with
    // ClassCastException.
    final int dayConstant = (Integer)args[0];
    final Color color = (Color)args[1];
    getBasicMonthView().setDayForeground(dayConstant, color);
  }

}
