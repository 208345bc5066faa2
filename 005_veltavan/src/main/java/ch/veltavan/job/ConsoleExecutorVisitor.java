package ch.veltavan.job;

/**
 * Visitor implementation which presents hierarchies of job actions to the console.
 */
class ConsoleExecutorVisitor extends ExecutorVisitor
{
  /**
   * create a visitor instance with a command line context.
   */
  public ConsoleExecutorVisitor()
  {
    super(new ConsoleJobContext(true));
  }

  public ConsoleJobContext getMyContext()
  {
    // The constructor always passes a ConsoleJobContext to the superclass.
    return (ConsoleJobContext) getContext();
  }

  @Override
  public void visitJob(IJobAction job) throws JobException
  {
    getMyContext().printJobName(job.getName());
    super.visitJob(job);
  }

  @Override
  protected void rollbackJob(IRollbackJobAction job)
  {
    getMyContext().printRollbackJobName(job.getName());
    super.rollbackJob(job);
  }

  @Override
  public void visitCompositeJob(JobCompositeAction job) throws JobException
  {
    // The composite's name is printed before the level is raised, so it stays at its parent's
    // level.
    getMyContext().printJobName(job.getName());

    // The level stays raised only while the sub-jobs are visited.
    getMyContext().increaseSubJobActionLevel();
    super.visitCompositeJob(job);
    getMyContext().decreaseSubJobActionLevel();
  }
}
