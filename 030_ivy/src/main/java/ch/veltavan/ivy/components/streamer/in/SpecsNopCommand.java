/*
 * Command that does nothing, shared as a single instance; it reports itself undoable, and its undo
 * is empty too.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;

/**
 * NOOP command that does nothing
 */
public class SpecsNopCommand extends SpecsCommand
{
  public static final SpecsNopCommand SINGLETON = new SpecsNopCommand();

  private SpecsNopCommand()
  {
    super();
  }

  @Override
  public void execute()
  {
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  @Override
  public void undo()
  {
  }
}
