package ch.veltavan.ivy.job;

/**
 * Builder to create new jobs
 */
public class JobBuilder
{
  private String description = "";
  /**
   * A job built without run() does nothing when executed and does not fail.
   */
  private Runnable runnable = Job.NOP;
  private final String name;

  /**
   * Package-private; builders come from IJob.create.
   */
  JobBuilder(String name)
  {
    this.name = name;
  }

  /**
   * @param description the description to set
   * @return the builder
   */
  public JobBuilder description(String description)
  {
    this.description = description;
    return this;
  }

  /**
   * the job code implementation
   * @param runnable
   * @return the builder
   */
  public JobBuilder run(Runnable runnable)
  {
    this.runnable = runnable;
    return this;
  }

  /**
   * @return the next step of the builder: create a schedule
   */
  public Schedule schedule()
  {
    // Builds the job and schedules it through IJob.schedule(), which uses the global job manager.
    return toJob().schedule();
  }

  /**
   * Creates a job
   * @return job
   */
  public IJob toJob()
  {
    // Each call creates a new Job from the current fields. Later builder calls do not change jobs
    // that were already created.
    return new Job(name, description, runnable);
  }

  private static final class Job implements IJob
  {
    private static final Runnable NOP = Job::nop;
    private final String name;
    private final String description;
    private final Runnable runnable;

    public Job(String name, String description, Runnable runnable)
    {
      this.name = name;
      this.description = description;
      this.runnable = runnable;
    }

    @Override
    public String getName()
    {
      return name;
    }

    @Override
    public String getDescription()
    {
      return description;
    }

    @Override
    public void execute()
    {
      runnable.run();
    }

    private static void nop()
    {
      // NO OP
    }
  }
}
