// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Shows the progress of a task between a minimum and a maximum. */
public class ULCProgressBar extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private int minimum;
  private int maximum = 100;
  private int value;
  private boolean indeterminate;
  private String string;
  private int orientation = IDefaults.HORIZONTAL;

  public ULCProgressBar()
  {
  }

  public ULCProgressBar(int orientation)
  {
    this.orientation = orientation;
  }

  public ULCProgressBar(int minimum, int maximum)
  {
    this(IDefaults.HORIZONTAL, minimum, maximum);
  }

  public ULCProgressBar(int orientation, int minimum, int maximum)
  {
    this.orientation = orientation;
    this.minimum = minimum;
    this.maximum = maximum;
    this.value = minimum;
  }

  public int getOrientation() { return orientation; }
  public void setOrientation(int orientation) { this.orientation = orientation; setStateUI("orientation", orientation); }

  public int getMinimum() { return minimum; }
  public void setMinimum(int minimum) { this.minimum = minimum; setStateUI("minimum", minimum); }
  public void setMaximum(int maximum) { this.maximum = maximum; setStateUI("maximum", maximum); }
  public int getValue() { return value; }
  public void setValue(int value) { this.value = Math.max(minimum, Math.min(maximum, value)); setStateUI("value", this.value); }
  public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; setStateUI("indeterminate", indeterminate); }
  public String getString() { return string; }
  public void setString(String string) { this.string = string; setStateUI("string", string); }
}
