/*
 * Holds the editor's current selection, hands it to JFace through the ISelectionProvider methods
 * and notifies registered listeners when it really changes. setSelection compares the old and new
 * selection with isSelectionChanged, stores the new one, and only then calls fireSelectionChanged,
 * which queues each listener callback on the SWT display thread. A static field, shared by every
 * instance, records which provider is active, and getFirstSelectedElement reads that provider's
 * selection to describe its first selected node as text.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.providers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.ElementSelection;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@SuppressWarnings({"restriction", "nls"})
public class GESelectionProvider implements ISelectionProvider
{
  /** The selection.  */
  private ISelection fSelection;
	
  /** The selection listeners. */
  private ListenerList<ISelectionChangedListener> fListeners = new ListenerList<ISelectionChangedListener>(ListenerList.IDENTITY);
	
  // True only while fireSelectionChanged is queuing callbacks; setSelection is ignored while it is
  // set.
  private boolean fIsFiringEvent = false;
  
  /** The active selection provider */
  private static ISelectionProvider fActiveProvider;

  /**
   * Dispose this selection provider.
   */
  public void dispose()
  {
    // After disposal getSelection yields the empty selection again, and no listener remains to be
    // told of later changes.
    fListeners.clear();
    fSelection = null;
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    fListeners.add(listener);
  }
	
  public ISelection getSelection()
  {
    if (fSelection == null)
    {
      // Caching the empty selection means a following setSelection compares against an empty
      // structured selection rather than null, so setting another empty structured selection fires
      // nothing.
      fSelection = StructuredSelection.EMPTY;
    }
    return fSelection;
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    fListeners.remove(listener);
  }

  public void setSelection(ISelection selection)
  {
    //Ignore this selection change if previous selection event is fired.
    if (fIsFiringEvent)
    {
      return;
    }
    
    // The change test must run before fSelection is overwritten, since it compares against the old
    // value.
    boolean selectionChanged = isSelectionChanged(fSelection, selection);		
    fSelection = selection;
    
    //Only fire selection event when selection really changed 
    if (selectionChanged)
    {
      // A change to null is stored but announced to no one; going from a selection to null sets
      // fSelection to null without an event.
      if (fSelection != null)
      {
        fireSelectionChanged();
      }
    }
    
  }
	
  // Structured selections count as unchanged when they have the same size and every old element is
  // contained in the new list, so order is ignored: [a, b] followed by [b, a] is no change. Other
  // selections fall back to equals, two nulls are unchanged, and exactly one null is a change.
  private boolean isSelectionChanged(ISelection oldSelection, ISelection newSelection)
  {
    if (oldSelection instanceof IStructuredSelection
            && newSelection instanceof IStructuredSelection)
    {
      List<?> oldSelectedObject = ((IStructuredSelection) oldSelection).toList();
      List<?> newSelectedObject = ((IStructuredSelection) newSelection).toList();
      
      if (oldSelectedObject.size() != newSelectedObject.size())
      {
        return true;
      }
      
      for (Iterator<?> iterator = oldSelectedObject.iterator(); iterator.hasNext();)
      {
        Object oldObject = iterator.next();
        if (!newSelectedObject.contains(oldObject))
        {
          return true;
        }          
      }
      return false;
    }
    else if (oldSelection != null && newSelection != null)
    {
      return !oldSelection.equals(newSelection);
    }
    else if (oldSelection == null && newSelection == null)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  private void fireSelectionChanged()
  {
    final SelectionChangedEvent event = new SelectionChangedEvent(this, fSelection);
		
    fIsFiringEvent = true;
		
    // Works on a snapshot array, so listeners added or removed during the loop do not affect this
    // round.
    Object[] listeners = fListeners.getListeners();
    for (int i = 0; i < listeners.length; i++)
    {
      final ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
      // Callbacks run later on the display thread, after this method has returned and the flag is
      // cleared, in the order they were queued.
      Display.getDefault().asyncExec(new Runnable()
      {
        public void run()
        {
          listener.selectionChanged(event);
        }
      });

    }
		
    fIsFiringEvent = false;
  }
  
  /**
   * Set active selection provider indicator.
   * This indicator is used for determine which selection provider should be queried
   * by getFirstSelectedElement.
   */
  public static void setActiveProvider(ISelectionProvider iSelectionProvider)
  {
    fActiveProvider = iSelectionProvider;
  }
  
  // Describes the active provider's first selected node as its name followed by its attributes in
  // parentheses; a div with id=a and class=b gives div(id=a,class=b), and a node without
  // attributes gives its name followed by (). Returns an empty string when no provider is active
  // or its selection is not an ElementSelection.
  public static String getFirstSelectedElement()
  {
    if (fActiveProvider != null && fActiveProvider.getSelection() instanceof ElementSelection)
    {
      ElementSelection sel = (ElementSelection) fActiveProvider.getSelection();
      Node node = sel.getStartContainer();
      StringBuilder strBuilder = new StringBuilder();
      strBuilder.append(node.getNodeName());
      strBuilder.append("(");
      NamedNodeMap attributes = node.getAttributes();
      for (int idx = 0; idx < attributes.getLength(); idx++)
      {
        Node attr = attributes.item(idx);
        strBuilder.append(attr.getNodeName());
        strBuilder.append("=");
        strBuilder.append(attr.getNodeValue());
        if (idx < attributes.getLength() - 1)
        {
          strBuilder.append(",");
        }
      }
      strBuilder.append(")");
      return strBuilder.toString();
    }
    else
    {
      return "";
    }
  }
}
