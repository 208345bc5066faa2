// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.AdjustmentEvent;
import com.solvozo.base.application.event.IAdjustmentListener;

/** A scroll bar; the user moves its value between minimum and maximum. */
public class ULCScrollBar extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private int minimum;
  private int maximum = 100;
  private int value;
  private int orientation = IDefaults.HORIZONTAL;

  private double position;

  public ULCScrollBar()
  {
  }

  public ULCScrollBar(int orientation)
  {
    this.orientation = orientation;
  }

  /** @param position the relative position of the knob, 0 (start) to 1 (end) */
  public ULCScrollBar(int orientation, double position)
  {
    this.orientation = orientation;
    this.position = position;
  }

  public double getPosition() { return position; }
  public void setPosition(double position) { this.position = position; setStateUI("position", position); }

  public int getMinimum() { return minimum; }
  public void setMinimum(int minimum) { this.minimum = minimum; setStateUI("minimum", minimum); }
  public void setMaximum(int maximum) { this.maximum = maximum; setStateUI("maximum", maximum); }
  public int getValue() { return value; }
  public void setValue(int value) { this.value = value; setStateUI("value", value); }
  public int getOrientation() { return orientation; }
  public void setOrientation(int orientation) { this.orientation = orientation; setStateUI("orientation", orientation); }

  public void addAdjustmentListener(IAdjustmentListener listener)
  {
    addListener(IAdjustmentListener.class, listener);
  }

  /** the user moved the value */
  protected void handleValueChanged(int newValue)
  {
    value = newValue;
    AdjustmentEvent event = new AdjustmentEvent(this, newValue);
    distributeToListeners(IAdjustmentListener.class, l -> l.adjustmentValueChanged(event));
  }
}
