/*
 * Checks that a ProgressJobExecutor running a root composite of two composites, each with two
 * empty leaf jobs, reports steadily rising progress across both into the action that owns it.
 */
package ch.veltavan.ivy.persistence.db.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.job.AbstractJobAction;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressJobExecutorTest
{
  @Test
  void progressGrowsOverTwoCompositesInSequence() throws Exception
  {
    var root = new JobCompositeAction("root");
    root.addJob(composite("first", "a", "b"));
    root.addJob(composite("second", "c", "d"));
    var progress = new ArrayList<Integer>();
    var action = new AbstractProgressAction("test")
    {
      @Override
      public void run() throws Exception
      {
        // The executor reports into this action over the range 0 to 100.
        new ProgressJobExecutor(this, 0, 100).execute(root);
      }
    };
    action.addListener(() -> progress.add(action.getProgress()));

    action.run();

    // Four leaves share 100, so each adds 25; the second composite going on from 50 to 75 rather
    // than starting over shows the range is split across both.
    assertEquals(List.of(25, 50, 75, 100), progress);
  }

  private static JobCompositeAction composite(String name, String... leaves)
  {
    var composite = new JobCompositeAction(name);
    for (String leaf : leaves)
    {
      composite.addJob(new AbstractJobAction(leaf)
      {
        @Override
        public void execute(JobContext context)
        {}
      });
    }
    return composite;
  }
}
