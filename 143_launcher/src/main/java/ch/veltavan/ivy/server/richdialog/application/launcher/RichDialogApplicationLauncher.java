/*
 * Starts a local engine and a Swing rich client in one JVM. start() runs fixed steps in order: it
 * fills an in-memory HSQLDB system database, starts a server on it, and turns each project folder
 * of the application directory into a released, deployed and running process model version. Then,
 * if the UI agrees, it fetches the JNLP for the process start from the local web server and calls
 * the main method of the class that JNLP names on the Swing event thread. Progress goes to the UI
 * on a 0–1000 scale, each step owning a band, and any failure goes to the UI's showError.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.configuration.internal.bundle.ConfigurationPlugin;
import ch.veltavan.ivy.deployment.restricted.DeploymentManagerFactory;
import ch.veltavan.ivy.deployment.restricted.IProjectDeployer;
import ch.veltavan.ivy.deployment.restricted.IServerToServerDeploymentManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.richdialog.client.RichApplicationLauncher;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.ServerFactory;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.JobExecutor;

import com.google.inject.Module;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class can launch a local rich dialog client environment.
 * A server instance is started on the local host and the rich client
 * is a swing based client.
 */
public class RichDialogApplicationLauncher
{
///////////////////////
// member variables
///////////////////////

	private IRichDialogApplicationLauncherUI ui;
	
    /**
     * Handed unchanged to ServerFactory when the server is created, so setHttpPort only has an
     * effect before start(); the port actually used is read back from the running web server.
     */
    private int httpPort = -1;
    
    /**
     * The application main directory.
     */
    private File applicationDirectory;
  
    /**
     * The process start (request) uri that start the rich dialog.
     */
    private String processStartUri;
    
///////////////////////
// constructor
///////////////////////

    public RichDialogApplicationLauncher(
                File _applicationDirectory, 
                String _processStartUri,
                IRichDialogApplicationLauncherUI _ui)
    {
        // The asserts only run with assertions enabled; ui must not be null either, since start()
        // calls it on every path, the error path included.
        assert _applicationDirectory != null : "Parameter _applicationDirectory must not be null";
        assert _processStartUri != null : "Parameter _processStartUri must not be null";
        
        applicationDirectory = _applicationDirectory;
        processStartUri = _processStartUri;
        ui = _ui;
    }

///////////////////////
// main
///////////////////////

