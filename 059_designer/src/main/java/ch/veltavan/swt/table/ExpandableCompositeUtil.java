package ch.veltavan.swt.table;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * Keeps the layout of composites with expandable sections up to date when a section opens or
 * closes or its content changes size.
 */
public final class ExpandableCompositeUtil
{
  private ExpandableCompositeUtil()
  {
  }

  /**
   * Lays out the composite again and, up its parents, the composites that hold it, up to the first
   * scrolled composite, whose scroll range is updated.
   */
  public static void reflow(Composite composite)
  {
    if (composite == null || composite.isDisposed())
    {
      return;
    }
    composite.layout(true, true);
    Composite parent = composite.getParent();
    while (parent != null)
    {
      if (parent instanceof SharedScrolledComposite scrolled)
      {
        scrolled.reflow(true);
        return;
      }
      if (parent instanceof ScrolledComposite scrolled)
      {
        Control content = scrolled.getContent();
        if (content != null)
        {
          scrolled.setMinSize(content.computeSize(org.eclipse.swt.SWT.DEFAULT, org.eclipse.swt.SWT.DEFAULT));
        }
        scrolled.layout(true, true);
        return;
      }
      parent.layout(true, false);
      parent = parent.getParent();
    }
  }

  /**
   * Reflows the composite whenever the section is expanded or collapsed, and whenever the content
   * of the section is resized while the section is expanded.
   */
  public static void wireSizeUpdates(Composite composite, ExpandableComposite expander, Control content)
  {
    expander.addExpansionListener(new ExpansionAdapter()
    {
      @Override
      public void expansionStateChanged(ExpansionEvent event)
      {
        reflow(composite);
      }
    });
    content.addListener(org.eclipse.swt.SWT.Resize, event -> {
      if (expander.isExpanded() && !composite.isDisposed())
      {
        composite.getDisplay().asyncExec(() -> reflow(composite));
      }
    });
  }
}
