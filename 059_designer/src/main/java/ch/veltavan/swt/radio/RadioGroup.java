package ch.veltavan.swt.radio;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A group of radio buttons, one per constant of an enum; the data of each radio is the constant it
 * stands for.
 */
public class RadioGroup extends Composite
{
  /** How the radios are arranged. */
  public enum Orientation
  {
    HORIZONTAL,
    VERTICAL
  }

  private final Orientation orientation;

  /**
   * @param equalWidth whether the radios of a horizontal group get columns of equal width
   */
  public RadioGroup(Composite parent, Orientation orientation, boolean equalWidth)
  {
    super(parent, SWT.NONE);
    this.orientation = orientation;
    GridLayout layout = new GridLayout(1, equalWidth);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
  }

  /**
   * Adds a radio for each constant of the enum.
   */
  public <E extends Enum<E>> void addRadiosFor(Class<E> type, Function<E, String> text, Function<E, String> toolTip)
  {
    for (E constant : type.getEnumConstants())
    {
      Button radio = new Button(this, SWT.RADIO);
      radio.setText(text.apply(constant));
      radio.setToolTipText(toolTip.apply(constant));
      radio.setData(constant);
    }
    if (orientation == Orientation.HORIZONTAL)
    {
      ((GridLayout) getLayout()).numColumns = getChildren().length;
    }
  }
}
