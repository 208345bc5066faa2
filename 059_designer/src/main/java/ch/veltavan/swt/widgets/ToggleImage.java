package ch.veltavan.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;

/**
 * Shows one image on a toggle button while it is pressed and another while it is not.
 */
public class ToggleImage
{
  private final Image selected;
  private final Image unselected;

  public ToggleImage(Image selected, Image unselected)
  {
    this.selected = selected;
    this.unselected = unselected;
  }

  public void installOn(Button button)
  {
    update(button);
    button.addListener(SWT.Selection, event -> update(button));
  }

  private void update(Button button)
  {
    button.setImage(button.getSelection() ? selected : unselected);
  }
}
