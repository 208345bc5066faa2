/*
 * Builds the edit actions of an Ivy script editor's text widget and keeps them wired to the
 * workbench while that widget has focus. initialize runs only with a running UI; it calls
 * createEditorActions, which fills the action fields and the editorActions list and hooks focus
 * tracking, before setUpBrowserAction and createContextMenu, which read those fields. On focus
 * gain each action with a definition id becomes a command handler scoped by
 * FocusControlExpression, and outside modal dialogs four actions become global handlers on the
 * site's action bars. Focus loss reverses both, and disposing the widget removes the handler
 * activations.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IvyScriptEditorActionFocusListener;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.OpenEditorInDialogAction;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.OpenReferencedArtifact;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.swt.IFocusService;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;

public class IvyScriptEditorActions
{
  /**
   * Key for the script model stored with setData on the viewer control, so code holding only the
   * control can fetch the model.
   */
  public static final String SCRIPT_MODEL_HINT = "scriptModel";
  /**
   * Site given at construction, used by getPartSite only when no workbench part site is active.
   */
  private final IWorkbenchPartSite partSite;

  private final IvyScriptEditor editor;
  private final SourceViewer sourceViewer;
  private UndoActionHandler undoAction;
  private RedoActionHandler redoAction;

  private FindReplaceAction findReplaceAction;
  private TextOperationAction.CopyAction copyAction;
  private TextOperationAction.CutAction cutAction;
  private TextOperationAction.PasteAction pasteAction;
  private TextOperationAction.SelectAllAction selectAllAction;
  private TextOperationAction.QuickAssistAction quickAssistAction;
  private IAction openReferencedArtifact;
  IAction openEditorInDialogAction;
  private IvyScriptEditorActionFocusListener actionFocusListener;
  /**
   * Every action built in createEditorActions, in creation order; activateEditorActionHandlers
   * walks this list.
   */
  private List<IAction> editorActions = new ArrayList<IAction>();
  /**
   * Handler activations currently registered; emptied by deactivateEditorActionHandlers.
   */
  private List<IHandlerActivation> activateHandlers = new ArrayList<IHandlerActivation>();

  public IvyScriptEditorActions(IWorkbenchPartSite partSite, IvyScriptEditor editor)
  {
    this.partSite = partSite;
    this.editor = editor;
    sourceViewer = editor.getSourceViewer();
  }

  /**
   * Command handlers are switched on every focus change, but global action handlers are left alone
   * inside a modal dialog.
   */
  @SuppressWarnings("deprecation")
  private FocusListener getActionFocusListener()
  {
    // focus listener that sets the global actions and handlers to this text editor while it has the focus
    return new FocusListener()
    {
      @Override
      public void focusGained(FocusEvent e)
      {
				IvyScriptEditorActions.this.activateEditorActionHandlers();
        if (!editor.isInsideModalDialog())
        {
          activateEditorActions(getActionBars());
        }
      }

      @Override
      public void focusLost(FocusEvent e)
      {
				IvyScriptEditorActions.this.deactivateEditorActionHandlers();
        if (!editor.isInsideModalDialog())
        {
          deactivateEditorActions(getActionBars());
        }
      }

      private IActionBars getActionBars()
      {
        // Only view and editor sites have action bars here; any other site gives null, and the
        // activate and deactivate helpers then do nothing.
        if (getPartSite() instanceof IViewSite)
        {
          return ((IViewSite)getPartSite()).getActionBars();
        }
        else if (getPartSite() instanceof IEditorSite)
        {
          return ((IEditorSite)getPartSite()).getActionBars();
        }
        return null;
      }

      private void deactivateEditorActions(IActionBars actionbars)
      {
        if (actionbars != null)
        {
          // Setting null removes this editor's handlers, so the workbench's undo, redo,
          // find/replace and open stop reaching it once it loses focus.
          actionbars.setGlobalActionHandler("org.eclipse.ui.edit.undo", null);
          actionbars.setGlobalActionHandler("org.eclipse.ui.edit.redo", null);
          actionbars.setGlobalActionHandler("org.eclipse.ui.edit.findReplace", null);
          actionbars.setGlobalActionHandler("org.eclipse.jdt.ui.actions.Open", null);
          actionbars.updateActionBars();
        }
      }

      private void activateEditorActions(IActionBars actionbars)
      {
        if (actionbars != null)
        {
          // Open is registered under the JDT open action id, so the usual open key binding runs
          // openReferencedArtifact.
          actionbars.setGlobalActionHandler("org.eclipse.ui.edit.undo", undoAction);
          actionbars.setGlobalActionHandler("org.eclipse.ui.edit.redo", redoAction);
          actionbars.setGlobalActionHandler("org.eclipse.ui.edit.findReplace", findReplaceAction);
          actionbars.setGlobalActionHandler("org.eclipse.jdt.ui.actions.Open", openReferencedArtifact);
          actionbars.updateActionBars();
        }
      }
    };
  }

	/**
	 * Clearing earlier activations first means repeated focus gains never register the same action
	 * twice. Actions with no definition id have no command to bind and are skipped.
	 */
	private void activateEditorActionHandlers()
	{
		deactivateEditorActionHandlers();
		IHandlerService handlerService = IvyScriptEditor.getHandlerService();
		for (IAction action : editorActions)
		{
			if (action.getActionDefinitionId() != null)
			{
				IHandlerActivation activation = handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action),
						new FocusControlExpression(sourceViewer.getTextWidget()));
				activateHandlers.add(activation);
			}
		}
	}

	private void deactivateEditorActionHandlers()
	{
		IHandlerService handlerService = IvyScriptEditor.getHandlerService();
		for (IHandlerActivation activation : activateHandlers)
		{
			handlerService.deactivateHandler(activation);
		}
		// Clearing keeps the list equal to what is actually active, so a later deactivation never
		// handles the same activation twice.
		activateHandlers.clear();
	}

  private void activateEditorActions()
  {
    // Focus tracking makes the workbench publish this widget as the active focus control, the
    // variable FocusControlExpression checks.
    IFocusService focusService = PlatformUI.getWorkbench().getService(IFocusService.class);
    focusService.addFocusTracker(sourceViewer.getTextWidget(), "ch.veltavan.ivy.gui.ivyScriptEditor");

    // A disposed widget never loses focus, so without this listener its activations would stay
    // registered.
    sourceViewer.getTextWidget().addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(DisposeEvent e)
      {
				IvyScriptEditorActions.this.deactivateEditorActionHandlers();
      }
    });
    sourceViewer.getTextWidget().addFocusListener(getActionFocusListener());
  }

  /**
   * Fills every action field before createContextMenu reads them; the focus hooks come last
   * because the focus listener publishes these fields.
   */
  private void createEditorActions()
  {
    // FindReplaceAction below reads its texts from this bundle with an empty key prefix.
    ResourceBundle resourceBundle = ResourceBundle.getBundle(FindAndReplaceEditorActionResourceBundle.BUNDLE_NAME);
    Shell shell = sourceViewer.getTextWidget().getShell();

    // The cast needs an undo manager that implements IUndoManagerExtension; undo and redo share
    // one undo context, so they work on the same history.
    undoAction = new UndoActionHandler(getPartSite(), ((IUndoManagerExtension)sourceViewer.getUndoManager()).getUndoContext());
    editorActions.add(undoAction);
    redoAction = new RedoActionHandler(getPartSite(), ((IUndoManagerExtension)sourceViewer.getUndoManager()).getUndoContext());
    editorActions.add(redoAction);
    findReplaceAction = new FindReplaceAction(resourceBundle, "", shell, sourceViewer.getFindReplaceTarget());
    findReplaceAction.setHelpContextId(IAbstractTextEditorHelpContextIds.FIND_ACTION);
    // The definition id lets activateEditorActionHandlers bind this action to the workbench
    // find/replace command.
    findReplaceAction.setActionDefinitionId("org.eclipse.ui.edit.findReplace");
    findReplaceAction.setImageDescriptor(null);
    findReplaceAction.setEnabled(true);
    editorActions.add(findReplaceAction);

    copyAction = new TextOperationAction.CopyAction(sourceViewer);
    editorActions.add(copyAction);
    cutAction = new TextOperationAction.CutAction(sourceViewer);
    editorActions.add(cutAction);
    pasteAction = new TextOperationAction.PasteAction(sourceViewer);
    editorActions.add(pasteAction);
    selectAllAction = new TextOperationAction.SelectAllAction(sourceViewer);
    editorActions.add(selectAllAction);
        
    quickAssistAction = new TextOperationAction.QuickAssistAction(sourceViewer);
    editorActions.add(quickAssistAction);    

    // The open action follows links that the editor's source view configuration finds in this
    // viewer.
    openReferencedArtifact = new OpenReferencedArtifact(sourceViewer, editor.fIvyScriptSourceViewConfig.getHyperlinkDetectors(sourceViewer));
    editorActions.add(openReferencedArtifact);

    sourceViewer.getControl().setData(SCRIPT_MODEL_HINT, editor.getScriptModel());

    openEditorInDialogAction = new OpenEditorInDialogAction(editor);
    editorActions.add(openEditorInDialogAction);

    activateEditorActions();
  }

  /**
   * Releases the focus listener and the undo/redo handlers built in initialize; the other actions
   * are not disposed here.
   */
  void dispose()
  {
    if (EclipseUiUtil.isUiRunning())
    {
      actionFocusListener.dispose();
      undoAction.dispose();
      redoAction.dispose();
    }
  }

  /**
   * Builds the menu in a fixed order, with groups separated by separators; the browser actions go
   * after the last separator in list order. Without a source viewer no menu is set.
   */
  private void createContextMenu(List<IAction> browserActions)
  {
    if (sourceViewer == null)
    {
      return;
    }
    MenuManager mm = new MenuManager();
    mm.add(undoAction);
    mm.add(redoAction);
    mm.add(new Separator());
    mm.add(selectAllAction);
    mm.add(new Separator());
    mm.add(copyAction);
    mm.add(cutAction);
    mm.add(pasteAction);
    mm.add(new Separator());
    mm.add(findReplaceAction);
    mm.add(new Separator());
    mm.add(quickAssistAction);
    mm.add(new Separator());
    mm.add(openReferencedArtifact);
    mm.add(new Separator());
    mm.add(openEditorInDialogAction);
    mm.add(new Separator());
    
    for (IAction action : browserActions)
    {
      mm.add(action);
    }
    // The menu is created for the widget's shell and attached to the text widget.
    sourceViewer.getTextWidget().setMenu(mm.createContextMenu(sourceViewer.getTextWidget().getShell()));
  }

  /**
   * Adds a second focus listener, kept in a field so dispose can release it.
   */
  private void setUpBrowserAction()
  {
    actionFocusListener = new IvyScriptEditorActionFocusListener();
    sourceViewer.getTextWidget().addFocusListener(actionFocusListener);
  }

  /**
   * An active part site takes priority over the one from construction. With neither available this
   * throws IllegalStateException, which also applies to each focus event that looks up action
   * bars.
   */
  private IWorkbenchPartSite getPartSite()
  {
    IWorkbenchPartSite site = EclipseUiUtil.getActiveWorkbenchPartSite();
    if (site != null)
    {
      return site;
    }
    else if(partSite != null)
    {
      return partSite;
    }
    throw new IllegalStateException("There is no active workbench part site and there was not one given at editor creation. Please provide a workbench part site at editor creation");
  }

  /**
   * Each call builds new actions and adds another set of focus and dispose listeners.
   */
  void initialize(List<IAction> browserActions)
  {
    // cannot use ui functionality in non ui case
    if (EclipseUiUtil.isUiRunning())
    {
      createEditorActions();
      setUpBrowserAction();
      createContextMenu(browserActions);
    }
  }
}
