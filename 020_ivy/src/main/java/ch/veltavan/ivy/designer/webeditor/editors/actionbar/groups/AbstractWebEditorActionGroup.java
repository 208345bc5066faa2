/*
 * Base for a toolbar group of web editor actions: a subclass builds its actions in createActions,
 * and the constructor wraps each one in an ActionHandler kept at the same index. fillActionBars
 * puts the actions on the toolbar, followed by a separator. setWebEditor binds the actions to an
 * editor and activates each handler, under its action's id, in that editor's handler service.
 * dispose undoes both steps. Handler activations belong to the current editor, so they are always
 * deactivated before the editor reference is replaced or cleared.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.groups;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions.AbstractWebEditorAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public abstract class AbstractWebEditorActionGroup implements IWebEditorActionGroup {
    
    private WebEditor fWebEditor;
    
    /**
     * Activations obtained from the current editor's handler service; the list is emptied on every
     * deactivation.
     */
    private List<IHandlerActivation> fHandlerActivations;
    
    /**
     * One handler per action, in getActions() order; activateHandlers pairs them with the actions
     * by index.
     */
    private List<ActionHandler> fActionHandlers = new ArrayList<>();
    
    /**
     * Kept only so dispose can remove the contributed items; it stays null if fillActionBars was
     * never called.
     */
    private IToolBarManager fToolBarManager;
    
    public AbstractWebEditorActionGroup() {
      this.fHandlerActivations = new ArrayList<>();
      // createActions runs while the subclass is still being constructed, so a subclass must
      // assign its action array there and must not give that field an initializer, which would run
      // afterwards and overwrite it.
      createActions();
      for (AbstractWebEditorAction action : getActions()) {
        this.fActionHandlers.add(new ActionHandler(action));
      }
    }
    
    @Override
    public void setWebEditor(WebEditor webEditor) {
      if (webEditor == null) {
        return;
      }
      // Setting the same editor again does nothing, so its handlers are not activated twice.
      if (!webEditor.equals(this.fWebEditor)) {
        if (this.fWebEditor != null) {
          // This must run before fWebEditor is replaced, because getHandlerService looks the
          // service up through the current editor.
          deactivateHandlers();
        }
        this.fWebEditor = webEditor;
        setWebEditorToActions();
        activateHandlers();
        updateActionBars();
      }
    }
    
    @Override
    public void fillActionBars(IActionBars actionBars) {
      this.fToolBarManager = actionBars.getToolBarManager();
      for (AbstractWebEditorAction action : getActions()) {
        this.fToolBarManager.add(action);
      }
      this.fToolBarManager.add(new Separator());
    }
    
    @Override
    public void dispose() {
      // This is skipped when no editor was ever set, since there is then no site to get the
      // service from and nothing to undo.
      if (this.fWebEditor != null) {
        deactivateHandlers();
      }
      for (ActionHandler actionHandler : this.fActionHandlers) {
        actionHandler.dispose();
      }
      if (this.fToolBarManager != null) {
        for (AbstractWebEditorAction action : getActions()) {
          action.setWebEditor(null);
          // The item is removed by the id it was contributed under and then disposed; an id with
          // no item is skipped.
          IContributionItem contributorItem = this.fToolBarManager.remove(action.getId());
          if (contributorItem != null) {
            contributorItem.dispose();
            contributorItem = null;
          }
        }
      }
      this.fWebEditor = null;
    }
    
    protected abstract void createActions();
    
    protected abstract AbstractWebEditorAction[] getActions();
    
    protected WebEditor getWebEditor() {
      return this.fWebEditor;
    }
    
    private void setWebEditorToActions() {
      for (AbstractWebEditorAction action : getActions()) {
        action.setWebEditor(this.fWebEditor);
      }
    }
    
    private void activateHandlers() {
      IHandlerService service = getHandlerService();
      for (int i = 0; i < getActions().length; i++) {
        // The handler at index i is activated with action i's id as the command id, so the two
        // arrays must stay in the same order.
        this.fHandlerActivations.add(service.activateHandler(getActions()[i].getId(), this.fActionHandlers.get(i)));
      }
      
    }
    
    private void deactivateHandlers() {
      IHandlerService service = getHandlerService();
      // With no service the activations are not deactivated, but the list is still cleared.
      if (service != null) {
        for (IHandlerActivation handlerActivation : this.fHandlerActivations) {
          service.deactivateHandler(handlerActivation);
        }
      }
      this.fHandlerActivations.clear();
    }
    
    private IHandlerService getHandlerService() {
      return this.fWebEditor.getSite().getService(IHandlerService.class);
    }
    
    @Override
    public void updateActionBars() {
      AbstractWebEditorAction[] actions = getActions();
      // The array is null after a subclass's dispose has cleared it.
      if (actions != null)
        for (int i = 0; i < actions.length; i++)
          actions[i].updateState();
    }

}
