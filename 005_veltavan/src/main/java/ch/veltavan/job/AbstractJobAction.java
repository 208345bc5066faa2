/*
 * Holds a job action's fixed name, which is also its toString, and routes the action to the
 * visitor's single-job path, where it is executed and recorded for undo if rollback-capable.
 */
package ch.veltavan.job;

/**
 * Base of a job action with a name.
 */
public abstract class AbstractJobAction implements IJobAction
{
  private final String name;

  protected AbstractJobAction(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void accept(ExecutorVisitor visitor) throws JobException
  {
    visitor.visitJob(this);
  }

  @Override
  public String toString()
  {
    return name;
  }
}
