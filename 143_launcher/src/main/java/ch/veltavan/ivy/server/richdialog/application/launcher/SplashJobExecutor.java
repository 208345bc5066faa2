/*
 * Runs jobs through a JobExecutor whose visitor reports progress to a launcher UI before each leaf
 * job runs. Each composite job splits its parent's share of the progress span evenly among its
 * children. Per-level lists track those shares and how many children have been reached, and the
 * current position is the sum of count times share, offset by the start value, sent with a dotted
 * path of job names.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

import ch.veltavan.job.ExecutorVisitor;
import ch.veltavan.job.IJobAction;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobContext;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobExecutor;
import ch.veltavan.job.JobLogger;

import java.util.ArrayList;
import java.util.List;

public class SplashJobExecutor extends JobExecutor
{
  public SplashJobExecutor(IProgressLauncherUi _ui, int _start, int _amount)
  {
    super(new SplashExecutorVisitor(new SplashJobContext(_ui), _start, _amount));
  }
  
  private static class SplashJobContext extends JobContext
  {
    private IProgressLauncherUi ui;
    
    SplashJobContext(IProgressLauncherUi _ui)
    {
      assert(_ui != null) : "Parameter _ui must not be null";
      ui = _ui;
    }

    public JobLogger getLogger()
    {
      return super.getLogger();
    }

    @Override
    public void progress(int current, int max, String msg, Object... args)
    {
      // Only the current value and message reach the UI; the max and format arguments are ignored.
      ui.setProgress(current, msg);
    }
  }
  
  private static class SplashExecutorVisitor extends ExecutorVisitor
  {
    private int start;
    private int amount;
    /**
     * stack, amounts and pos grow and shrink together, one entry per composite job currently being
     * visited.
     */
    private List<IJobAction> stack;
    private List<Float> amounts;
    private List<Integer> pos;
    
    public SplashExecutorVisitor(SplashJobContext context, int _start, int _amount)
    {
      super(context);
      stack = new ArrayList<IJobAction>();
      amounts = new ArrayList<Float>();
      pos = new ArrayList<Integer>();
      start = _start;
      amount = _amount;
    }

    @Override
    public void visitCompositeJob(JobCompositeAction job) throws JobException
    {
      float parentAmount;
      if (amounts.size() > 0)
      {
        parentAmount = amounts.get(amounts.size() - 1).floatValue();
      }
      else
      {
        parentAmount = amount;
      }
      // With amount 100 and a root of two children, the first being a composite of five, the
      // shares are 50 and then 10.
      amounts.add(Float.valueOf(parentAmount / job.getJobs().length));
      pos.add(Integer.valueOf(0));
      stack.add(job);
      super.visitCompositeJob(job);
      stack.remove(job);
      amounts.remove(amounts.size() - 1);
      pos.remove(pos.size() - 1);
      if (!pos.isEmpty())
      {
        // Counts the finished composite as one completed child of its parent, so its whole share
        // is included afterwards.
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
      getContext().progress(start + computeNextProgress(), amount, getFullName(job), null);
    }

    private String getFullName(IJobAction job)
    {
      StringBuilder builder = new StringBuilder();
      for (IJobAction parentJob : stack)
      {
        builder.append(parentJob.getName());
        builder.append(". ");
      }
      builder.append(job.getName());
      return builder.toString();
    }
    
    private int computeNextProgress()
    {
      float currentPos = 0;
      // Advances the deepest count before summing, so the first of four leaves under a root with
      // amount 100 reports 25, not 0.
      pos.set(pos.size() - 1, pos.get(pos.size() - 1) + 1);
      for (int parent = 0; parent < pos.size(); parent++)
      {
        currentPos += pos.get(parent) * amounts.get(parent);
      }
      return (int)currentPos;
    }
  }
}
