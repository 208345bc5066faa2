/*
 * Wraps one IReference as a node of the lazy reference tree and loads its child references in the
 * background for ReferenceTreeContentProvider. The first getChildCount asks the provider's
 * DeferredTreeContentManager for children, whose job calls fetchDeferredChildren on this object.
 * That call brackets its work with startFetching and doneFetching, so the view can toggle its
 * cancel control and refresh the node afterwards. Repeated child references collapse into one
 * wrapper whose count grows. The children array is shared by the fetch thread and the UI thread:
 * writes hold childrenLock, and reads go through a local copy of the volatile field.
 */
package ch.veltavan.ivy.reference.ui.internal;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class DeferredReferenceWrapper implements IDeferredWorkbenchAdapter, IAdaptable
{
  private final static Logger LOGGER = Logger.getClassLogger(DeferredReferenceWrapper.class);

  private final ReferenceTreeContentProvider provider;
  private final DeferredReferenceWrapper parent;
  private final IReference wrappedReference;
  private boolean isContainer = true;
  /**
   * Starts at 1 for the first occurrence and is raised once for each further equal reference found
   * by the parent's fetch.
   */
  private int count = 1;
  /**
   * Null means not loaded yet, or the last fetch was cancelled; otherwise it holds wrappers or a
   * single message string.
   */
  private volatile Object[] children;
  private final Object childrenLock = new Object();

  DeferredReferenceWrapper(ReferenceTreeContentProvider _provider, DeferredReferenceWrapper _parent, IReference _wrappedReference)
  {
    wrappedReference = _wrappedReference;
    parent = _parent;
    provider = _provider;
    // Set from the provider's current direction, so the same reference can be a container in one
    // direction and a leaf in the other.
    isContainer = wrappedReference.hasReferences(provider.isInverse());
  }

  @Override
  public void fetchDeferredChildren(final Object object, IElementCollector collector, IProgressMonitor monitor)
  {
    // getChildCount holds this lock while it schedules the fetch and stores the manager's interim
    // result, so the fetched array always overwrites that interim value and never the reverse.
    synchronized (childrenLock)
    {
      try
      {
        // Registered first so that the finally block's doneFetching pairs with it on every path,
        // including the early returns.
        provider.startFetching(this);
        List<? extends IReference> references = wrappedReference.getReferences(provider.isInverse());
        if (references.isEmpty())
        {
          this.isContainer = false;
          children = new Object[0];
          return;
        }

        if (monitor.isCanceled())
        {
          // Reset to null so the next getChildCount starts a new fetch instead of keeping a
          // partial result.
          children = null;
          return;
        }

        // LinkedHashMap keeps first-seen order and merges equal references. For example,
        // references [A, B, A] give two wrappers, A with count 2 and B with count 1.
        Map<IReference, DeferredReferenceWrapper> refTxtToWrappers = new LinkedHashMap<>(references.size());
        for (IReference childReference : references)
        {
          DeferredReferenceWrapper currentWrapper = refTxtToWrappers.get(childReference);
          if (currentWrapper != null)
          {
            currentWrapper.incrementCount();
            continue;
          }
          refTxtToWrappers.put(childReference, new DeferredReferenceWrapper(provider, this, childReference));
        }
        children = refTxtToWrappers.values().toArray();
      }
      catch (final OperationCanceledException ex)
      {
        // The message becomes the node's only child; the label provider shows strings unchanged.
        children = new String[] { "The search was cancelled" };
      }
      catch (MissingResourceException ex)
      {
        children = new String[] { "Erorr while fetching children" };
        String title = "Error while fetching references";
        String message = "Reference '" + getReference().getName() + "' was deleted.";
        LOGGER.warn(message, ex);
        openErrorDialog(title, message, ex);
      }
      catch (final Throwable ex)
      {
        children = new String[] { "Erorr while fetching children" };
        String title = "Error while fetching references";
        String message = "Error while fetching references of '" + getReference().getName() + "'.";
        LOGGER.warn(message, ex);
        openErrorDialog(title, message, ex);
      }
      finally
      {
        provider.doneFetching(this);
      }
    }
  }

  /**
   * The dialog is built on the reference view's shell inside an SwtRunnable started with
   * asyncExec, because this code runs in the fetch job.
   */
  private void openErrorDialog(final String title, final String message, final Throwable error)
  {
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        SwtCommonDialogs.openErrorDialog(provider.getReferenceView().getSite().getShell(), title, message, error);
      }
    }.asyncExec();
  }

  /**
   * Called only by the parent's fetch, before the wrapper appears in the children array.
   */
  private void incrementCount()
  {
    count++;
  }

  public int getCount()
  {
    return count;
  }

  public boolean isContainer()
  {
    return isContainer;
  }

  @Override
  public ISchedulingRule getRule(Object _arg)
  {
    return null;
  }

  @Override
  public Object[] getChildren(Object _arg)
  {
    return null;
  }

  @Override
  public ImageDescriptor getImageDescriptor(Object _arg)
  {
    return null;
  }

  /**
   * Returns the name only when asked about this wrapper itself, and "" for any other object;
   * doneFetching uses it to name its refresh job.
   */
  @Override
  public String getLabel(Object wrapper)
  {
    if (this != wrapper)
    {
      return "";
    }
    return wrappedReference.getName();
  }

  @Override
  public Object getParent(Object _arg)
  {
    return provider.getParent(_arg);
  }

  public IReference getReference()
  {
    return wrappedReference;
  }

  public DeferredReferenceWrapper getParent()
  {
    return parent;
  }

  /**
   * @return the number of children
   */
  public int getChildCount()
  {
    // If the array is null, the check is repeated under the lock so that two callers do not both
    // schedule a fetch.
    Object[] localChildren = children; // local copy, since a cancelled fetch may set children to null
    if (localChildren == null)
    {
      synchronized (childrenLock)
      {
        localChildren = children;
        if (localChildren == null)
        {
          DeferredTreeContentManager deferredManager = provider.getDeferredTreeManager();
          // protect against unnecessary child checks
          if (wrappedReference.hasReferences(provider.isInverse()) && deferredManager != null)
          {
            localChildren = deferredManager.getChildren(this);
          }
          else
          {
            localChildren = new Object[0];
          }
          children = localChildren;
        }
      }
    }
    return localChildren.length;
  }

  /**
   * @param index index of the child
   * @return child at the given index, null if index does not exist.
   */
  public Object getChild(int index)
  {
    // Yields null when the index is out of range or nothing is loaded, and updateElement then
    // skips the row.
    Object[] localChildren = children; // alias to avoid NPEs in race condition (children set null from other thread asynchronously)
    if (localChildren == null || index < 0 || index >= localChildren.length)
    {
      return null;
    }
    return localChildren[index];
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getAdapter(Class<T> adapter)
  {
    // IResource and IReference adapters come from the wrapped reference; FocusOnSelectionAction
    // relies on the IReference one.
    if (IResource.class.equals(adapter))
    {
      return (T) getReference().getResource();
    }
    if (IReference.class.equals(adapter))
    {
      return (T) getReference();
    }
    return null;
  }
}
