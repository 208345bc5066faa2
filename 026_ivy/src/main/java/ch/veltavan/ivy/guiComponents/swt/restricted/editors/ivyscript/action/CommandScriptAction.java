package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.api.API;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;

import java.util.Collections;
import java.util.function.Function;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;

/**
 * Adds a action to the scriptEditor that allows invoking an Eclipse Workbench
 * 'Command' by providing its ID.<br/>
 * By default, invoking the action will only execute the associated command.
 * To receive the IvyScriptEditor inside the Command Execution, the following Steps need to be followed:
 * <L>
 *  <li>Define a Handler to your command which fetches the CommandState from the command and executes the value</li>
 * </L>
 * A Handler could look like:
 * <pre>
 *   public class ExampleIvyScriptHandler extends AbstractHandler
 *   {
 *     public Object execute(ExecutionEvent event) throws ExecutionException
 *     {
 *       State executeAction = event.getCommand().getState(CommandState.ID);
 *       if (executeAction != null)
 *       {
 *         Object value = executeAction.getValue();
 *         if (value instanceof IAction)
 *         {
 *           ((IAction) value).run();
 *         }        
 *       }
 *       return null;
 *     }
 *   }
 * </pre>
 * When setting the AbstractHandler above as handlerClass, now the button will directly
 * trigger the action and the IvyScriptEditor will be passed to the CommandState as value.
 */
public class CommandScriptAction implements IIvyScriptBrowserActionProvider
{

  private final String commandId;
  /**
   * May be null; the action then has no image.
   */
  private Function<Display, Image> image;
  
  public CommandScriptAction(String commandId, Function<Display, Image> image)
  {
    API.checkParameterNotNull(commandId, "commandId");
    this.commandId = commandId;
    this.image = image;
  }
  
  @Override
  public IAction createAction(Shell shell, IvyScriptEditor editor)
  {
    // Every action created by this provider runs against the editor it was created for.
    Command openCmsCmd = getCommand(commandId);
    Action action = new Action(getText(openCmsCmd), getImage(editor.getControl().getDisplay())) {
      public void run()
      {
        exec(openCmsCmd, editor);
      }
    };
    action.setActionDefinitionId(commandId);
    return action;
  }
  
  public ImageDescriptor getImage(Display display)
  {
    if (image == null)
    {
      return null;
    }
    return ImageDescriptor.createFromImage(image.apply(display));
  }
  
  private Command getCommand(String id)
  {
    // An active workbench part site must exist when the action is created.
    IWorkbenchPartSite site = EclipseUiUtil.getActiveWorkbenchPartSite();
    ICommandService service = site.getService(ICommandService.class);
    return service.getCommand(id);
  }
  
  private static String getText(Command openCmsCmd)
  {
    try
    {
      return openCmsCmd.getName();
    }
    catch (NotDefinedException ex)
    {
      // Falls back to the id when the command has no name defined.
      return openCmsCmd.getId();
    }
  }  
  
  private void exec(Command cmd, IvyScriptEditor editor)
  {
    try
    {
      CommandState state = new CommandState();
      state.setValue(editor);
      // State is attached before each execution so the handler reads the current editor under
      // CommandState.ID.
      cmd.addState(CommandState.ID, state);
      // Throws NotEnabledException or NotHandledException when no enabled handler is bound.
      cmd.executeWithChecks(new ExecutionEvent(cmd, Collections.emptyMap(), null, null));
    }
    catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException ex)
    {
      // Checked command failures are rethrown unchecked.
      throw new RuntimeException("Failed to execute command " + cmd, ex);
    }
  }
  
}
