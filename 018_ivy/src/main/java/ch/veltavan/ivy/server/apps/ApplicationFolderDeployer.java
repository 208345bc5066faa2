package ch.veltavan.ivy.server.apps;

import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.restricted.DeploymentManagerFactory;
import ch.veltavan.ivy.deployment.restricted.IProjectDeployer;
import ch.veltavan.ivy.deployment.restricted.IServerToServerDeploymentManager;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.log.Logger;
import ch.veltavan.util.WaitUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Deploys projects of an application inside applications Folder
 * <p>
 * Execution:Just pass an application to the constructor and run the method
 * deployProjectsForApplication(). If the application has projects inside, the
 * method will not do anything unless the rescanApplications propery
 * (ch.veltavan.ivy.server.rescanApplications) was set. If
 * the rescanApplications property was set the method will scan
 * the Application directory for projects.
 * <p>
 * Rules:Inside an application folder the folder "files" is ignored, all other
 * folders are processModels. ProcessModels are folders with the same name as
 * the process model. In the processModel folder there is one process model
 * version folder with the number one containing a .project file.
 */
public class ApplicationFolderDeployer
{
  private final static String RESCAN_APPLICATIONS_PROPERTY = "ch.veltavan.ivy.server.rescanApplications";

  private static final Logger LOGGER = Logger.getPackageLogger(ApplicationFolderDeployer.class);
  private static final String ENGINE_CONFIG_UI_NAME = "EngineConfigUi";

  private IApplication application;

  public ApplicationFolderDeployer(IApplication application)
  {
    this.application = application;
  }

  /**
   * Does nothing for a null application or an unreadable directory. It also does nothing when the
   * application already has process models, unless the rescan property is set.
   */
  public void deployProjectsForApplication() throws Exception
  {
    if (this.application == null)
    {
      return;
    }

    if ((this.application.getProcessModels().size() != 0) && !rescanApplicationsPropertySet())
    {
      return;
    }

    // if Directory for the application is invalid
    if (!isApplicationDirectoryValid())
    {
      return;
    }

    List<IProcessModelVersion> deployPmvs = new ArrayList<IProcessModelVersion>();

    // get or create proccess model and process model version for each folder
    getOrCreatePmsAndPmvsForFolders(deployPmvs);

    // Waits up to one minute for the versions to become inactive. A timeout is only logged, so
    // deployment continues anyway.
    waitForPmvState(deployPmvs, ActivityOperationState.INACTIVE, 60000L);

    deployPmvs(deployPmvs);

    activatePmvs(deployPmvs);

    // Activation is given up to five minutes. On timeout the method still returns normally.
    waitForPmvState(deployPmvs, ActivityOperationState.ACTIVE, 300000L);
  }

  /**
   * Only the presence of the property counts; its value is never read.
   */
  private static boolean rescanApplicationsPropertySet()
  {
    if (System.getProperty(RESCAN_APPLICATIONS_PROPERTY) != null)
    {
      return true;
    }
    return false;
  }

  private boolean isApplicationDirectoryValid()
  {
    // listFiles gives null when the path is not a readable directory. The folder scan iterates its
    // result without another null check.
    if (this.getApplicationDirectory().listFiles() != null)
    {
      return true;
    }
    return false;
  }

  private File getApplicationDirectory()
  {
    return new File(this.application.getFileDirectory());
  }

  /**
   * Deactivates the dependents of each collected version before deployment. Only folders that
   * yield a version are added to the list.
   */
  private void getOrCreatePmsAndPmvsForFolders(List<IProcessModelVersion> deployPmvs)
  {
    for (File processModelDir : getApplicationDirectory().listFiles())
    {
      // for each folder in the application directory
      if (this.isProcessModelDirectory(processModelDir)
              && shouldDeploy(getApplicationDirectory(), processModelDir))
      {
        IProcessModelVersion pmvToReactivate = getOrCreatePmAndPmvForFolder(processModelDir);
        if (pmvToReactivate != null)
        {
          pmvToReactivate.deactivateDependentProcessModelVersions();
          deployPmvs.add(pmvToReactivate);
        }
      }
    }
  }

