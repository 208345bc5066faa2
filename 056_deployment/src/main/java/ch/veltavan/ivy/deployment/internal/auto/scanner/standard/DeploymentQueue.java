/*
 * A daemon thread holds deployables until their files are fully written, then hands them to a
 * Deployer. addDeployment adds a container to a set under LOCK_DEPLOYABLES, and waiting holds the
 * same lock while it walks the set every POLL_INTERVAL_IN_SECONDS. Each pass removes an entry that
 * was deleted, is not writable, is deployed once complete, or has timed out. When a pass leaves
 * the set empty, isWorking becomes false and the thread ends. From then on addDeployment returns
 * false, so the caller has to create and start a new queue.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner.standard;

import ch.veltavan.io.ZipUtil;
import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;
import ch.veltavan.ivy.deployment.internal.auto.scanner.Deployer;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DeploymentQueue extends Thread
{
  private static final Logger LOGGER = Logger.getPackageLogger(DeploymentQueue.class);
  /**
   * 60 * 60 = 3600 seconds, so by default a file is given up on one hour after it was queued.
   */
  private final static int TIMEOUT_IN_SECONDS = 60 * 60;
  private final static int POLL_INTERVAL_IN_SECONDS = 3;
  private final Object LOCK_DEPLOYABLES = new Object();
  /**
   * Containers are equal when their deployables are equal. HashSet.add keeps an existing element,
   * so re-adding a pending deployable keeps its original start time.
   */
  private final Set<AutoDeployableContainer> deployables = new HashSet<>();
  private final Deployer deployer;
  /**
   * True from construction, so deployments added before start() are accepted. It is read and
   * written only under LOCK_DEPLOYABLES.
   */
  private boolean isWorking = true;
  private final int timeoutInSeconds;

  public DeploymentQueue(Deployer deployer)
  {
    this(deployer, TIMEOUT_IN_SECONDS);
  }

  public DeploymentQueue(Deployer deployer, int timeoutInSeconds)
  {
    super("Deployment Queue");
    setDaemon(true);
    this.deployer = deployer;
    this.timeoutInSeconds = timeoutInSeconds;
  }

  /**
   * Adds a new Deployment to the queue.
   *
   * @param deployable new deployment
   * @return <code>true</code> if deployment was added, <code>false</code> if deployment queue is
   *         not working any longer
   */
  public boolean addDeployment(AutoDeployable deployable)
  {
    synchronized (LOCK_DEPLOYABLES)
    {
      if (isWorking)
      {
        deployables.add(new AutoDeployableContainer(deployable));
      }
      // False once the thread has drained the set and ended, or after a RuntimeException ended it;
      // nothing is added in that case.
      return isWorking;
    }
  }

  @Override
  public void run()
  {
    try
    {
      waiting();
    }
    catch (InterruptedException ex)
    {
      LOGGER.debug(getName() + " stopped, because it was interrupted.");
    }
    catch (RuntimeException ex)
    {
      // The queue is marked dead before the exception is rethrown, so further addDeployment calls
      // refuse and the caller builds a new queue.
      synchronized (LOCK_DEPLOYABLES)
      {
        isWorking = false;
      }
      throw ex;
    }
  }

  private void waiting() throws InterruptedException
  {
    // One second passes before the first pass over the set.
    Thread.sleep(1000);

    while (true)
    {
      if (Thread.currentThread().isInterrupted())
      {
        return;
      }

      // The lock is held for the whole pass, including isFileCreationComplete, which sleeps at
      // least a second per file, and the deployer call, so addDeployment blocks meanwhile.
      synchronized (LOCK_DEPLOYABLES)
      {
        Iterator<AutoDeployableContainer> iterator = deployables.iterator();
        while (iterator.hasNext())
        {
          AutoDeployableContainer container = iterator.next();
          // Order matters: existence, then writability, then completion, and timeout only when the
          // file is not yet complete. An incomplete file stays for the next pass, e.g. one still
          // growing after 3600 seconds is logged and dropped.
          if (!container.fileExists())
          {
            container.logDeleted();
            iterator.remove();
          }
          else if (container.isFileNotWritable())
          {
            container.logNotWritable();
            iterator.remove();
          }
          else if (container.isFileCreationComplete())
          {
            deploy(container);
            iterator.remove();
          }
          else if (container.isTimeoutReached(timeoutInSeconds))
          {
            container.logTimeout();
            iterator.remove();
          }
        }
      }

      // Sleeping outside the lock lets addDeployment add entries between passes.
      Thread.sleep(TimeUnit.SECONDS.toMillis(POLL_INTERVAL_IN_SECONDS));

      synchronized (LOCK_DEPLOYABLES)
      {
        // If the only queued file is deployed on the first pass, the set is empty here and the
        // thread ends after roughly 1 s + check time + 3 s.
        isWorking = !deployables.isEmpty();
        if (!isWorking)
        {
          return;
        }
      }
    }
  }

  private void deploy(AutoDeployableContainer container)
  {
    try
    {
      // A RuntimeException from one deployment is logged, and the entry is still removed, so the
      // rest of the queue keeps going.
      deployer.deploy(container.deployable);
    }
    catch (RuntimeException ex)
    {
      LOGGER.error("Error while deploying '" + container.deployable.getAbsolutePath() + "'.", ex);
    }
  }

  public static class AutoDeployableContainer
  {
    private final AutoDeployable deployable;
    /**
     * Taken when the container is created, i.e. when it is queued, and used only by
     * isTimeoutReached.
     */
    private final Date started;

    public AutoDeployableContainer(AutoDeployable deployable)
    {
      this.deployable = deployable;
      started = new Date();
    }

    public AutoDeployable getAutoDeployable()
    {
      return deployable;
    }

    public boolean fileExists()
    {
      return deployable.exists();
    }

    /**
     * Three tests must pass: size unchanged across one second, an exclusive lock obtainable, and a
     * valid zip. An UncheckedIOException from isFileGrowing escapes run and marks the queue as no
     * longer working.
     */
    public boolean isFileCreationComplete() throws InterruptedException
    {
      Path file = deployable.getPath();
      if (FileReady.isFileGrowing(file))
      {
        return false;
      }
      if (!FileReady.canAquireExclusiveLock(file))
      {
        return false;
      }
      if (!ZipUtil.isValidZipFile(file))
      {
        return false;
      }
      return true;
    }

    public boolean isFileNotWritable()
    {
      return !deployable.isWritable();
    }

    public boolean isTimeoutReached(int maxTimeoutInSeconds)
    {
      // Integer division truncates, so 3599.9 elapsed seconds count as 3599 and do not yet reach a
      // 3600 limit.
      long sinceStartedInSeconds = (new Date().getTime() - started.getTime()) / 1000;
      if (sinceStartedInSeconds >= maxTimeoutInSeconds)
      {
        return true;
      }
      return false;
    }

    private void logTimeout()
    {
      // Reached only after every completion check failed until the timeout, hence the wording that
      // the file is not valid.
      LOGGER.warn("'" + deployable.getAbsolutePath() + "' not deployed. This file is not valid.");
    }

    private void logDeleted()
    {
      LOGGER.debug("'" + deployable.getAbsolutePath() + "' not deployed. This file was deleted meanwhile.");
    }

    private void logNotWritable()
    {
      LOGGER.error("'" + deployable.getAbsolutePath() + "' not deployed. This file is not writable.");
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj == this)
      {
        return true;
      }
      // Exact class comparison, so an instance of a subclass is never equal to a plain container.
      if (obj.getClass() != AutoDeployableContainer.class)
      {
        return false;
      }
      AutoDeployableContainer other = (AutoDeployableContainer) obj;
      return new EqualsBuilder().append(deployable, other.deployable).isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder().append(deployable).toHashCode();
    }

    @Override
    public String toString()
    {
      return deployable.toString();
    }
  }
}
