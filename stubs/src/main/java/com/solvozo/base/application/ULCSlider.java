// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.AdjustmentEvent;
import com.solvozo.base.application.event.IAdjustmentListener;

/** A slider; the user moves its value between minimum and maximum. */
public class ULCSlider extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private int minimum;
  private int maximum = 100;
  private int value;
  private int orientation = IDefaults.HORIZONTAL;


  public ULCSlider()
  {
  }

  public ULCSlider(int orientation)
  {
    this.orientation = orientation;
  }

  public ULCSlider(int minimum, int maximum)
  {
    this(IDefaults.HORIZONTAL, minimum, maximum, (minimum + maximum) / 2);
  }

  public ULCSlider(int minimum, int maximum, int value)
  {
    this(IDefaults.HORIZONTAL, minimum, maximum, value);
  }

  public ULCSlider(int orientation, int minimum, int maximum, int value)
  {
    this.orientation = orientation;
    this.minimum = minimum;
    this.maximum = maximum;
    this.value = value;
  }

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
