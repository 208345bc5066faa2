/*
 * Plugin activator that keeps the Ivy classpath container of each process model version's Java
 * project in step with the application configuration. Work starts only once the designer IDE
 * bundle is active. start checks whether it already is, and otherwise bundleChanged waits for its
 * STARTED event. Either path calls registerAndUpdate, which registers this object as a
 * configuration listener, refreshes the containers and registers the refactoring runners. Later
 * library changes refresh the containers again, and stop undoes the registrations.
 */
package ch.veltavan.ivy.designer.java.container;

import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.java.launch.JunitLaunchConfigListener;
import ch.veltavan.ivy.designer.java.refactor.internal.JavaCopyRefactoringRunner;
import ch.veltavan.ivy.designer.java.refactor.internal.JavaDeleteRefactoringRunner;
import ch.veltavan.ivy.designer.java.refactor.internal.JavaMoveRefactoringRunner;
import ch.veltavan.ivy.designer.java.refactor.internal.JavaRenameRefactoringRunner;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class DesignerJavaPlugin extends AbstractUIPlugin implements IApplicationConfigurationListener,
        BundleListener
{

  private static final Logger LOGGER = Logger.getPackageLogger(DesignerJavaPlugin.class);

  private static final Object DESIGNERIDE_PLUGIN_SYMBOLIC_NAME = "ch.veltavan.ivy.designer.ide";

  private static DesignerJavaPlugin plugin;

  /**
   * Set to true by the first container refresh and never reset; it is guarded by this object's
   * monitor, as in isReadyToInitClassPathContainer.
   */
  private boolean readyToInitClassPathContainer = false;
  /**
   * Lets stop remove the configuration listener only when registerAndUpdate added it, since the
   * IDE bundle may never have started.
   */
  private boolean applicationConfigurationListenerIsRegistered = false;
  private final JunitLaunchConfigListener launchConfigListener = new JunitLaunchConfigListener();

  @Override
  public void start(BundleContext context) throws Exception
  {
    LOGGER.info("start DesignerJava Plugin");
    // The static instance is set before super.start, so getDefault already returns it while the
    // rest of start runs.
    plugin = this;
    super.start(context);

    // The listener is added before existing bundles are scanned, so a STARTED event of the IDE
    // bundle is still seen if it fires after the scan.
    context.addBundleListener(this);
    updateIfAlreadyLoaded(context);

    DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(launchConfigListener);
    // Level 6: the jobs that DesignerIDEPlugin.start suspended run from here, after the activators of level 5; the
    // first build with the containers set above.
    Job.getJobManager().resume();
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    super.stop(context);
    JavaCopyRefactoringRunner.unregister();
    JavaDeleteRefactoringRunner.unregister();
    JavaMoveRefactoringRunner.unregister();
    JavaRenameRefactoringRunner.unregister();
    unregisterApplicationConfigurationListener();

    context.removeBundleListener(this);
    DebugPlugin.getDefault().getLaunchManager().removeLaunchConfigurationListener(launchConfigListener);

    plugin = null;
  }

  private void updateIfAlreadyLoaded(BundleContext context)
  {
    for (Bundle bundle : context.getBundles())
    {
      if (DESIGNERIDE_PLUGIN_SYMBOLIC_NAME.equals(bundle.getSymbolicName()))
      {
        // An already active bundle sends no further STARTED event, so registration happens now.
        if (Bundle.ACTIVE == bundle.getState())
        {
          registerAndUpdate();
        }
        else if ((Bundle.INSTALLED == bundle.getState()) || (Bundle.RESOLVED == bundle.getState()))
        {
          // The result is discarded; if referencing the IDE plugin class starts that bundle,
          // bundleChanged receives its STARTED event and performs the registration.
          DesignerIDEPlugin.getDefault();
        }
        break;
      }
    }
  }

  @Override
  public void bundleChanged(BundleEvent event)
  {
    Bundle bundle = event.getBundle();
    String name = bundle.getSymbolicName();
    if (DESIGNERIDE_PLUGIN_SYMBOLIC_NAME.equals(name))
    {
      // Other event types are ignored, so nothing is unregistered here when the IDE bundle stops.
      if (BundleEvent.STARTED == event.getType())
      {
        registerAndUpdate();
      }
    }
  }

  private void registerAndUpdate()
  {
    registerApplicationConfigurationListener();
    updateIvyClassPathContainers();
    registerRefactoringRunner();
  }

  private void registerApplicationConfigurationListener()
  {
    IApplicationConfigurationManager.instance().addApplicationConfigurationListener(this);
    applicationConfigurationListenerIsRegistered = true;
  }

  private void unregisterApplicationConfigurationListener()
  {
    if (applicationConfigurationListenerIsRegistered)
    {
      IApplicationConfigurationManager.instance().removeApplicationConfigurationListener(this);
      applicationConfigurationListenerIsRegistered = false;
    }
  }

  private void registerRefactoringRunner()
  {
    JavaCopyRefactoringRunner.register();
    JavaDeleteRefactoringRunner.register();
    JavaMoveRefactoringRunner.register();
    JavaRenameRefactoringRunner.register();
  }

  public static DesignerJavaPlugin getDefault()
  {
    return plugin;
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Only changes to libraries, library specifications or library version specifications refresh
    // the containers; isAssignableFrom also accepts subtypes of these interfaces.
    if (ILibrary.class.isAssignableFrom(event.objectKind())
            || ILibrarySpecification.class.isAssignableFrom(event.objectKind())
            || ILibraryVersionSpecification.class.isAssignableFrom(event.objectKind()))
    {
      updateIvyClassPathContainers();
    }
  }

  private void updateIvyClassPathContainers()
  {
    LOGGER.info("updateIvyClassPathContainers");
    // The flag is written under this object's lock to pair with the synchronized getter. It is set
    // before the loop, so it is true even when the refresh fails.
    synchronized(this)
    {
      readyToInitClassPathContainer = true;
    }
    try
    {
      // An exception from one project ends the loop, so later projects are skipped until the next
      // refresh; the error is only logged.
      for (IProcessModelVersion pmv : IApplicationConfigurationManager.instance().getProcessModelVersions())
      {
        IProject pmvProject = IProcessModelVersionInternal.of(pmv).getEclipseProject();
        if (pmvProject != null)
        {
          updateIvyClasspathContainer(pmvProject);
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot update ivy classpath containers", ex);
    }
  }

  private void updateIvyClasspathContainer(IProject project) throws CoreException
  {
    IJavaProject javaProject = JavaCore.create(project);
    if (javaProject != null)
    {
      // A fresh container is built from the project's current state and compared with the one JDT
      // holds. The initializer is asked to install it only when needsUpdate reports a difference.
      IvyClasspathContainer newContainer = new IvyClasspathContainer(IvyClasspathContainer.PATH, project);

      IClasspathContainer oldContainer = JavaCore.getClasspathContainer(IvyClasspathContainer.PATH, javaProject);
      if (newContainer.needsUpdate(oldContainer))
      {
        ClasspathContainerInitializer classpathContainerInitializer =
                JavaCore.getClasspathContainerInitializer(IvyClasspathContainer.PATH.toString());
        classpathContainerInitializer.requestClasspathContainerUpdate(IvyClasspathContainer.PATH,
                javaProject,
                newContainer);
      }
    }
  }

  /**
   * Reports whether updateIvyClassPathContainers has run at least once in this plugin instance.
   */
  protected synchronized boolean isReadyToInitClassPathContainer()
  {
    return readyToInitClassPathContainer;
  }
}
