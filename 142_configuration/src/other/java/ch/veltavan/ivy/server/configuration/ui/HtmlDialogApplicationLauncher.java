/*
 * Boots a private engine for one application and reports each stage to a launcher UI. start runs
 * fixed steps in order: build an in-memory system database, start the server on it, create and
 * deploy the application from its folder as the system user, request the process start URL once,
 * then optionally open it in a browser and show the started dialog. Progress climbs from 0 to
 * 1000, and any failure is shown through the same UI before being rethrown.
 */
package ch.veltavan.ivy.server.configuration.ui;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.ServerFactory;
import ch.veltavan.ivy.server.apps.ApplicationFolderDeployer;
import ch.veltavan.ivy.server.richdialog.application.launcher.ServerListener;
import ch.veltavan.ivy.server.richdialog.application.launcher.SplashJobExecutor;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobExecutor;
import ch.veltavan.util.Shell;

import java.io.File;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HtmlDialogApplicationLauncher
{
  private final IHtmlDialogApplicationLauncherUI ui;
  private final File applicationDirectory;
  private final String processStartUri;
  private final int httpPort;
  
  public HtmlDialogApplicationLauncher(File applicationDirectory, String processStartUri, IHtmlDialogApplicationLauncherUI ui, int port)
  {
    this.applicationDirectory = applicationDirectory;
    this.processStartUri = processStartUri;
    this.ui = ui;
    this.httpPort = port;
  }

  /**
   * Every Throwable, errors included, goes to ui.showError first and is then rethrown wrapped in
   * an Exception, so callers see one checked type.
   */
  public void start() throws Exception
  {
    try
    {
      ui.open();
      DatabaseConnectionConfiguration dbConnConfig = createMemorySystemDatabase();
      IServer server = startServer(dbConnConfig);
      setupApplication(server);
      String absoluteUri = "http://localhost:"+ server.getWebServer().getHttpPort() + "/ivy/pro/" + processStartUri;
      ui.setProgress(900, "Wait for process to start");
      waitFor(absoluteUri);
      ui.setProgress(950, "Process started");
      if (ui.shouldStartApplicationAutomatically())
      {
        openProcess(absoluteUri);
      }
      ui.showStartedDialog(absoluteUri);
    }
    catch(Throwable th)
    {
      ui.showError(th);
      throw new Exception(th);
    }
  }

  /**
   * Sends one GET and blocks until a response arrives; a connection failure surfaces as an
   * exception in start, and try-with-resources closes both the response and the client.
   */
  private StatusLine waitFor(String absoluteUri) throws Exception
  {
    HttpGet httpGet = new HttpGet(absoluteUri);

    try (CloseableHttpClient httpclient = HttpClients.createDefault();
         CloseableHttpResponse httpResponse = httpclient.execute(httpGet);)
    {
      return httpResponse.getStatusLine();
    }
  }

  private IServer startServer(DatabaseConnectionConfiguration dbConnConfig) throws Exception
  {
    IServer server = ServerFactory.createRichDialogUIServer(dbConnConfig, httpPort);
    // The listener gets the bounds 200 and 500, which lie between the database stage (0 to 200)
    // and the 600 of project setup.
    server.addServerListener(new ServerListener(ui, 200, 500));
    server.start(null); 
    return server;
  }

  private void openProcess(String httpUri) throws Exception
  {
    ui.setProgress(1000, "Start process " + processStartUri);
    Shell.openUrl(httpUri);
  }
  
  private void setupApplication(final IServer server) throws Exception
  {
    // Creation and deployment run inside executeAsSystem; the lambda returns null only because the
    // callback has to yield a value.
    server.getSecurityManager().executeAsSystem(() -> {
      setupApplicationAsSystem(server);
      return null;
    });
  }
  
  private void setupApplicationAsSystem(IServer server) throws Exception
  {
    ui.setProgress(600, "Setup projects");
    if (!applicationDirectory.exists())
    {
      throw new Exception("Applications directory "+ applicationDirectory.getAbsolutePath() + " does not exists");
    }
    // Names come from the folder: system/applications/ServerConfiguration yields the name
    // ServerConfiguration and the description ServerConfiguration Application.
    IApplication application = server.getApplicationConfigurationManager().createApplication(
            applicationDirectory.getName(), 
            applicationDirectory.getName() + " Application", 
            applicationDirectory.getAbsolutePath(), 
            "System", 
            "ivy Security System");
    
    application.activate();
    ui.setProgress(750, "Deploy projects");
    new ApplicationFolderDeployer(application).deployProjectsForApplication();
  }
  
  private DatabaseConnectionConfiguration createMemorySystemDatabase() throws PersistencyException, JobException
  {
    // Database creation runs through an executor given the UI and the bounds 0 to 200, the first
    // stage of start.
    JobExecutor executor = new SplashJobExecutor(ui, 0, 200);
    // An HSQLDB mem: URL keeps the system database in this JVM's memory only, so it is rebuilt on
    // every launch.
    DatabaseConnectionConfiguration dbConnConfig = new DatabaseConnectionConfiguration(
            "jdbc:hsqldb:mem:ivyConfigurationSystemDatabase", "org.hsqldb.jdbcDriver");
    
    JobCompositeAction dbCreatorJob = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnConfig).createDatabaseCreationJob(null);
    executor.execute(dbCreatorJob);
    
    return dbConnConfig;
  }
}
