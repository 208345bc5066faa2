/*
 * A viewer filter that lets every element through. Its real work is in static helpers that supply
 * embedded subprocess elements as tree children. contributeChildren resolves a parent step by
 * step: a process file becomes its loaded model, and an embedded element becomes its inner
 * process. The embedded elements found by searching that process are returned. contribute adds
 * those results to a caller's set. createOpenEmbeddedAction builds an Open action for a selected
 * embedded element, which opens its root process's editor at the element's pid.
 */
package ch.veltavan.ivy.designer.project.navigator.process;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * filter that adds embedded processes as all children for any process/embeddedProcess
 */
public class EmbeddedProcessFilter extends ViewerFilter
{
  public static final String ID = "ch.veltavan.ivy.designer.project.navigator.filter.embeddedProc";

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    return true;
    // children are added per process model as they may not know about filter state
  }

  public static void contribute(Object parent, Set children)
  {
    // An empty array is passed as the fallback, so nothing is added when the parent yields no
    // embedded elements.
    Object[] embedees = contributeChildren(parent, new Object[0]);
    if (ArrayUtils.isNotEmpty(embedees))
    {
      children.addAll(Arrays.asList(embedees));
    }
  }

  public static Object[] contributeChildren(Object parentElement, Object[] children)
  {
    // The if blocks fall through on purpose: reassigning parentElement turns a file into its
    // model, and the Process check below then applies to it. If the process can't be loaded, the
    // given children come back unchanged.
    if (parentElement instanceof IResource && ProcessNode.isProcessFile((IResource)parentElement))
    {
      var process = ProcessNavigationUtil.getProcess((IResource)parentElement);
      if (process == null)
      {
        return children;
      }
      parentElement = process.getModel();
    }
    if (parentElement instanceof EmbeddedProcessElement)
    {
      // An embedded element is replaced by its inner process, so nested subprocesses expand one
      // level per tree node.
      parentElement = ((EmbeddedProcessElement)parentElement).getEmbeddedProcess();
    }
    if (parentElement instanceof ch.veltavan.ivy.process.model.Process)
    {
      var model = (ch.veltavan.ivy.process.model.Process)parentElement;
      List<EmbeddedProcessElement> embedees = model.search().type(EmbeddedProcessElement.class).find();
      // An empty search result returns the given children rather than an empty array.
      if (!embedees.isEmpty())
      {
        return embedees.toArray();
      }
    }
    return children;
  }

  public static IAction createOpenEmbeddedAction(final IWorkbenchPartSite site)
  {
    // The action is bound to the selection at the time of creation. It is null when the first
    // selected element is not an embedded process, so callers must check for null.
    Object element = EclipseSelectionUtil.getFirstElement(site.getSelectionProvider().getSelection());
    if (element instanceof EmbeddedProcessElement)
    {
    final EmbeddedProcessElement embedee = (EmbeddedProcessElement) element;
      return new Action("&Open")
      {
        @Override
        public void run()
        {
          try
          {
            // Opens the file of the element's root process at the element's pid; any exception
            // while resolving or opening is shown in a bug dialog instead of propagating.
            IProcessEditor.openProcessEditor(site,
            (IFile)ProcessNavigationUtil.getProcess(embedee.getRootProcess()).getResource(),
            embedee.getPid());
          }
          catch (Exception e)
          {
            SwtCommonDialogs.openBugDialog(site.getShell(), e);
          }
        }
      };
    }
    return null;
  }
}
