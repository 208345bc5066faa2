/*
 * Wraps a single multi-line, bordered, vertically scrolling Text widget that the FillLayout
 * stretches over the whole composite; callers reach it through the public field.
 */
package ch.veltavan.ivy.guiComponents.swt.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class StyledTextComposite extends Composite
{
  public final Text text;

  public StyledTextComposite(Composite parent, int style)
  {
    super(parent, style);

    this.setLayout(new FillLayout());
    int textStyle = SWT.MULTI|SWT.BORDER|SWT.V_SCROLL;
    text = new Text(this, textStyle);
  }

}
