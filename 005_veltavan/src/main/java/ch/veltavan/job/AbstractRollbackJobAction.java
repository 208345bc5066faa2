package ch.veltavan.job;

/**
 * Base of a job action with a name that can undo its work.
 */
public abstract class AbstractRollbackJobAction extends AbstractJobAction implements IRollbackJobAction
{
  protected AbstractRollbackJobAction(String name)
  {
    super(name);
  }
}
