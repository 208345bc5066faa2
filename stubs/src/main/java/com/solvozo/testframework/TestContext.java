// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.testframework;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/** Runs test commands on the event dispatch thread and returns their results. */
public final class TestContext
{
  private static final TestContext INSTANCE = new TestContext();

  private TestContext()
  {
  }

  public static TestContext getInstance()
  {
    return INSTANCE;
  }

  public void runVoidCommand(TestCommand command)
  {
    run(command);
  }

  public Object runObjectCommand(TestCommand command)
  {
    run(command);
    return command.getResult();
  }

  private static void run(TestCommand command)
  {
    Runnable runnable = () -> {
      try
      {
        command.proceed();
      }
      catch (RuntimeException | Error ex)
      {
        throw ex;
      }
      catch (Throwable ex)
      {
        throw new IllegalStateException("Test command failed", ex);
      }
    };
    if (SwingUtilities.isEventDispatchThread())
    {
      runnable.run();
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(ex);
    }
    catch (InvocationTargetException ex)
    {
      if (ex.getCause() instanceof RuntimeException runtime)
      {
        throw runtime;
      }
      throw new IllegalStateException(ex.getCause());
    }
  }
}
