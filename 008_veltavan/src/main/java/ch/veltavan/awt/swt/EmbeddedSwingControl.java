package ch.veltavan.awt.swt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * An SWT control that shows a Swing component: subclasses create the component in
 * {@link #createSwingComponent()}; it is built on the Swing thread and placed in an AWT frame
 * embedded in this composite. The preferred size of the Swing component is the preferred size of
 * this control; {@link #getLayoutAncestor()} is laid out again once the component is shown.
 */
public abstract class EmbeddedSwingControl extends Composite
{
  private volatile Dimension preferredSize;

  public EmbeddedSwingControl(Composite parent, int style)
  {
    super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
    setLayout(null);
    Frame frame = SWT_AWT.new_Frame(this);
    SwingUtilities.invokeLater(() -> {
      JComponent component = createSwingComponent();
      Panel root = new Panel(new BorderLayout());
      root.add(component, BorderLayout.CENTER);
      frame.add(root);
      frame.validate();
      preferredSize = component.getPreferredSize();
      SwtRunnable.execAsync(() -> {
        if (!isDisposed())
        {
          Composite ancestor = getLayoutAncestor();
          if (ancestor != null && !ancestor.isDisposed())
          {
            ancestor.layout(true, true);
          }
        }
      });
    });
  }

  /**
   * @return the Swing component to show; called on the Swing thread
   */
  protected abstract JComponent createSwingComponent();

  /**
   * @return the composite to lay out again when the size of the Swing component is known
   */
  public abstract Composite getLayoutAncestor();

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    Dimension size = preferredSize;
    int width = wHint != SWT.DEFAULT ? wHint : (size == null ? 64 : size.width);
    int height = hHint != SWT.DEFAULT ? hHint : (size == null ? 64 : size.height);
    return new Point(width, height);
  }
}
