/*
 * Static helpers that find the current Eclipse workbench window, page, part, editor and shell,
 * open editors for files, show views, reach E4 context and styling services, and run new-wizards.
 * The lookups chain from the active window to its page to its part or editor to the site, input or
 * resource. At each link they return null when the previous step gave null, instead of throwing.
 * getShell falls back to a shell created once and held in a static field. EclipseViewUtil uses the
 * first window's page when no window is active, and EclipseWizardUtil runs a registered wizard in
 * a modal dialog and hands back its selection.
 */
package ch.veltavan.ivy.eclipse.util;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class EclipseUiUtil
{

  private static final Logger LOGGER = Logger.getLogger(EclipseUiUtil.class);
  /**
   * Created by getShell only when no workbench shell can be found, then reused by later calls.
   */
  private static Shell testShell;

  /**
   * Returns null outside a running UI, so headless callers get null rather than an error from
   * PlatformUI.
   */
  public static IWorkbenchWindow getActiveWorkbenchWindow()
  {
    if (isUiRunning())
    {
      return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }
    return null;
  }

  /**
   * Both must hold: a running OSGi platform without a workbench, as in headless runs, yields
   * false.
   */
  public static boolean isUiRunning()
  {
    if (Platform.isRunning() && PlatformUI.isWorkbenchRunning())
    {
      return true;
    }
    return false;
  }

  /**
   * Falls back from the active window's shell to the first window's shell, for example when no
   * workbench window has focus. Returns null if the workbench isn't running or has no windows.
   */
  public static Shell getActiveWorkbenchShell()
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      return null;
    }
    IWorkbenchWindow activeWorkbenchWindow = EclipseUiUtil.getActiveWorkbenchWindow();
    if (activeWorkbenchWindow != null)
    {
      return activeWorkbenchWindow.getShell();
    }
    // The count check keeps the array access from running on an empty window list.
    if (PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
    {
      return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
    }
    return null;
  }

  public static IWorkbenchPage getActiveWorkbenchPage()
  {
    IWorkbenchWindow activeWorkbenchWindow = getActiveWorkbenchWindow();
    if (activeWorkbenchWindow != null)
    {
      return activeWorkbenchWindow.getActivePage();
    }
    return null;
  }

  /**
   * Unlike getActiveWorkbenchPage, this uses the first workbench window when none is active. It
   * can still return null if that window has no active page.
   */
  public static IWorkbenchPage getAnyWorkbenchPage()
  {
    IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
    if (workbenchWindow == null)
    {
      IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
      if (workbenchWindows.length == 0)
      {
        return null;
      }
      workbenchWindow = workbenchWindows[0];
    }
    return workbenchWindow.getActivePage();
  }

  private static IWorkbenchPart getActiveWorkbenchPart()
  {
    // Null whenever there is no active window or page, following the chain above.
    IWorkbenchPage activePage = getActiveWorkbenchPage();
    if (activePage != null)
    {
      return activePage.getActivePart();
    }
    return null;
  }

  public static IWorkbenchPartSite getActiveWorkbenchPartSite()
  {
    IWorkbenchPart activePart = getActiveWorkbenchPart();
    if (activePart != null)
    {
      return activePart.getSite();
    }
    return null;
  }

  /**
   * Only the active window's part service is returned; without an active window the result is
   * null.
   */
  public static IPartService getPartService()
  {
    IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
    if (workbenchWindow == null)
    {
      return null;
    }
    return workbenchWindow.getPartService();
  }

  /**
   * the current shell. Try to get the active or any workbench shell. On
   * failure a new empty working shell is created.
   */
  public static Shell getShell()
  {
    Shell shell = getActiveWorkbenchShell();
    if (shell != null)
    {
      return shell;
    }
    // The fallback shell is built on the first call that finds no workbench shell and is reused
    // afterwards.
    if (testShell == null)
    {
      testShell = new Shell();
    }
    return testShell;
  }

  public static IEditorPart getActiveEditor()
  {
    // Null when no active page exists; otherwise it is whatever editor the page reports as active,
    // which may itself be null.
    IWorkbenchPage activeWorkbenchPage = getActiveWorkbenchPage();
    if (activeWorkbenchPage != null)
    {
      return activeWorkbenchPage.getActiveEditor();
    }
    return null;
  }

  public static IEditorInput getActiveEditorInput()
  {
    IEditorPart activeEditor = getActiveEditor();
    if (activeEditor != null)
    {
      return activeEditor.getEditorInput();
    }
    return null;
  }

  public static IResource getActiveEditorResource()
  {
    // ResourceUtil adapts the active editor's input to a workspace resource.
    IEditorInput editorInput = getActiveEditorInput();
    return ResourceUtil.getResource(editorInput);
  }

  public static IEditorPart openEditor(IFile file)
  {
    return openEditor(file, null);
  }
  
  /**
   * With a null editorId, IDE chooses the editor from the file's associations; otherwise the given
   * editor id is forced. Returns null when no page is active or when opening fails with
   * PartInitException, which is logged.
   */
  public static IEditorPart openEditor(IFile file, String editorId)
  {
    IWorkbenchPage page = EclipseUiUtil.getActiveWorkbenchPage();
    if (page == null)
    {
      return null;
    }
    try
    {
      if (editorId == null)
      {
        return IDE.openEditor(page, file);
      }
      return IDE.openEditor(page, file, editorId);
    }
    catch (PartInitException ex)
    {
      LOGGER.error("Could not open editor for file: " + file, ex);
    }
    return null;
  }

  public static void openEditor(IResource resource)
  {
    // Folders, projects and other non-file resources are ignored without notice.
    if (resource instanceof IFile)
    {
      openEditor((IFile) resource);
    }
  }

  public static void openEditor(IResourceDataModel resourceDataModel)
  {
    // A null model does nothing; otherwise its resource goes through the IResource overload, so
    // only files open.
    if (resourceDataModel == null)
    {
      return;
    }
    openEditor(resourceDataModel.getResource());
  }

  public static class EclipseViewUtil
  {
    /**
     * Shows the view without alteration the right of focus (just activated).
     */
    public static IViewPart showViewUnobtrusive(String viewId)
    {
      // getAnyWorkbenchPage lets the view appear even when no window is active.
      IWorkbenchPage page = getAnyWorkbenchPage();
      if (page == null)
      {
        return null;
      }
      IViewPart view = page.findView(viewId);
      if (view == null)
      {
        // VIEW_CREATE creates the view without activating it.
        view = showView(page, viewId, IWorkbenchPage.VIEW_CREATE);
      }
      // activate is called only when the view's stack is not minimized.
      if (!isMinimized(page, view))
      {
        page.activate(view);
      }
      return view;
    }

    private static boolean isMinimized(IWorkbenchPage page, IViewPart view)
    {
      // Looks up the view's reference on the page and compares its state with STATE_MINIMIZED.
      if (page.getPartState(page.getReference(view)) == IWorkbenchPage.STATE_MINIMIZED)
      {
        return true;
      }
      return false;
    }

    /**
     * Shows the view at the top of a stack receive focus.
     */
    public static IViewPart showView(String viewId)
    {
      IWorkbenchPage page = getAnyWorkbenchPage();
      if (page == null)
      {
        return null;
      }
      IViewPart view = page.findView(viewId);
      // An existing view is only brought to the top of its stack; a missing one is created with
      // VIEW_ACTIVATE, which also activates it.
      if (view != null)
      {
        page.bringToTop(view);
      }
      else
      {
        view = showView(page, viewId, IWorkbenchPage.VIEW_ACTIVATE);
      }
      return view;
    }

    /**
     * mode is one of the IWorkbenchPage VIEW_* constants; a PartInitException is logged and gives
     * null.
     */
    private static IViewPart showView(IWorkbenchPage page, String viewId, int mode)
    {
      try
      {
        return page.showView(viewId, null, mode);
      }
      catch (PartInitException ex)
      {
        LOGGER.error("Could not show view", ex);
      }
      return null;
    }

    /**
     * Shows the view at the top of a stack receive focus.
     */
    public static IViewPart showAndFocusView(String viewId)
    {
      IViewPart part = showView(viewId);
      // Focus is set only when a view was found or created.
      if (part != null)
      {
        part.setFocus();
      }
      return part;
    }

    /**
     * Searches every page of every workbench window and adds one entry per page that holds the
     * view. Returns an empty list when none does.
     */
    public static List<IViewPart> findViews(String viewId)
    {
      List<IViewPart> views = new ArrayList<>();
      for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
      {
        for (IWorkbenchPage page : window.getPages())
        {
          IViewPart view = page.findView(viewId);
          if (view != null)
          {
            views.add(view);
          }
        }
      }
      return views;
    }

  }

  /**
   * Util to access to the new Eclipse 4 API
   */
  @SuppressWarnings("restriction")
  public static final class Eclipse4Util
  {
    /**
     * CSS class name to be applied into a {@link MPart}'s root widget
     */
    public static final String CSS_CLASS_MPART = "MPart";

    /**
     * Obtain the current in focus {@link IEclipseContext}.
     *
     * Be aware that the context might change depends on the current
     * user's focus.
     *
     * @return active {@link IEclipseContext}
     */
    public static IEclipseContext getActiveContext()
    {
      IEclipseContext context = getWorkbenchContext();
      // getActiveLeaf walks down to the innermost active child context, so the result follows the
      // user's focus.
      return (context == null) ? null : context.getActiveLeaf();
    }

    /**
     * Get the workbench wide {@link IEclipseContext}
     *
     * @return WorkbechContext
     */
    public static IEclipseContext getWorkbenchContext()
    {
      // Fetches the workbench-wide context as a workbench service.
      return PlatformUI.getWorkbench().getService(IEclipseContext.class);
    }

    /**
     * Get the {@link IStylingEngine} instance managed by the Workbench.
     *
     * @return styling engine
     */
    public static IStylingEngine getStylingEngine()
    {
      // The engine is looked up in the focused context, not the workbench context.
      IEclipseContext appContext = Eclipse4Util.getActiveContext();
      return appContext.get(IStylingEngine.class);
    }

    /**
     * Apply {@link MPart}'s styling to target {@link Widget}.
     *
     * This is just a convenience method to apply
     * <code>class="MPart"</code> style to target widget.
     *
     * @param widget
     *          to apply the {@link MPart} styling
     */
    public static void applyStyling(Widget widget)
    {
      getStylingEngine().setClassname(widget, CSS_CLASS_MPART);
    }
  }

  public static final class EclipseWizardUtil
  {
    /**
     * Looks up the wizard, creates it, calls init with no workbench and no selection, and blocks
     * in a modal WizardDialog. The wizard's selection is returned only when the dialog ends with
     * OK and the wizard implements ISelectionProvider; cancel or any other wizard gives
     * StructuredSelection.EMPTY. A CoreException from createWizard is rethrown as a
     * RuntimeException naming the wizard id.
     */
    public static ISelection openWizard(Shell parent, String wizardId)
    {
      IWizardDescriptor wizDesc = getWizard(wizardId);
      IWorkbenchWizard wiz;

      try
      {
        wiz = wizDesc.createWizard();
        wiz.init(null, null);

        WizardDialog wizardDialog = new WizardDialog(parent, wiz);
        int open = wizardDialog.open();
        if (open == Window.OK && wiz instanceof ISelectionProvider)
        {
          return ((ISelectionProvider) wiz).getSelection();
        }
        return StructuredSelection.EMPTY;
      }
      catch (CoreException ex)
      {
        throw new RuntimeException("Failed to run wizard " + wizardId, ex);
      }
    }

    private static IWizardDescriptor getWizard(String wizardId)
    {
      // An unknown wizardId raises a RuntimeException here rather than returning null to
      // openWizard.
      IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId);
      if (descriptor == null)
      {
        throw new RuntimeException("No wizard with id '"+wizardId+"'found." );
      }
      return descriptor;
    }
  }
}
