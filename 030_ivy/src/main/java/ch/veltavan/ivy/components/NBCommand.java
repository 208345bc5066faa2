/*
 * Base for composite commands that run their parts themselves and register them with addCommand;
 * undo replays the registered parts in reverse under cached notifications.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.SpecsRuntimeException;

import java.util.ArrayList;
import java.util.List;

public abstract class NBCommand extends SpecsCommand
{
  /**
   * Turns false once any part that is not undoable is added, and clearing commands does not set it
   * back.
   */
  private boolean isUndoable = true;

  private final String description;

  protected List<SpecsCommand> commands = new ArrayList<>();

  private final ZFacade zFacade;

  public NBCommand(ZFacade zFacade, String description)
  {
    this.zFacade = zFacade;
    this.description = description;
  }

  public void addCommand(SpecsCommand cmd)
  {
    commands.add(cmd);
    if (!cmd.isUndoable())
    {
      isUndoable = false;
    }
  }

  @Override
  public boolean isUndoable()
  {
    return isUndoable;
  }

  @Override
  public void undo() throws SpecsRuntimeException
  {
    if (isUndoable)
    {
      zFacade.cacheNotifications();
      try
      {
        // Last-added first, so each part is undone from the state that the parts after it left
        // behind.
        for (int i = commands.size() - 1; i >= 0; i--)
        {
          commands.get(i).undo();
        }
      }
      finally
      {
        zFacade.flushNotifications();
      }
    }
    else
    {
      throw new SpecsRuntimeException("Command is not undoable");
    }
  }

  @Override
  public String toString()
  {
    return description;
  }

  public ZFacade getZFacade()
  {
    return zFacade;
  }
}