  /**
   * The EngineConfigUi model of the System application is deployed only under a demo licence.
   */
  private static boolean shouldDeploy(File applicationDirectory, File processModelDir)
  {
    if (applicationDirectory.getName().equals("System")
            && processModelDir.getName().equals(ENGINE_CONFIG_UI_NAME))
    {
      if (!SignedLicence.isDemo())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * A process model folder is a directory other than .svn or files. It must contain a subdirectory
   * named 1 that holds a .project file.
   */
  private static boolean isProcessModelDirectory(File pmDirectory)
  {

    // if not a directory
    if (!pmDirectory.isDirectory())
    {
      return false;
    }
    // if directory is a svn folder
    if (pmDirectory.getName().equals(".svn"))
    {
      return false;
    }
    // if directory is files folder
    if (pmDirectory.getName().equals("files"))
    {
      return false;
    }

    // if directory has a version folder
    File[] pmvFiles = pmDirectory.listFiles((FileFilter) FileFilterUtils.and(
            FileFilterUtils.directoryFileFilter(), FileFilterUtils.nameFileFilter("1")));
    // Null means the folder could not be listed. The name filter matches at most one entry, so any
    // length but 1 means no version folder.
    if (pmvFiles == null || pmvFiles.length != 1)
    {
      return false;
    }

    // if version folder has no project file
    if (!new File(pmvFiles[0], ".project").exists())
    {
      return false;
    }

    return true;
  }

  /**
   * Returns a newly created and released version 1, or an existing version 1 only when rescanning.
   * Null means nothing to deploy for this folder.
   */
  private IProcessModelVersion getOrCreatePmAndPmvForFolder(File processModelDir)
  {
    // check if processModel already exists
    IProcessModel processModel = this.application.findProcessModel(processModelDir.getName());

    if (processModel == null)
    {
      // create process model inside application
      processModel = this.application.createProcessModel(processModelDir.getName(),
              processModelDir.getName());
      // activate the new process model
      processModel.activate();
    }

    // check if processModelVersion 1 already exists
    IProcessModelVersion processModelVersion = processModel
            .findProcessModelVersion(1);

    if (processModelVersion == null)
    {
      // create pmv inside process model
      processModelVersion = this.createPmv(processModel);
      processModelVersion.release();

      return processModelVersion;
    }
    else if (rescanApplicationsPropertySet())
    {
      return processModelVersion;
    }

    return null;
  }

  private IProcessModelVersion createPmv(IProcessModel processModel)
  {
    // With application id 3 and model id 7 the project name is 3_7_1.
    String projectName = this.application.getId() + "_" + processModel.getId()
            + "_" + 1;
    return processModel.createProcessModelVersion(processModel.getName(),
            processModel.getName(), projectName, 0,
            "System", "localhost");
  }

  private static void deployPmvs(List<IProcessModelVersion> deployPmvs)
          throws Exception
  {
    // An exception from one deployment propagates and skips the remaining versions.
    for (IProcessModelVersion deployPmv : deployPmvs)
    {
      IServerToServerDeploymentManager deploymentManager = DeploymentManagerFactory
              .createServerToServerDeploymentManager();
      IProjectDeployer deployer = deploymentManager
              .createProjectDeployer(deployPmv);
      deployer.deploy("system", "localhost", null, null);
    }
  }

  private static void activatePmvs(List<IProcessModelVersion> deployPmvs)
  {
    for (IProcessModelVersion activatePmv : deployPmvs)
    {
      activatePmv.activateRequiredProcessModelVersions();
    }
  }

  private static void waitForPmvState(List<IProcessModelVersion> deployPmvs, ActivityOperationState state,
          long timeout) throws Exception
  {
    LOGGER.info("Wait until deployed ProcessModelVersions reach state ''{0}''", state.toString()); //$NON-NLS-1$
    try
    {
      WaitUtil.await(pmvsAreInState(deployPmvs, state), timeout, TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException ex)
    {
      LOGGER.warn("Did not wait until deployed ProcessModelVersions have reached state '" + state.toString()
              + "'", ex);
      return;
    }
    LOGGER.info("All the deployed ProcessModelVersions have reached state ''{0}''", state.toString()); //$NON-NLS-1$
  }

  /**
   * True only when every version is in the given state, and at once for an empty list.
   */
  private static Supplier<Boolean> pmvsAreInState(List<IProcessModelVersion> deployPmvs,
          ActivityOperationState state)
  {
    return () ->
    {
      for (IProcessModelVersion deployPmv : deployPmvs)
      {
        if (!deployPmv.getActivityOperationState().equals(state))
        {
          return false;
        }
      }
      return true;
    };
  }
}
