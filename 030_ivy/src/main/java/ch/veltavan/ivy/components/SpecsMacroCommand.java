/*
 * Runs, checks and undoes its list while holding this object's lock; the given list is used as is,
 * and the two-command constructor builds an unmodifiable one.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.SpecsRuntimeException;

import java.util.List;
import java.util.function.Predicate;

/**
 * Fasst mehrere SpecsCommands zusammen. Schlaegt ein Kommando fehl, werden
 * die bereits ausgefuehrten rueckgaengig gemacht.
 */
public class SpecsMacroCommand extends SpecsCommand
{
  private final List<SpecsCommand> commands;

  public SpecsMacroCommand(List<SpecsCommand> commands)
  {
    this.commands = commands;
  }

  public SpecsMacroCommand(SpecsCommand first, SpecsCommand second)
  {
    commands = List.of(first, second);
  }

  @Override
  synchronized public void execute()
  {
    // Counts completed commands: if the third one throws, i is 2, and the first two are undone in
    // reverse before the exception is thrown again.
    int i = 0;
    try
    {
      for (SpecsCommand command : commands)
      {
        command.execute();
        i++;
      }
    }
    catch (SpecsRuntimeException ex)
    {
      undoFirstCommands(i);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      undoFirstCommands(i);
      throw ex;
    }
  }

  @Override
  synchronized public boolean isUndoable()
  {
    // True only if every command is undoable; an empty list counts as undoable.
    return !commands.stream()
      .anyMatch(Predicate.not(SpecsCommand::isUndoable));
  }

  @Override
  synchronized public void undo()
  {
    if (isUndoable())
    {
      undoFirstCommands(commands.size());
    }
    else
    {
      throw new SpecsRuntimeException("Command is not undoable");
    }
  }

  private void undoFirstCommands(int n)
  {
    for (int i = n - 1; i >= 0; i--)
    {
      commands.get(i).undo();
    }
  }
}
