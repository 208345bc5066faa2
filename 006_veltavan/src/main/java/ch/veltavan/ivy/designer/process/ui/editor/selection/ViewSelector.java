/*
 * The base class for views that follow a process editor's selection. track moves the listener to a
 * new selection provider, stores the process supplier and pushes the current selection at once.
 * Subclasses turn each selection into what they show, using getSelectedNodesOf to pick out the
 * NodeElement items.
 */
package ch.veltavan.ivy.designer.process.ui.editor.selection;

import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class ViewSelector implements ISelectionChangedListener
{
  private ISelectionProvider lastProvider;
  protected Supplier<IProcess> process;

  public void loadCurrentSelection()
  {
    // When no process editor is active, nothing is loaded.
    var activeProcessEditor = IProcessEditor.activeProcessEditor();
    if (activeProcessEditor != null)
    {
      var selection = activeProcessEditor.currentSelection();
      selectionChanged(selection);
    }
  }

  public void track(ISelectionProvider provider, Supplier<IProcess> rootProcess)
  {
    // Detaching from the previous provider first means only one provider notifies this listener at
    // a time.
    untrack();

    process = rootProcess;
    provider.addSelectionChangedListener(this);
    // The view shows the current selection straight away instead of waiting for the next change.
    selectionChanged(provider.getSelection());

    lastProvider = provider;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event)
  {
    selectionChanged(event.getSelection());
  }

  protected abstract void selectionChanged(ISelection selection);

  protected final List<NodeElement> getSelectedNodesOf(ISelection selection)
  {
    // A null, empty or unstructured selection becomes an empty list, and non-NodeElement items are
    // dropped. For example, a NodeElement plus a String gives a one-element list.
    return structured(selection).toList().stream()
            .filter(NodeElement.class::isInstance)
            .map(NodeElement.class::cast)
            .toList();
  }

  private static IStructuredSelection structured(ISelection selection)
  {
    return Optional.ofNullable(selection)
            .filter(sel -> !sel.isEmpty())
            .filter(IStructuredSelection.class::isInstance)
            .map(IStructuredSelection.class::cast)
            .orElse(StructuredSelection.EMPTY);
  }

  protected void untrack()
  {
    if (lastProvider != null)
    {
      lastProvider.removeSelectionChangedListener(this);
    }
  }
}