    public static void main(String[] argv)
    {
        // Null means help was asked for or a mandatory option was missing; the usage text is
        // already printed, so the JVM exits with -1.
        Object[] args = analyzeOptions(argv);
        if (args == null)
        {
            System.exit(-1);
            return;
        }
        
        try 
        {
            // The engine's logging as its console start has it (ServerLauncher.main).
            ConfigurationPlugin.startOutsideOsgi();
            // Set by class name before any window is built, so the splash screen and the error
            // pane use it; if the class cannot be loaded this throws and ends in the error dialog
            // below.
            UIManager.setLookAndFeel("de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel");
            RichDialogApplicationLauncher rdApplicationLauncher = 
                new RichDialogApplicationLauncher((File) args[0], (String) args[1], new RichDialogApplicationLauncherSplashScreen((String) args[2]));
            // Blocks until startup succeeds or fails; on failure start() has already shown the
            // error through the splash screen, and this catch shows a second dialog naming the
            // application before exiting with -2.
            rdApplicationLauncher.start();
        }
        catch (Throwable th)
        {
            ErrorInfo errInfo =
                new ErrorInfo("Error", // title
                    "Could not start " + args[2],
                    th.getMessage(),
                    "Error",
                    th,
                    Level.SEVERE,
                    null);

            JXErrorPane.showDialog(null, errInfo);
            System.exit(-2);
        }       
    }

    
    /**
     * Analyze the main options
     *
     * @param   options     application options.
     *
     * @return              object array with all the configuration options or null if we can't run.
     */
    private static Object[] analyzeOptions(String[] options)
    {
        // analyze options
        boolean showHelp = false;
        
        // Slots: 0 holds the application directory as a File, 1 the process start uri, 2 the
        // application name, preset to the default so -applicationName stays optional.
        Object[] results = new Object[3];
        results[2] = "Rich Dialog Application";
        
        // Options match case-insensitively, and a repeated option keeps its last value; a value
        // option takes the next argument only if one exists, so a trailing -processStartUri is
        // ignored and then reported as missing. Example: -applicationDirectory apps/demo
        // -processStartUri x/start.ivp fills slots 0 and 1 and keeps the default name.
        for (int pos = 0; pos < options.length; ++pos)
        {
            String option = options[pos];
            if (option.equalsIgnoreCase("-help"))
            {
                showHelp = true;
            }
            
            if (option.equalsIgnoreCase("-applicationDirectory") && pos + 1 < options.length)
            {
                ++pos; results[0] = new File(options[pos]);
            }
                        
            if (option.equalsIgnoreCase("-processStartUri") && pos + 1 < options.length)
            {
                ++pos; results[1] = options[pos];
            }

            if (option.equalsIgnoreCase("-applicationName") && pos + 1 < options.length)
            {
                ++pos; results[2] = options[pos];
            }
        }
        
        // Both checks run before returning, so every absent mandatory option is reported, not only
        // the first.
        if (results[0] == null)
        {
            System.err.println("Missing mandatory option -applicationDirectory");
            showHelp = true;
        }

        if (results[1] == null)
        {
            System.err.println("Missing mandatory option -processStartUri");
            showHelp = true;
        }
        
        if (results[2] == null)
        {
            results[2] = "Rich Dialog Application";
        }
        
        // show help and exit
        if (showHelp)
        {
            // -help lands here even when all mandatory options were given, so the launcher never
            // starts with it.
            System.out.println("RichDialogApplicationLauncher");
            System.out.println("  Mandatory options:");
            System.out.println("    -applicationDirectory {path to application directory}");
            System.out.println("    -processStartUri {uri of the process start that start the rich dialog}");
            System.out.println("  Optional options:");
            System.out.println("    -applicationName {name of the application}");
            System.out.println("  Help options:");
            System.out.println("    -help");
            return null;
        }
        
        return results;
    }    
    
///////////////////////
// public operations
///////////////////////
        
    /** 
      * Starts the application.
      * 
      * @throws Exception    when application could not be started.  
      */
    public void start() throws Exception
    {
	    try
	    {                 
	        // Opened first so the UI can show progress for the whole startup.
	        ui.open();
	        // The server built next is configured with this database, so it has to exist and be
	        // filled before startServer.
	        DatabaseConnectionConfiguration dbConnConfig = createMemorySystemDatabase();
	        IServer server = startServer(dbConnConfig);
	        // Setup needs the running server's security and application configuration managers, so
	        // it must follow startServer.
	        setupApplication(server);
	        // The port is taken from the running web server rather than the httpPort field, so an
	        // unset -1 still yields the real port. The console UI answers false and prints a link;
	        // the splash screen answers true.
	        if (ui.shouldStartApplicationAutomatically(server.getWebServer().getHttpPort(), processStartUri))
	        {
	            startApplication(server);
	        }
	        // Reached only on success; with the console UI this call waits for ENTER and exits the
	        // JVM.
	        ui.close();
        }
        catch (Throwable th)
        {
            // Every failure, Errors included, is shown and then rethrown wrapped in an Exception
            // so the caller still learns of it; ui.close() is skipped on this path.
            ui.showError(th);
            throw new Exception(th);
        }
    }
    
    private IServer startServer(DatabaseConnectionConfiguration dbConnConfig) throws Exception
    {
        // The empty Module array adds no extra Guice bindings. The listener is added before
        // start() so it receives serverStarting, and it maps server progress onto 150–350 of the
        // UI scale.
        IServer server = ServerFactory.createRichDialogUIServer(dbConnConfig, httpPort, new Module[0]);
        server.addServerListener(new ServerListener(ui, 150, 200));
        server.start();
        return server;
    }
    
