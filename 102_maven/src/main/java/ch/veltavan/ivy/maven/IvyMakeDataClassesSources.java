package ch.veltavan.ivy.maven;

import ch.veltavan.ivy.maven.util.FileFilter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * Generates dataclass sources by running DataClassBuilderWorkspaceDir from the Ivy server in a
 * separate java process.
 */
public class IvyMakeDataClassesSources extends AbstractMojo {
    
    private org.apache.maven.project.MavenProject mavenProject;
    private String pathToIvyServer;
    private ProcessBuilder pb;
    
    public void execute()throws MojoExecutionException, MojoFailureException{
        
        // All exceptions are logged and rethrown as MojoExecutionException, so the build stops
        // when the sources cannot be generated.
        try {
            this.makeDataclasses();
        } catch (IOException ex) {
            Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.SEVERE, "IOException", ex);
            throw new MojoExecutionException("IOException", ex);
        } catch (NullPointerException ex) {
            Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.SEVERE, "NullPointerException", ex);
            throw new MojoExecutionException("NullPointerException", ex);
        } catch (Exception ex) {
            Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.SEVERE, "Exception", ex);
            throw new MojoExecutionException("Exception", ex);
        }
        
        
    }
    
    private void makeDataclasses() throws IOException, Exception {
        
        Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.INFO, "Making dataclasses for project {0}", this.mavenProject.getArtifactId());
        
        // pathToIvyServer must be non-blank and an existing directory, otherwise an IOException is
        // thrown.
        if (this.pathToIvyServer != null && this.pathToIvyServer.trim().length() != 0 && new File(this.pathToIvyServer).isDirectory()) {
            File src = new File(this.mavenProject.getBasedir().getPath() + "/src_dataClasses");
            if (!src.isDirectory()) {
                src.mkdirs();
            }
            if (!new File(this.pathToIvyServer + "/lib/").isDirectory()) {
                throw new IOException("The path to the Ivy Server is invalid, its lib folder cannot be found. It is unpossible to compile and build the ivy project. Please correct the ivy-server-path property in your pom to point to a valid ivy 4 server installation.");
            }

                // Every file under lib and configuration is added to this plugin's class loader,
                // descending into subdirectories.
                this.addIvyToClassPath(new File(this.pathToIvyServer + "/lib/"));
                this.addIvyToClassPath(new File(this.pathToIvyServer + "/configuration/"));
                // A ProcessBuilder that is already set is reused; only its directory and command
                // are replaced.
                if (pb == null) {
                this.pb = new ProcessBuilder();
            }
                this.pb.directory(new File(this.pathToIvyServer));
                // The generator runs in the server directory, with the project's parent directory
                // as its workspace. The classpath uses the platform's separator and directory wildcards.
                this.pb.command("java","-classpath",this.pathToIvyServer + "/lib/ivy/*" + File.pathSeparator + this.pathToIvyServer + "/lib/shared/*",
                        "ch.veltavan.ivy.scripting.dataclass.DataClassBuilderWorkspaceDir",
                        "-workspaceDirectory", this.mavenProject.getBasedir().getParent());
                // stderr is merged into stdout, which goes to the build's own output.
                this.pb.redirectErrorStream(true);
                this.pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
                Process process = this.pb.start();

                // The loop below returns once src holds an entry the filter accepts or the process
                // has ended. It has no timeout.
                FileFilter filter = new FileFilter(".svn", true, 3);
                Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.INFO, "Waiting for dataclasses process finished...");
                // busy-wait until the generator process has written its output
                while (src.listFiles(filter).length == 0 && process.isAlive()) {
                }
                process.waitFor();
                Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.INFO, "Making dataclasses process finished.");
            
        } else {
            throw new IOException("The path to the Ivy Server is invalid. "
                    + "It is unpossible to compile and build the ivy project. "
                    + "Please correct the ivy-server-path property in your "
                    + "pom to point to a valid ivy 4 server installation.");
        }
    }
    
   /**
    * Signature of URLClassLoader.addURL(URL), looked up reflectively in addURL.
    */
   private final Class[] parameters = new Class[] {URL.class};

    private void addIvyToClassPath(File dir) throws IOException {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                this.addIvyToClassPath(files[i]);
            }
        } else {
            this.addFile(dir);
        }
    }

    private void addFile(File f) throws IOException {
        this.addURL(f.toURI().toURL());
    }

    private void addURL(URL u) throws IOException {
        // The cast sits outside the try, so a class loader that is not a URLClassLoader throws a
        // ClassCastException up to execute.
        final URLClassLoader sysloader = (URLClassLoader) this.getClass().getClassLoader();
        final Class sysclass = sysloader.getClass();
        try {
            // addURL is protected in URLClassLoader and public in the loader's class (Maven's class realm); it is
            // looked up on the loader's class, as the JDK's own one may not be made accessible.
            final Method method = sysclass.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);
            method.invoke(sysloader, new Object[]{u});
        } catch (final Throwable t) {
            Logger.getLogger(IvyMakeDataClassesSources.class.getName()).log(Level.SEVERE, "Could not add " + u + " to Classloader.", t);
        }
    }
}
