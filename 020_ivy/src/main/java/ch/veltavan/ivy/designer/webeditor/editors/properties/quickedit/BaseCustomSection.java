/*
 * Attaches an INodeAdapter to the element selected in the workbench and passes each of its change
 * notifications to the subclass's notifyChanged. When the selection moves to another element, the
 * adapter moves with it. isAdapterForType matches only this section instance, so each section has
 * its own adapter on the element. dispose detaches the adapter.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.quickedit;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jst.pagedesigner.properties.DesignerPropertyTool;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

/**
 * A property section of the selected element. It follows the changes of that element and passes
 * them to {@link #notifyChanged}.
 */
@SuppressWarnings("restriction")
public abstract class BaseCustomSection extends AbstractPropertySection
{
  private IDOMElement fElement;
  /**
   * The adapter's type key is the owning section itself.
   */
  private final INodeAdapter fAdapter = new INodeAdapter()
  {
    @Override
    public boolean isAdapterForType(Object type)
    {
      return type == BaseCustomSection.this;
    }

    @Override
    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
            Object newValue, int pos)
    {
      BaseCustomSection.this.notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
    }
  };

  @Override
  public void setInput(IWorkbenchPart part, ISelection selection)
  {
    super.setInput(part, selection);
    Element element = DesignerPropertyTool.getElement(part, selection);
    // A selection without a DOM element, or with an element of another kind, counts as no element,
    // and no adapter is attached.
    IDOMElement newElement = element instanceof IDOMElement ? (IDOMElement) element : null;
    // If the element is the same one, the adapter stays where it is and is not added a second
    // time.
    if (newElement != fElement)
    {
      // The adapter is detached from the previous element first; otherwise that element would go
      // on sending notifications to this section.
      unhook();
      fElement = newElement;
      if (fElement != null)
      {
        fElement.addAdapter(fAdapter);
      }
    }
  }

  /** the selected element, or null */
  protected IDOMElement getElement()
  {
    return fElement;
  }

  /** the selected element (or its model) changed */
  protected abstract void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature,
          Object oldValue, Object newValue, int pos);

  private void unhook()
  {
    if (fElement != null)
    {
      fElement.removeAdapter(fAdapter);
    }
  }

  @Override
  public void dispose()
  {
    unhook();
    fElement = null;
    super.dispose();
  }
}
