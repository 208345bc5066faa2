/*
 * Base for content menu actions: each holds the manager that supplies targets and shell, and
 * shares error reporting that logs the failure and shows a bug dialog.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorActionManager;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public abstract class ContentAction extends Action
{
  public static final String DIALOG_SETTING_SECTION = ContentAction.class.getName();
  
  private final ActionManager actionManager;

  public ContentAction(ActionManager actionManager)
  {
    this.actionManager = actionManager;
  }

  /**
   * Returns null when the action belongs to another kind of manager, so callers must check before
   * use.
   */
  protected CmsTreeCoActionManager getCmsTreeActionManager()
  {
    if (actionManager instanceof CmsTreeCoActionManager)
    {
      return (CmsTreeCoActionManager)actionManager;
    }
    return null;
  }
  
  protected ContentEditorActionManager getContentEditorActionManager()
  {
    if (actionManager instanceof ContentEditorActionManager)
    {
      return (ContentEditorActionManager)actionManager;
    }
    return null;
  }

  protected Shell getShell()
  {
    return actionManager.getShell();
  }

  protected ContentObject contentObject()
  {
    return actionManager.getTargetObject();
  }

  protected List<ContentObject> getTargetObjects()
  {
    return actionManager.getTargetObjects();
  }

  /**
   * True only for exactly one target; none or several give false.
   */
  protected boolean isSingleSelect()
  {
    if(actionManager.getTargetObjects().size() == 1)
    {
      return true;
    }
    return false;
  }
  
  protected void handleException(Exception ex, Logger logger)
  {
    handleException(ex, logger, "Exception during execution of content action");
  }
  
  /**
   * The message is a MessageFormat pattern even without args, so a single quote in it must be
   * doubled; for example "Cannot rename {0}" with "logo" gives "Cannot rename logo".
   */
  protected void handleException(Exception ex, Logger logger, String msg, Object... args)
  {
    String errorMessage = MessageFormat.format(msg, args);
    logger.error(errorMessage, ex);
    SwtCommonDialogs.openBugDialog(getShell(), errorMessage, ex);
  }

  /**
   * Defaults to permitted; CmsTreeCoActionManager sets each grouped menu action's enabled state
   * from this.
   */
  public boolean isPermitted()
  {
    return true;
  }
}
