package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor;

import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public final class CellEditorButton
{
  private CellEditorButton()
  {
    // helper class
  }

  /**
   * Creates a small cell button.
   *
   * @param parent
   * @param style
   * @param img16
   * @return the button
   */
  public static Button createCellButton(Composite parent, int style, final Image img16)
  {
    final Button result = new Button(parent, style);
    result.setBackground(parent.getBackground());
    result.setText("B");
    // Only an enabled button is repainted: a 20x20 rounded fill with corner arcs of 3, then the
    // 16-pixel icon at (2,1). A disabled button keeps its native face.
    result.addPaintListener(listener ->
    {
      if (result.isEnabled())
      {
        listener.gc.setBackground(result.getBackground());
        listener.gc.fillRoundRectangle(0, 0, 20, 20, 3, 3);
        listener.gc.drawImage(img16, 2, 1);
      }
    });
    return result;
  }

  /**
   * Creates a cell button with a cms icon
   *
   * @param parent
   * @return the button
   */
  public static Button createCMSCellButton(Composite parent)
  {
    // The icon comes from the factory for this shell's display.
    Image cms16 = (Image) IconFactory.get(parent.getShell().getDisplay()).getCms16();
    Button cmsCellButton = createCellButton(parent, SWT.PUSH | SWT.FLAT, cms16);
    cmsCellButton.setToolTipText("Insert CMS content object...");
    return cmsCellButton;
  }
}
