package ch.veltavan.ivy.process.edit.command;

/**
 * Base of the editor commands: holds the name under which the command is shown (e.g. in the undo
 * history).
 */
public abstract class AbstractCommand<T> implements Command<T>
{
  private final String name;

  protected AbstractCommand(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
