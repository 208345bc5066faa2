/*
 * Adds CMS drop support to structured text editors as they open. When a workbench is running,
 * start registers a part listener on the SWT thread. When a part opens, the listener finds a
 * StructuredTextEditor through the adapter and, for an HTMLEditor, its source editor.
 * IvyDropListenerInstaller then reuses or creates the text widget's DropTarget and adds the
 * Anything transfer to it. It also swaps the existing drop listeners for one
 * IvyArtifactDropListener that wraps them. stop removes only the part listener; drop listeners
 * already installed stay in place.
 */
package ch.veltavan.ivy.dialog.jsf.ui.dnd;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.AnythingTransfer;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jst.pagedesigner.editors.HTMLEditor;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class WebPageEditorDropSupportExtension
{

  private static final Logger LOGGER = Logger.getClassLogger(WebPageEditorDropSupportExtension.class);
  private final WebPageEditorPartListener listener = new WebPageEditorPartListener();
  /**
   * Assigned by registerPartListener and null when the service could not be resolved; isRegistered
   * and stop both rely on this.
   */
  private IPartService partService;  
  
  public void start()
  {
    if (!PlatformUI.isWorkbenchRunning())
    {
      LOGGER.warn("Skip start of " + WebPageEditorDropSupportExtension.class.getSimpleName() + " as eclipse seems to run in headless mode. CMS drop support for WebPageEditors will not be active!");
      return;
    }
    
    // Registration is asynchronous, so isRegistered can still be false right after start returns.
    SwtRunnable.execAsync(() -> 
    {
      registerPartListener();
    });
  }
  
  public void registerPartListener()
  {
    partService = EclipseUiUtil.getPartService();
    if(partService == null)
    {
      LOGGER.warn("Failed to register " + WebPageEditorDropSupportExtension.class.getSimpleName() + " as parts service cannot be resolved. CMS drop support for WebPageEditors will not be active!");
      return;
    }
    // Only partOpened does any work, so only parts opened after this call get the drop support.
    partService.addPartListener(listener);
  }
  
  public boolean isRegistered()
  {
    if(partService!=null)
    {
      return true;
    }
    return false;
  }

  public void stop()
  {
    if(partService != null)
    {
      partService.removePartListener(listener);
    }
  }

  private static class WebPageEditorPartListener implements IPartListener
  {
    @Override
    public void partOpened(IWorkbenchPart part)
    {
      registerDropListener(part);
    }

    private static void registerDropListener(IWorkbenchPart part)
    {
      // Editors that expose a structured text editor through the adapter are handled here.
      StructuredTextEditor editor = part.getAdapter(StructuredTextEditor.class);
      if (editor != null)
      {
        new IvyDropListenerInstaller(editor).installDropListener();
        // maybe source editor is WebPageEditor
      }

      // An HTMLEditor may also match the adapter case; the installer's duplicate check keeps a
      // second install from wrapping twice.
      if (part instanceof HTMLEditor)
      {
        StructuredTextEditor webPageSourceEditor = ((HTMLEditor) part).getTextEditor();
        new IvyDropListenerInstaller(webPageSourceEditor).installDropListener();
      }
    }

    @Override
    public void partClosed(IWorkbenchPart part)
    {
    }

    @Override
    public void partActivated(IWorkbenchPart part)
    {
    }

    @Override
    public void partDeactivated(IWorkbenchPart part)
    {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part)
    {
    }
  }

  /**
   * Installs the ivy drop listener on the text widget of a web page source editor.
   */
  private static class IvyDropListenerInstaller
  {
    private final StructuredTextEditor webPageSourceEditor;

    private IvyDropListenerInstaller(StructuredTextEditor webPageSourceEditor)
    {
      this.webPageSourceEditor = webPageSourceEditor;
    }

    public void installDropListener()
    {
      DropTarget dropTarget = getInstalledDropTarget();
      addAnythingTransferSupport(dropTarget);
      addIvyDropListener(dropTarget);
    }

    private DropTarget getInstalledDropTarget()
    {
      StyledText sourceEditorTextWidget = webPageSourceEditor.getTextViewer().getTextWidget();

      // SWT keeps a control's DropTarget in its data under the "DropTarget" key, so an existing
      // target is reused instead of creating a second one.
      DropTarget dropTarget = (DropTarget) sourceEditorTextWidget.getData("DropTarget");
      if (dropTarget == null)
      {
        int operations = DND.DROP_MOVE | DND.DROP_COPY;
        // A fresh target accepts move and copy operations.
        dropTarget = new DropTarget(sourceEditorTextWidget, operations);
      }
      return dropTarget;
    }

    private void addAnythingTransferSupport(DropTarget dropTarget)
    {
      Transfer[] supportedTransfers = dropTarget.getTransfer();
      AnythingTransfer anythingTransfer = AnythingTransfer.getInstance();
      // The transfer is appended only when missing, so repeated installs do not list it twice.
      if (!ArrayUtils.contains(supportedTransfers, anythingTransfer))
      {
        dropTarget.setTransfer(ArrayUtils.add(supportedTransfers, anythingTransfer));
      }
    }

    private void addIvyDropListener(DropTarget dropTarget)
    {
      @SuppressWarnings("restriction")
      List<DropTargetListener> defaultListeners = Arrays.asList(dropTarget.getDropListeners());

      // The editor counts as already handled when its sole listener is exactly an
      // IvyArtifactDropListener; this stops it from wrapping itself again.
      boolean ivyDropListenerIsInstalled = defaultListeners.size() == 1
              && defaultListeners.get(0).getClass() == IvyArtifactDropListener.class;

      if (ivyDropListenerIsInstalled)
      {
        return;
      }

      // The original listeners are removed so they run only through the wrapper, which passes
      // every event but non-CMS drops on to them.
      for (DropTargetListener defaultListener : defaultListeners)
      {
        dropTarget.removeDropListener(defaultListener);
      }

      dropTarget.addDropListener(new IvyArtifactDropListener(webPageSourceEditor, defaultListeners));
    }
  }
}
