package ch.veltavan.ivy.richdialog.exec.internal.application.commands;

import ch.veltavan.ivy.richdialog.exec.application.RichApplicationCommand;

import java.util.Iterator;
import java.util.List;

/**
 * This class implements a (very) simple optimization of the RichDialogApplications
 * command-queue. Only system event dispatch commands are optimized.
 * If the command queue already contains commands of the same type
 * before the command is added, it gets the newly added command as it's parameter to
 * call its <code>optimize</code>-function - if this function returns <code>true</code>
 * then the command is not added.
 * 
 * @see RichApplicationCommand#optimize(RichApplicationCommand)
 */
public class CommandQueueOptimizer
{
  /**
   * If possible command is discarded ('optimized') or appended to list of given commands.
   * @param pendingCommands where the given commands is added, if the command is not discarded 
   * @param command what is to be added to the command list
   */
  public static void optimizedAdd(List<RichApplicationCommandQueue.RoundtripCommand> pendingCommands, RichApplicationCommand command)
  {
    // Locking the list makes the merge check and the append one step for all code that
    // synchronizes on the same list.
    synchronized (pendingCommands)
    {
      if (!optimize(pendingCommands, command))
      {
        pendingCommands.add(new RichApplicationCommandQueue.RoundtripCommand(command));
      }
    }
  }
  
  /**
   * Try to optimize, if command need not be added to the
   * command-list (because it won't have any effect)
   * @param pendingCommands
   * @param newCommand
   * @return <code>true</code> if the command can be ignored (be discarded) because
   * the running 'optimize' had already taken care about the disregarded command.
   */
  private static boolean optimize(List<RichApplicationCommandQueue.RoundtripCommand> pendingCommands, RichApplicationCommand newCommand)
  {
    // Only system event dispatches are ever merged; every other command is always appended.
    if (!(newCommand instanceof DispatchSystemEventCommand))
    {
      return false;
    }
    
    // search for same command
    Iterator<?> iterator = pendingCommands.iterator();
    RichApplicationCommand oldCommand;
    while (iterator.hasNext()) 
    {
      RichApplicationCommandQueue.RoundtripCommand pendingCommand = (RichApplicationCommandQueue.RoundtripCommand) iterator.next();  
      oldCommand = pendingCommand.getCommand();
      // The new command must be an instance of the pending command's class, so a pending
      // superclass command may absorb a subclass command.
      if (oldCommand.getClass().isInstance(newCommand))
      {
        // The first pending command that accepts the merge absorbs the new one and the scan stops;
        // queue order is unchanged.
        if (oldCommand.optimize(newCommand))
        {
          return true;
        }
      }
    }
    // No pending command took it, so the caller appends it.
    return false;
  }
}
