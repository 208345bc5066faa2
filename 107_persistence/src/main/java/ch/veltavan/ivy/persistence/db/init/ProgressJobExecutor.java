package ch.veltavan.ivy.persistence.db.init;

import ch.veltavan.job.ExecutorVisitor;
import ch.veltavan.job.IJobAction;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a job tree and maps each leaf job onto the progress range from start to start + amount.
 */
class ProgressJobExecutor extends JobExecutor
{
  ProgressJobExecutor(AbstractProgressAction progressAction, int start, int amount)
  {
    super(new ProgressExecutorVisitor(new ProgressJobContext(progressAction), start, amount));
  }

  private static class ProgressJobContext extends JobContext
  {
    private final AbstractProgressAction progressAction;

    ProgressJobContext(AbstractProgressAction progressAction)
    {
      this.progressAction = progressAction;
    }

    @Override
    public void progress(int current, int max, String msg, Object... args)
    {
      progressAction.setProgress(current, msg);
    }
  }

  /**
   * Keeps three stacks, one entry per nesting level: the composite being visited, the share of
   * progress each of its children gets, and how many leaf jobs have started plus child composites
   * have finished at that level.
   */
  private static class ProgressExecutorVisitor extends ExecutorVisitor
  {
    private final int start;
    private final int amount;

    private final List<IJobAction> stack = new ArrayList<>();
    private final List<Float> amounts = new ArrayList<>();
    private final List<Integer> pos = new ArrayList<>();

    public ProgressExecutorVisitor(ProgressJobContext context, int start, int amount)
    {
      super(context);
      this.start = start;
      this.amount = amount;
    }

    @Override
    public void visitCompositeJob(JobCompositeAction job) throws JobException
    {
      float parentAmount;
      if (amounts.isEmpty())
      {
        parentAmount = amount;
      }
      else
      {
        parentAmount = amounts.get(amounts.size() - 1);
      }
      // Children split their parent's share equally, e.g. amount 90,000 with 3 jobs gives 30,000
      // each.
      amounts.add(parentAmount / job.getJobs().length);
      pos.add(0);
      stack.add(job);
      super.visitCompositeJob(job);
      // All three stacks are popped together; the finished composite then counts as one step of
      // its parent's position.
      stack.remove(job);
      amounts.remove(amounts.size() - 1);
      pos.remove(pos.size() - 1);
      if (!pos.isEmpty())
      {
        pos.set(pos.size() - 1, pos.get(pos.size() - 1) + 1);
      }
    }

    @Override
    public void visitJob(IJobAction job) throws JobException
    {
      progress(job);
      super.visitJob(job);
    }

    private void progress(IJobAction job)
    {
      // The reported value is start plus the progress reached once this job is counted as started.
      getContext().progress(start + computeNextProgress(), amount, getFullName(job), (Object[]) null);
    }

    private String getFullName(IJobAction job)
    {
      // Builds the parent names joined by ". " with the job name last, e.g. "A. B. leaf".
      StringBuilder builder = new StringBuilder();
      for (IJobAction parentJob : stack)
      {
        builder.append(parentJob.getName());
        builder.append(". ");
      }
      builder.append(job.getName());
      return builder.toString();
    }

    /** advances the innermost position and sums the weighted positions of all nesting levels */
    private int computeNextProgress()
    {
      float currentPos = 0;
      // The job counts as started before summing, so the first leaf already reports one full
      // share. Example: an outer share of 30,000 at position 1 and an inner share of 10,000 at
      // position 2 give 50,000.
      pos.set(pos.size() - 1, pos.get(pos.size() - 1) + 1);
      for (int parent = 0; parent < pos.size(); parent++)
      {
        currentPos += pos.get(parent) * amounts.get(parent);
      }
      return (int) currentPos;
    }

  }

}
