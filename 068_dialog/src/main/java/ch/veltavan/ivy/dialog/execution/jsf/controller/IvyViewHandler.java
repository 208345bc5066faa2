/*
 * Wraps the faces view handler so that views are tied to the dialog runtime found for the current
 * faces context. For internal view paths it rewrites action URLs to the runtime's external view
 * path, and it declines to restore them when no runtime exists. The locale comes from the
 * session's formatting locale. `restoreView` sets a context attribute for the duration of the
 * wrapped restore, and `createView` checks it, so the start-method listener is attached only to
 * view roots built fresh. Apart from internal views without a runtime in `restoreView`, each
 * method falls back to the wrapped handler when no runtime is found.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.jsf.IvyJsfViewPathHelper;

import java.util.Locale;

import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.ComponentSystemEventListener;
import javax.faces.event.PhaseId;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.view.ViewDeclarationLanguage;

/**
 * <ul>
 * <li>Adjust action URLs of internal views</li>
 * <li>Execute the start method of offline dialogs on new view roots</li>
 * <li>Use the formatting locale of the session</li>
 * </ul>
 */
public class IvyViewHandler extends ViewHandlerWrapper
{
  private static final String IVY_RESTORE_VIEW_HINT = "ivy.restoreViewHint";
  private final ViewHandler wrappedViewHandler;

  public IvyViewHandler(ViewHandler viewHandler)
  {
    wrappedViewHandler = viewHandler;
  }

  @Override
  public ViewHandler getWrapped()
  {
    return wrappedViewHandler;
  }

  @Override
  public ViewDeclarationLanguage getViewDeclarationLanguage(FacesContext context, String viewId)
  {
    return super.getViewDeclarationLanguage(context, viewId);
  }

  @Override
  public String getActionURL(FacesContext context, String viewId)
  {
    if (!IvyJsfViewPathHelper.isInternalViewPath(viewId))
    {
      return super.getActionURL(context, viewId);
    }
    // Without a runtime, the internal view id is passed on unchanged.
    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(context);
    if (dialogRuntime != null)
    {
      String fileName = IvyJsfViewPathHelper.getFileName(viewId);
      // Only the file name of the internal path is kept; the runtime's view handle turns it into
      // an external path for the runtime's task.
      viewId = dialogRuntime.getViewHandle().getExternalViewPath(fileName, dialogRuntime.getTask());
    }
    return super.getActionURL(context, viewId);
  }

  @Override
  public Locale calculateLocale(FacesContext context)
  {
    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(context);
    if (dialogRuntime != null)
    {
      return dialogRuntime.getSession().getFormattingLocale();
    }
    return super.calculateLocale(context);
  }

  @Override
  public UIViewRoot restoreView(FacesContext context, String viewId)
  {
    if (IvyJsfViewPathHelper.isInternalViewPath(viewId))
    {
      DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(context);
      if (dialogRuntime == null)
      {
        // A null result is how faces learns the view cannot be restored; the wrapped handler is
        // not consulted.
        return null;
      }
    }
    // `createView` may be called from inside the wrapped restore, so it checks this hint. Removing
    // the hint in finally keeps it from affecting later `createView` calls in the same request,
    // even when restoring throws.
    context.getAttributes().put(IVY_RESTORE_VIEW_HINT, Boolean.TRUE);
    try
    {
      return super.restoreView(context, viewId);
    }
    finally
    {
      context.getAttributes().remove(IVY_RESTORE_VIEW_HINT);
    }
  }

  static boolean isRestoringView(final FacesContext context)
  {
    // The identity check matches only the `Boolean.TRUE` stored by `restoreView`; an absent
    // attribute yields null and therefore false.
    var restoringHint = context.getAttributes().get(IVY_RESTORE_VIEW_HINT) == Boolean.TRUE;
    if (restoringHint)
    {
      return true;
    }
    return false;
  }

  @Override
  public UIViewRoot createView(final FacesContext context, String viewId)
  {
    UIViewRoot viewRoot = super.createView(context, viewId);

    DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(context);
    if (dialogRuntime != null)
    {
      // Offline dialogs get the start-method listener; `registerViewRootToDialogRuntime` only acts
      // for online ones.
      if (dialogRuntime.isOffline())
      {
        subscribeStartMethodExecutor(context, viewRoot);
      }
      registerViewRootToDialogRuntime(viewRoot, dialogRuntime);
    }

    return viewRoot;
  }

  private static void subscribeStartMethodExecutor(FacesContext facesContext, UIViewRoot viewRoot)
  {
    if (isRestoringView(facesContext))
    {
      return;
    }
    
    // The listener is subscribed on the view root itself, so it runs when a `PostAddToViewEvent`
    // is delivered to that root.
    viewRoot.subscribeToEvent(PostAddToViewEvent.class, new ExecuteStartMethod());
  }

  private static void registerViewRootToDialogRuntime(UIViewRoot viewRoot, DialogRuntime dialogRuntime)
  {
    if (!dialogRuntime.isOffline())
    {
      // Passing true creates the view-scope map now if it does not exist yet.
      viewRoot.getViewMap(true);
    }
  }

  /**
   * A stateless listener; each new offline view root gets its own instance.
   */
  private static final class ExecuteStartMethod implements ComponentSystemEventListener
  {
    @Override
    public void processEvent(ComponentSystemEvent event)
    {
      FacesContext context = FacesContext.getCurrentInstance();

      // the start method is only executed during the restore view phase
      if (context.getCurrentPhaseId() != PhaseId.RESTORE_VIEW)
      {
        return;
      }

      DialogRuntime dialogRuntime = IvyJsfIntegrationHelper.getRootDialogRuntime(context);
      // The runtime is looked up again from the current context, and its start method is called
      // with a null argument.
      dialogRuntime.callStartMethod(null);
    }

  }
}
