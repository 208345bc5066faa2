/*
 * Holds the latest tree selection and forwards changes to registered listeners asynchronously,
 * merging bursts of changes. setSelection stores the selection and queues at most one notifier
 * run, and that run reports whatever selection is current when it executes. Events name the owning
 * CmsTreeSelectionProvider as their source, so listeners see that provider rather than this
 * handler.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.provider;

import ch.veltavan.awt.swt.SwtRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * SelectionChangeNotifier 
 */
class CmsTreeSelectionChangeHandler implements ISelectionProvider {

  /**
   * True while a notifier run is queued; it stops setSelection from queueing another.
   */
  private final AtomicBoolean isSelectionChangeScheduled = new AtomicBoolean(false);
  private final SwtRunnable selectionChangeNotifier;
  private final CmsTreeSelectionProvider fCmsTreeSelectionProvider;
  /**
   * Never null, because a null selection passed in is replaced by the empty selection.
   */
  private ISelection lastSelection = StructuredSelection.EMPTY;
  /**
   * A synchronized list; adding a listener that is already present does nothing, so each listener
   * is notified once per run.
   */
  private final List<ISelectionChangedListener> listeners;

  CmsTreeSelectionChangeHandler(CmsTreeSelectionProvider cmsTreeSelectionProvider) {
    fCmsTreeSelectionProvider = cmsTreeSelectionProvider;
    listeners = Collections.synchronizedList(new ArrayList<>());
    selectionChangeNotifier = createSelectionChangeNotifier();
  }

  @Override
  public ISelection getSelection() {
    return lastSelection;
  }

  @Override
  public void setSelection(ISelection selection) {
    updateSelectionChange(selection);
  }

  private void updateSelectionChange(ISelection paramSelection) {
    ISelection selection = paramSelection;
    if (selection == null) {
      selection = StructuredSelection.EMPTY;
    }
    lastSelection = selection;
    // selection change is asynchronously forwarded to listeners:
    // Because the asynchronous exec is thread safe the AtomicBoolean is
    // sufficient to do a minimal synchronization to avoid scheduling too many
    // asyncExec operations.
    if (!isSelectionChangeScheduled.get()) {
      isSelectionChangeScheduled.set(true);
      selectionChangeNotifier.asyncExec();
    }
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    if (! listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    listeners.remove(listener);
  }

  private SwtRunnable createSelectionChangeNotifier() {
    return new SwtRunnable() {
      @Override
      public void run() {
        // The flag is cleared before firing, so a selection set during firing queues a new run
        // instead of being lost.
        isSelectionChangeScheduled.set(false);
        fireSelectionChange();
      }
    };
  }

  private void fireSelectionChange() {
    SelectionChangedEvent e = new SelectionChangedEvent(fCmsTreeSelectionProvider, lastSelection);
    for (ISelectionChangedListener listener : listeners) {
      listener.selectionChanged(e);
    }
  }

}
