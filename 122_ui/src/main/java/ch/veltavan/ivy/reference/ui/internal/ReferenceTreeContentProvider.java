/*
 * Lazy content provider for the reference TreeViewer. The input RootReferenceObject has one child,
 * a root DeferredReferenceWrapper, and each wrapper supplies its children and counts on demand.
 * Wrappers whose fetch is running are kept in parentsLoadingChildren: the view's cancel control
 * turns on when the first starts and off when the last ends, and each finished parent is refreshed
 * in a UI job. A new input cancels running fetches first. Wrappers read the inverse flag at each
 * fetch, so one direction holds for the whole tree.
 */
package ch.veltavan.ivy.reference.ui.internal;

import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.ivy.reference.ui.RootReferenceObject;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.WorkbenchJob;

public class ReferenceTreeContentProvider implements ILazyTreeContentProvider
{
  private DeferredTreeContentManager deferredManager;
  private final ReferenceView referenceView;
  private DeferredReferenceWrapper root;
  private boolean inverse;
  private final Set<DeferredReferenceWrapper> parentsLoadingChildren = new HashSet<>();
  private TreeViewer treeViewer;

  public ReferenceTreeContentProvider(ReferenceView _referenceView)
  {
    referenceView = _referenceView;
  }

  public DeferredReferenceWrapper getRootElement()
  {
    return root;
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    // Fetches for the old tree are cancelled before the new root replaces it.
    cancelJobs();
    if (newInput instanceof RootReferenceObject)
    {
      // A new DeferredTreeContentManager is made only when the viewer changes; later inputs on the
      // same viewer reuse it.
      if (treeViewer != viewer && viewer instanceof TreeViewer)
      {
        treeViewer = (TreeViewer) viewer;
        deferredManager = new DeferredTreeContentManager(treeViewer, referenceView.getSite());
      }
      Object rootElement = ((RootReferenceObject) newInput).getRoot();
      inverse = ((RootReferenceObject) newInput).isInverse();
      try
      {
        IReference reference = null;
        if (rootElement instanceof IReference)
        {
          reference = (IReference) rootElement;
        }
        else
        {
          // Objects that are not already references go through ReferenceFactory; a null result
          // leaves no root, and updateChildCount then reports 0 children for the input.
          reference = ReferenceFactory.createReference(rootElement);
        }
        if (reference != null)
        {
          root = new DeferredReferenceWrapper(this, null, reference);
        }
        else
        {
          root = null;
        }
        if (root != null)
        {
          treeViewer.add(newInput, root);
        }
      }
      catch (Exception ex)
      {
        String title = "Erorr while loading reference";
        String message = "Could not load the reference requested.";
        SwtCommonDialogs.openErrorDialog(getReferenceView().getSite().getShell(), title, message, ex);
      }
    }
  }

  protected DeferredTreeContentManager getDeferredTreeManager()
  {
    return deferredManager;
  }

  @Override
  public void dispose()
  {
    // nothing to do
  }

  @Override
  public Object getParent(Object _arg)
  {
    if (_arg instanceof DeferredReferenceWrapper)
    {
      return ((DeferredReferenceWrapper) _arg).getParent();
    }
    return null;
  }

  public boolean isInverse()
  {
    return inverse;
  }

  /**
   * Cancels all jobs that are loading children.
   */
  void cancelJobs()
  {
    // Before the first input there is no manager and so nothing to cancel.
    if (deferredManager == null)
    {
      return;
    }
    synchronized (parentsLoadingChildren)
    {
      if (referenceView != null)
      {
        referenceView.setCancelEnabled(false);
      }
      for (DeferredReferenceWrapper wrapper : parentsLoadingChildren)
      {
        deferredManager.cancel(wrapper);
      }
      parentsLoadingChildren.clear();
    }
  }

  public void startFetching(DeferredReferenceWrapper parent)
  {
    synchronized (parentsLoadingChildren)
    {
      // Only the first entry enables the cancel control.
      if (parentsLoadingChildren.isEmpty() && referenceView != null)
      {
        referenceView.setCancelEnabled(true);
      }
      parentsLoadingChildren.add(parent);
    }
  }

  public void doneFetching(final DeferredReferenceWrapper parent)
  {
    synchronized (parentsLoadingChildren)
    {
      // remove returns false when cancelJobs has already cleared the set, so the cancel state is
      // then left alone; the refresh below is still scheduled.
      if (parentsLoadingChildren.remove(parent))
      {
        if (parentsLoadingChildren.isEmpty() && referenceView != null)
        {
          referenceView.setCancelEnabled(false);
        }
      }
    }
    final WorkbenchJob updateJob = new WorkbenchJob("Update children of " + parent.getLabel(parent))
    {
      @Override
      public IStatus runInUIThread(IProgressMonitor updateMonitor)
      {
        // The view may have been closed while the fetch ran.
        if (treeViewer.getControl().isDisposed())
        {
          return Status.CANCEL_STATUS;
        }

        // update the child count of the parent
        updateChildCount(parent, -1);

        treeViewer.refresh(parent);
        return Status.OK_STATUS;
      }
    };
    // A system job is not listed in the progress views.
    updateJob.setSystem(true);
    updateJob.schedule();
  }

  protected ReferenceView getReferenceView()
  {
    return referenceView;
  }

  /**
   * setChildCount is called only when the count changes. For example, doneFetching passes -1; a
   * wrapper with 3 children differs, so the viewer gets 3. Message strings and other elements
   * always count 0.
   */
  @Override
  public void updateChildCount(Object element, int currentChildCount)
  {
    int newChildCount;
    if (element instanceof DeferredReferenceWrapper)
    {
      newChildCount = ((DeferredReferenceWrapper) element).getChildCount();
    }
    else if (element instanceof RootReferenceObject)
    {
      // The input has one child, the root wrapper, or none when there is no root.
      newChildCount = root != null ? 1 : 0;
    }
    else
    {
      // element is final and never changes number of children.
      newChildCount = 0;
    }
    if (currentChildCount != newChildCount)
    {
      treeViewer.setChildCount(element, newChildCount);
    }
  }

  @Override
  public void updateElement(Object parent, int index)
  {
    // For the input, index is ignored because its only child is the root wrapper.
    Object child = null;
    if (parent instanceof DeferredReferenceWrapper)
    {
      child = ((DeferredReferenceWrapper) parent).getChild(index);
    }
    else if (parent instanceof RootReferenceObject)
    {
      child = root;
    }
    if (child != null)
    {
      treeViewer.replace(parent, index, child);
      // Passing -1 forces the child's count to be set; for a wrapper this calls getChildCount,
      // which starts that child's own background fetch when it has references.
      updateChildCount(child, -1);
    }
  }
}
