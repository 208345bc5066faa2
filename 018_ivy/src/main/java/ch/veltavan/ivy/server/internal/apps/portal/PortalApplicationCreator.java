/*
 * Sets up the portal application the first time its folder is found under the system applications
 * directory. getOrCreatePortalApplication returns null when the folder is missing, or when an
 * application named 'Portal' exists that is not system provided. It returns an existing
 * system-provided portal unchanged. Otherwise it creates the application and configures it through
 * applyDefaultConfiguration. That method activates it, creates the default users, registers the
 * portal template as standard process library, deploys the folder's projects and then assigns the
 * admin role. The role assignment must stay last, because it looks the role up only after the
 * projects are deployed; if the role is missing it is skipped with a warning.
 */
package ch.veltavan.ivy.server.internal.apps.portal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.server.apps.ApplicationFolderDeployer;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;

import java.io.File;

import javax.inject.Inject;

/**
 * Creates portal application if it does not exist in this ivy installation.
 */
public class PortalApplicationCreator {
  /**
   * Used both as the application name and as the folder name, so the lookup, the creation and the
   * directory check all refer to the same 'Portal'.
   */
  static final String PORTAL_APPLICATION_FOLDER_NAME = "Portal";
  static final String APPLICATIONS_FOLDER_NAME = "applications";

  private static final Logger LOGGER = Logger.getPackageLogger(PortalApplicationCreator.class);
  private static final String STANDARD_PROCESS_IMPLEMENTATION_LIBRARY = "ch.veltavan.ivy.project.portal:portalTemplate";
  private final IApplicationConfigurationManager appManager;
  private final File portalApplicationDir;

  @Inject
  public PortalApplicationCreator(IApplicationConfigurationManager appManager, IFileAccess fileAccess) {
    this.appManager = appManager;
    // Resolved once at construction, giving the system file for 'applications' joined with
    // 'Portal'; every later existence check uses this fixed directory.
    this.portalApplicationDir = new File(fileAccess.getSystemFile(APPLICATIONS_FOLDER_NAME), PORTAL_APPLICATION_FOLDER_NAME);
  }

  /**
   * When the portal application already exists, do nothing and simply return it.
   * If it does not exist, it is created, deployed and activated.
   */
  public IApplication getOrCreatePortalApplication() throws Exception {
    // A missing folder is not an error: callers get null and must handle it.
    if (!portalApplicationDir.exists()) {
      LOGGER.info("Skipping creation of portal application. Folder " + portalApplicationDir.getAbsolutePath() + " does not exist.");
      return null;
    }

    IApplication portalApplication = findPortalApplication();
    if (portalApplication != null) {
      // A 'Portal' application that the user created is left untouched, and null is returned
      // instead of adopting it.
      if (!portalApplication.isSystemProvided()) {
        LOGGER.warn("Can not create portal application. There is already an application called 'Portal' in directory " +
                portalApplication.getFileDirectory());
        return null;
      }
      LOGGER.debug("Skipping creation of portal application since it already exists.");
      return portalApplication;
    }
    
    // Reached only when the folder exists and no application of that name is registered, so a
    // second call returns the application found above instead of creating another.
    IApplication portalApp = createPortalApplication();
    applyDefaultConfiguration(portalApp);
    return portalApp;
  }

  private IApplication findPortalApplication() {
    return this.appManager.findApplication(PORTAL_APPLICATION_FOLDER_NAME);
  }

  private IApplication createPortalApplication() {
    // Gives 'applications/Portal', the same location relative to the system files that the
    // constructor checks on disk.
    String relativePortalApplicationPath = APPLICATIONS_FOLDER_NAME + "/" + PORTAL_APPLICATION_FOLDER_NAME;
    return appManager.createApplicationWithRelativePath(PORTAL_APPLICATION_FOLDER_NAME, "Portal Application", relativePortalApplicationPath, "Everybody", "ivy Security System");
  }

  private static void applyDefaultConfiguration(IApplication portalApp) throws Exception {
    // Activation comes first, before users, permissions, the library setting and deployed projects
    // are added to the application.
    portalApp.activate();
    PortalSecurity.createDefaultUsers(portalApp);
    PortalApplicationCreator.registerStandardProcessImplementation(portalApp);
    // Deploys the projects found in the application's folder; the admin role is looked up only
    // after this step.
    new ApplicationFolderDeployer(portalApp).deployProjectsForApplication();
    PortalSecurity.assignPortalAdminRole(portalApp);
  }
  
 /**
  * Sets up the portal as the default standard process application.<br>
  * <br>
  * The portal template library is registered as standard process implementation for all standard process default pages.
  */
  private static void registerStandardProcessImplementation(IApplication portalApplication) {
    IWorkflowContext workflowContext = WorkflowNavigationUtil.getWorkflowContext(portalApplication);
    // One call covers every type in DEFAULT_PAGES_PROCESS_TYPES, and each is pointed at the
    // portalTemplate library.
    workflowContext.setStandardProcessImplementationLibrary(StandardProcessType.DEFAULT_PAGES_PROCESS_TYPES, STANDARD_PROCESS_IMPLEMENTATION_LIBRARY);
  }

}