    private void startApplication(IServer server) throws Exception
    {
        // After setup the bar sits at 850 while the JNLP is fetched and at 900 just before the
        // client's main is called.
        ui.setProgress(850, "Start process " + processStartUri);
        String jnlpUri = "http://localhost:" + server.getWebServer().getHttpPort() + "/" + applicationDirectory.getName() + "/pro/" + processStartUri;
        JnlpContentHandler jnlpHandler = parseJnlp(jnlpUri);
        
        // Throws when the JNLP had no application-desc main-class, or when Class.forName cannot
        // load that class on this JVM's classpath.
        Method mainMethod = jnlpHandler.getApplicationMainMethod();
        ui.setProgress(900, "Start application");
        
        // A one-element array lets the Runnable, which cannot throw checked exceptions, hand its
        // failure back to this thread.
        final Exception[] exception = new Exception[1];

        // invokeAndWait blocks until main returns on the event dispatch thread, so this method
        // must not itself run on that thread, where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Runs in the same event-thread task, immediately before the client's main.
                    RichApplicationLauncher.prepareStartInServerVm();
                    // The cast to Object passes the String array as main's single argument instead
                    // of spreading it as varargs.
                    mainMethod.invoke(null, (Object) jnlpHandler.getApplicationArguments());                    
                }
                catch (Exception ex)
                {
                    exception[0] = ex;
                }
                
            }
        });       
        
        // Failures thrown inside main arrive wrapped in InvocationTargetException and are rethrown
        // as they are.
        if (exception[0] != null)
        {
            throw exception[0];
        }
    }
    
    private JnlpContentHandler parseJnlp(String jnlpUri) throws SAXException,
            MalformedURLException, IOException
    {
        // The handler collects the main class and the argument texts while the reader walks the
        // JNLP.
        JnlpContentHandler contentHandler = new JnlpContentHandler();
        XMLReader parser = XMLReaderFactory.createXMLReader();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setContentHandler(contentHandler);
        // open connection
        URL url = new URL(jnlpUri);
        URLConnection connection = url.openConnection();
        InputStream is = null;
        try
        {
            connection.connect();
            is = connection.getInputStream();
            parser.parse(new InputSource(is));            
        }
        finally
        {
            // Runs whether connect, getInputStream or parse failed; closeQuietly accepts the null
            // left when no stream was opened.
            IOUtils.closeQuietly(is);
        }
        // Returned only after a complete parse, so getApplicationArguments and
        // getApplicationMainMethod see the whole document.
        return contentHandler;
    }
    
    /**
     * Setup the application.
     * 
     * @param server          the server.
     * 
     * @throws Exception      if something went wrong.
     */
    private void setupApplication(IServer server) throws Exception
    {
        
        // All setup runs through executeAsSystem; a failure inside call() ends setup and reaches
        // start().
        server.getSecurityManager().executeAsSystem(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                int pos = 0;
                List<IProcessModelVersion> processModelVersions = new ArrayList<>();
                // Bands: 360 for creation, 400–550 spread over deployment and 550–850 over engine
                // start, each divided by the project count.
                ui.setProgress(360, "Setup projects");
                
                if (! applicationDirectory.exists())
                    throw new Exception("Applications directory " + applicationDirectory.getAbsolutePath() + " does not exists");

                // The application takes the directory name, which startApplication later uses as
                // the first URL path segment.
                IApplication application = server.getApplicationConfigurationManager().createApplication(
                        applicationDirectory.getName(), 
                        applicationDirectory.getName() + " Application", 
                        applicationDirectory.getAbsolutePath(), 
                        "System", 
                        "ivy Security System"); 
                
                application.activate();
                
                // listFiles guarantees no order, so projects are created, deployed and started in
                // whatever order the file system returns them.
                for (File pmDir : applicationDirectory.listFiles())
                {                
                    if (isProcessModelDirectory(pmDir))
                    {
                        // Model and version are named after the folder, and the version's files
                        // come from its subfolder 1, which isProcessModelDirectory has checked.
                        IProcessModel processModel = application.createProcessModel(
                            pmDir.getName(),
                            pmDir.getName());
                        processModel.activate();
                        
                        // Create the process model version
                        IProcessModelVersion processModelVersion = processModel.createProcessModelVersion(
                            pmDir.getName(),
                            pmDir.getName() + " Project",         
                            pmDir.getName(),            
                            new File(pmDir, "1"),
                            0, 
                            "SYSTEM",   // user
                            "localhost" // computer
                            );
                        // Released first, then collected, so deployment begins only after every
                        // project has been created.
                        processModelVersion.release();
                        
                        processModelVersions.add(processModelVersion);  
                    }
                }
                    
                // Deploy the process model versions
                for (IProcessModelVersion pmv : processModelVersions)
                {
                    // Example: three projects give 400, 450 and 500; with no projects neither loop
                    // runs, so the division never sees a zero count.
                    ui.setProgress(400 + (pos * 150 / processModelVersions.size()), "Deploy project " + pmv.getProjectName());

                    // A fresh deployment manager is created for each project.
                    IServerToServerDeploymentManager deploymentManager = DeploymentManagerFactory.createServerToServerDeploymentManager();
                    IProjectDeployer deployer = deploymentManager.createProjectDeployer(pmv);
                    deployer.deploy("system", "localhost", null, null);           
                    ++pos;
                }
                
                pos = 0;
                for (IProcessModelVersion pmv : processModelVersions)
                {
                    // Example with three projects: 550, 650 and 750.
                    ui.setProgress(550 + (pos * 300 / processModelVersions.size()), "Start process engine for project " + pmv.getProjectName());
                    // activate the process services
                    pmv.activateRequiredProcessModelVersions();
                    // Start up the process engine
                    for (ILifecycle service : server.getApplicationConfigurationManager().getProcessModelVersionServices())
                    {
                        // The inner loop starts every service the configuration manager returns,
                        // so each one gets start(null) once per project in the list.
                        service.start(null);
                    }
                    ++pos;
                }
                return null;
            }
        });    
    }
    
    /**
     * Accepts a folder only if it is a directory not named .svn or files and holds a directory
     * named 1 containing a .project entry, for example myProject/1/.project.
     */
    private boolean isProcessModelDirectory(File pmDirectory)
    {
        if (! pmDirectory.isDirectory())
        {
            return false;
        }
        
        if (pmDirectory.getName().equals(".svn"))
        {
            return false;
        }
        
        if (pmDirectory.getName().equals("files"))
        {
            return false;
        }
        
        // check if we have a pmv directory inside the project    
        File[] pmvFiles = pmDirectory.listFiles((FileFilter)
            FileFilterUtils.and(
                new IOFileFilter[]
                {
                    FileFilterUtils.directoryFileFilter(),
                    FileFilterUtils.nameFileFilter("1")
                }));

        // The name filter matches at most one entry, so this rejects a missing folder 1 and a
        // failed listing, which returns null.
        if (pmvFiles == null || pmvFiles.length != 1)
        {
            return false;
        }
        
        if (! new File(pmvFiles[0], ".project").exists())
        {
            return false;
        }
        
        return true;        
    }
    
    /**
     * An HSQLDB mem: database lives only as long as this JVM, so every launch begins with an empty
     * system database and builds it again.
     */
    private DatabaseConnectionConfiguration createMemorySystemDatabase() throws PersistencyException, JobException
    {
    	// Given the UI with 0 and 150, the band just below the 150 where the server listener
    	// starts.
    	JobExecutor executor = new SplashJobExecutor(ui, 0, 150);
    	
    	DatabaseConnectionConfiguration dbConnConfig = 
			new DatabaseConnectionConfiguration("jdbc:hsqldb:mem:ivyConfigurationSystemDatabase", "org.hsqldb.jdbcDriver");        
        
        JobCompositeAction dbCreatorJob =
	            DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnConfig).createDatabaseCreationJob();
        // The creation job runs before returning, so the configuration handed to startServer
        // points at a filled database.
        executor.execute(dbCreatorJob);  

        return dbConnConfig;
    }
    
    public int getHttpPort()
    {
        return this.httpPort;
    }

    public void setHttpPort(int httpPort)
    {
        this.httpPort = httpPort;
    }
}
