package ch.veltavan.job;

import java.util.ArrayList;
import java.util.List;

/**
 * A job action made of other job actions, run in the order they were added. Finally jobs run after
 * them, also when one of them failed.
 */
public class JobCompositeAction implements IJobAction
{
  private final String name;
  private final String description;
  private final List<IJobAction> jobs = new ArrayList<>();
  private final List<IJobAction> finallyJobs = new ArrayList<>();

  public JobCompositeAction(String name)
  {
    this(name, name);
  }

  public JobCompositeAction(String name, String description)
  {
    this.name = name;
    this.description = description;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public void addJob(IJobAction job)
  {
    jobs.add(job);
  }

  /**
   * Adds a job that runs after all other jobs, whether they succeeded or not.
   */
  public void addFinallyJob(IJobAction job)
  {
    finallyJobs.add(job);
  }

  /**
   * @return the jobs, without the finally jobs
   */
  public IJobAction[] getJobs()
  {
    return jobs.toArray(IJobAction[]::new);
  }

  public IJobAction[] getFinallyJobs()
  {
    return finallyJobs.toArray(IJobAction[]::new);
  }

  /**
   * Runs the jobs one after the other with the context.
   */
  @Override
  public void execute(JobContext context) throws JobException
  {
    accept(new ExecutorVisitor(context));
  }

  @Override
  public void accept(ExecutorVisitor visitor) throws JobException
  {
    visitor.visitCompositeJob(this);
  }

  @Override
  public String toString()
  {
    return name;
  }
}
