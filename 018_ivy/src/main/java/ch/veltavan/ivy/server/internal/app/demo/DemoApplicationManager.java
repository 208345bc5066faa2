/*
 * Deploys bundled demo applications when a demo server starts outside maintenance mode, after the
 * workflow and case map managers. On start it first empties the default demo app directory. It
 * then treats each immediate subfolder of system/demo-applications under the file root as one
 * application named after the folder, and deploys that folder's zip and then iar files into it.
 * Any failure is logged and stops the remaining deployments instead of failing the start.
 */
package ch.veltavan.ivy.server.internal.app.demo;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.app.path.DefaultDemoAppDirectory;
import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@Singleton
@StartAfter({IWorkflowManager.class, ICaseMapRuntimeManager.class})
public class DemoApplicationManager extends AbstractManager implements IDemoApplicationManager {
	
  private static final Logger LOGGER = Logger.getLogger(DemoApplicationManager.class);

  private static final String DEMO_APPLICATION_DIR = "demo-applications";
	
	private final IFileAccess fileAccess;
	
  @Inject
  public DemoApplicationManager(IFileAccess fileAccess)
  {
    this.fileAccess = fileAccess;
  }
  
  @Override
  public String getName() 
  {
    return "Demo Application Manager";
  }

  protected void doStart() 
  {
    try
    {
      deployApp();
    }
    catch(Exception ex)
    {
      // Errors are logged and not rethrown, so server start continues even if no demo app was
      // deployed.
      LOGGER.error("Could not deploy demo application", ex);
    }
  }

  @Override
  public boolean shouldStart(IManager.ServerType type) 
  {
    if (type == IManager.ServerType.DEMO && !EngineMode.is(EngineMode.MAINTENANCE))
    {
      return true;
    }
    return false;
  }
	
	private void deployApp() throws Exception
	{
		cleanupDemoAppsDir();
		Path deployDir = fileAccess.root().resolve("system").resolve(DEMO_APPLICATION_DIR);
		// A missing folder means there is nothing to deploy, but the earlier cleanup has already
		// run.
		if (!Files.exists(deployDir))
		{
		  return;
		}
		// At depth 1 the walk yields deployDir itself plus its direct children, so the root is
		// filtered out below. Example: system/demo-applications/Shop/a.zip is deployed into an
		// application named Shop.
		try(Stream<Path> walker = Files.walk(deployDir, 1);)
		{
	    walker.filter(appPath -> appPath.toFile().isDirectory())
	      .filter(appPath -> !appPath.equals(deployDir))
	      .forEach(this::deployApp);
		}
	}

	private void cleanupDemoAppsDir()
	{
	  PathUtils.delete(DefaultDemoAppDirectory.get());
	}
	
	private void deployApp(Path appPath)
	{
		String appName = appPath.getFileName().toString();
		// A folder's zip files are deployed before its iar files.
		String[] extensions = new String[] { "zip", "iar" };
		for (String fileExtension : extensions)
		{
			getFiles(appPath, fileExtension)
				.stream()
				.forEach(artifactPath -> deploy(artifactPath, appName));
		}
	}

	private void deploy(Path fileToDeploy, String appName)
	{
	  Deployable deployable = Deployable.create()
	          .appName(appName)
	          .fileToDeploy(fileToDeploy)
	          .doNotWaitForPmvActivation()
	          .toDeployable();
	  // Deployment output is discarded through the null log.
	  DeploymentRunner.create().log(DeployLog.NULL).deploy(deployable);
	}

	private static List<Path> getFiles(Path dir, String pattern)
	{
		List<Path> paths = new ArrayList<>();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.{" + pattern + "}"))
		{
			for (Path artifactPath : stream)
			{
				paths.add(artifactPath);
			}
		}
		catch (IOException ex)
		{
			// The exception is wrapped as unchecked so it can leave the forEach lambda; doStart
			// then logs it.
			throw new IllegalStateException(ex);
		}
		return paths;
	}
}
