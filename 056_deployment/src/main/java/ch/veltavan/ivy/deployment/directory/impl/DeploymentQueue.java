package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.io.ZipUtil;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Queue for files that should be deployed. Before files are passed on to be
 * deployed this service checks, if a file is fully uploaded.
 */
public class DeploymentQueue extends Thread
{
  private static final Logger LOGGER = Logger.getLogger(DeploymentQueue.class);

  /**
   * One hour: 1 * 60 * 60 = 3600 seconds.
   */
  private static final int TIMEOUT_IN_SECONDS = 1 * 60 * 60;
  private static final int POLL_INTERVAL_IN_SECONDS = 3;

  private final Object LOCK_DEPLOYABLES = new Object();
  private final Set<AutoDeployableContainer> deployables = new HashSet<>();
  private final Consumer<DirectoryDeployable> deployer;

  /**
   * Guarded by LOCK_DEPLOYABLES. Once false it never becomes true again: the thread ends and
   * further additions are refused.
   */
  private boolean isWorking = true;
  private final int timeoutInSeconds;

  /**
   * File queue with default timeout
   */
  public DeploymentQueue(Consumer<DirectoryDeployable> deployer)
  {
    this(deployer, TIMEOUT_IN_SECONDS);
  }

  /**
   * File queue
   * @param deployer deploys a file
   * @param timeoutInSeconds stopping considering now deployable after a timeout
   */
  public DeploymentQueue(Consumer<DirectoryDeployable> deployer, int timeoutInSeconds)
  {
    super("Deployment Queue");
    // Daemon, so a pending queue does not keep the JVM alive.
    setDaemon(true);
    this.deployer = deployer;
    this.timeoutInSeconds = timeoutInSeconds;
  }

  /**
   * Adds a new file to be deployed to the queue. If the queue is already
   * stopped, no files are accepted anymore.
   * 
   * @param deployable
   * @return true if the file will be deployed, false if not
   */
  public boolean addDeployment(DirectoryDeployable deployable)
  {
    synchronized (LOCK_DEPLOYABLES)
    {
      if (isWorking)
      {
        // Set semantics: re-adding a file that is already queued keeps the first container and its
        // start time.
        deployables.add(new AutoDeployableContainer(deployable));
      }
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
    catch (Exception ex)
    {
      LOGGER.error("Deployment queue stopped", ex);
      synchronized (LOCK_DEPLOYABLES)
      {
        isWorking = false;
      }
      // Rethrown after logging, so the thread ends with the exception.
      throw ex;
    }
  }

  private void waiting() throws InterruptedException
  {
    // Initial delay before the first pass.
    sleep(1000);

    while (true)
    {
      // Checks the interrupt flag here; an interrupt during sleep ends the loop through
      // InterruptedException instead.
      if (currentThread().isInterrupted())
      {
        return;
      }

      // The whole pass runs under the lock, so addDeployment blocks while the checks run.
      // isFileGrowing alone sleeps one second per file.
      synchronized (LOCK_DEPLOYABLES)
      {
        Iterator<AutoDeployableContainer> iterator = deployables.iterator();
        while (iterator.hasNext())
        {
          AutoDeployableContainer container = iterator.next();
          // Existence and writability are checked before the slow completeness test. The timeout
          // only applies to files that are still incomplete.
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
            // Files matching no branch stay queued for the next pass.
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

      sleep(POLL_INTERVAL_IN_SECONDS * 1000);

      synchronized (LOCK_DEPLOYABLES)
      {
        // The queue shuts down once it is empty after a poll. If nothing is ever added, it ends
        // after about 1 + 3 = 4 seconds.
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
      // Runtime failures of one deployment are logged so the remaining files are still processed.
      deployer.accept(container.deployable);
    }
    catch (RuntimeException ex)
    {
      LOGGER.error("Error while deploying '" + container.deployable.getAbsolutePath() + "'.", ex);
    }
  }

  public static class AutoDeployableContainer
  {
    private final DirectoryDeployable deployable;
    /**
     * Creation time, used to measure how long the file has waited in the queue.
     */
    private final Date started;

    /**
     * Container for files in the queue
     * @param deployable
     */
    public AutoDeployableContainer(DirectoryDeployable deployable)
    {
      this.deployable = deployable;
      this.started = new Date();
    }

    /**
     * @return the deployable from this container
     */
    public DirectoryDeployable getAutoDeployable()
    {
      return this.deployable;
    }

    /**
     * @return if the file still exists
     */
    public boolean fileExists()
    {
      return deployable.exists();
    }

    /**
     * @return true if the file is completely copied to this machine
     * @throws InterruptedException
     */
    public boolean isFileCreationComplete() throws InterruptedException
    {
      // Complete means three things: the size is unchanged over one second, an exclusive write
      // lock can be taken, and the content is a valid zip. An IO failure while reading the size
      // propagates as UncheckedIOException.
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

    /**
     * @return true if the file cannot be written
     */
    public boolean isFileNotWritable()
    {
      return !deployable.isWritable();
    }

    /**
     * @param maxTimeoutInSeconds
     * @return true if the file is in the queue longer than "maxTimeoutInSeconds" seconds
     */
    public boolean isTimeoutReached(int maxTimeoutInSeconds)
    {
      // Whole seconds, truncated: 59.9 s counts as 59.
      long sinceStartedInSeconds = (new Date().getTime() - this.started.getTime()) / 1000;
      if (sinceStartedInSeconds >= maxTimeoutInSeconds)
      {
        return true;
      }
      return false;
    }

    private void logTimeout()
    {
      LOGGER.warn("'" + this.deployable.getAbsolutePath() + "' not deployed. This file is not valid.");
    }

    private void logDeleted()
    {
      LOGGER.debug("'" + this.deployable.getAbsolutePath() + "' not deployed. This file was deleted meanwhile.");
    }
    
    private void logNotWritable()
    {
      LOGGER.error("'" + this.deployable.getAbsolutePath() + "' not deployed. This file is not writable.");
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
      // Exact class check, so a subclass instance never equals this one.
      if (obj.getClass() != AutoDeployableContainer.class)
      {
        return false;
      }
      AutoDeployableContainer other = (AutoDeployableContainer) obj;
      return new EqualsBuilder().append(this.deployable, other.deployable).isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder().append(this.deployable).toHashCode();
    }

    @Override
    public String toString()
    {
      return this.deployable.toString();
    }

  }

}
