/*
 * Compiles a project's Java sources with the plexus javac compiler into a classes folder under the
 * project base directory. compileProject gathers library paths from the project root and from each
 * dependency archive that IvyProjectDependenciesResult imports, adds every entry of the server's
 * lib/ivy and lib/shared folders, then sets the source folders, output folder and Java 22 level.
 * The lib path set and the compiler configuration are fields that compileProject fills and execute
 * clears afterwards. An unresolved dependency or the first compiler error ends the build with a
 * MojoExecutionException.
 */
package ch.veltavan.ivy.maven;

import ch.veltavan.ivy.maven.util.IvyProjectClassPathResolver;
import ch.veltavan.ivy.maven.util.IvyProjectDependenciesResult;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.compiler.CompilerConfiguration;
import org.codehaus.plexus.compiler.CompilerException;
import org.codehaus.plexus.compiler.CompilerMessage;
import org.codehaus.plexus.compiler.javac.JavacCompiler;
import org.xml.sax.SAXException;

public class IvyCompileMojo extends AbstractMojo {

    /**
     * Its base directory is the root for every path built below, and its name appears in the
     * unresolved-artifact error.
     */
    private org.apache.maven.project.MavenProject mavenProject;
    /**
     * Root of the server installation; every entry of its lib/ivy and lib/shared folders goes on
     * the classpath.
     */
    private String pathToIvyServer;
    /**
     * Replaced by a default MavenArtifactRepository when not set, then handed to
     * IvyProjectDependenciesResult.
     */
    private ArtifactRepository localRepository;
    private String projectRootPath;
    /**
     * A set, so a library path reported for both the project and a dependency archive reaches the
     * classpath once.
     */
    private HashSet<String> intlibsPaths;
    private CompilerConfiguration compConfig;
    private Set<File> sourceFiles = new HashSet();
    // The javac compiler component, injected by Maven (plugin.xml requirement) with its in-process compiler and logger.
    private JavacCompiler javacCompiler;

    /**
     * Checked failures and NullPointerException from compileProject are logged and wrapped in a
     * MojoExecutionException; a MojoExecutionException thrown there passes through unchanged. The
     * three fields are cleared only after a successful compile.
     */
    public void execute() throws MojoExecutionException, MojoFailureException {

        try {
            if (this.localRepository == null) {
                this.localRepository = new MavenArtifactRepository();
            }
            compileProject();
            compConfig = null;
            intlibsPaths = null;
            sourceFiles = null;
        } catch (CompilerException | ParserConfigurationException | SAXException ex) {
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.SEVERE, null, ex);
            throw new MojoExecutionException("Compiling java classes failed", ex);
        } catch (IOException ex) {
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.SEVERE, "IOException", ex);
            throw new MojoExecutionException("Compiling java classes failed", ex);
        } catch (NullPointerException ex) {
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.SEVERE, "NullPointerException", ex);
            throw new MojoExecutionException("Compiling java classes failed", ex);
        }
    }

    /**
     * Classpath order is '.', server lib/ivy entries, server lib/shared entries, collected library
     * paths, then each dependency archive's classes folder.
     */
    private void compileProject() throws CompilerException, ParserConfigurationException, SAXException, IOException, MojoExecutionException {

        Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.INFO, "Compiling java classes");
        this.projectRootPath = this.mavenProject.getBasedir().getPath();
        File classesDir;
        // Output goes to <basedir>/classes, created here if missing, not to Maven's target folder.
        classesDir = new File(this.projectRootPath + "/classes/");
        if (!classesDir.isDirectory()) {
            classesDir.mkdirs();
        }
        this.intlibsPaths = new HashSet();
        // Library paths under the project root come first; those of dependency archives are added
        // only once resolution has succeeded.
        intlibsPaths.addAll(IvyProjectClassPathResolver.getLibsPath(this.projectRootPath));
        IvyProjectDependenciesResult res = new IvyProjectDependenciesResult(mavenProject, localRepository);
        HashSet<File> dependencyIars = new HashSet();

        // A failure here is only logged and leaves dependencyIars empty. Whether compilation goes on is
        // decided by res.isResolutionException() below.
        try {
            dependencyIars = res.importIvyDependenciesIars();
        } catch (Exception ex) {
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.SEVERE, null, ex);
        }
        // isResolutionException alone decides whether to compile, even when
        // importIvyDependenciesIars threw and left the archive set empty; otherwise the else
        // branch fails with the unresolved artifact name.
        if (!res.isResolutionException()) {
            for (File f : dependencyIars) {
                intlibsPaths.addAll(IvyProjectClassPathResolver.getLibsPath(f.getPath()));
            }
            this.compConfig = new CompilerConfiguration();
            this.compConfig.setWorkingDirectory(new File(this.projectRootPath));
            this.compConfig.addClasspathEntry(".");
            File dir = new File(this.pathToIvyServer + "/lib/ivy/");
            // Every entry is added as is, jar or not; if the folder is missing, listFiles returns
            // null and the loop throws NullPointerException, which execute wraps.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                this.compConfig.addClasspathEntry(files[i].getPath());
            }
            dir = new File(this.pathToIvyServer + "/lib/shared/");
            files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                this.compConfig.addClasspathEntry(files[i].getPath());
            }
            for (String s : intlibsPaths) {
                String s1 = new File(s).getPath();
                this.compConfig.addClasspathEntry(s1);
                Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.INFO, "Following lib added to path: {0}", s1);
            }
            // src, src_dataClasses and src_rd are always added. src_ws and src_wsproc are added
            // only when they exist as directories.
            this.compConfig.addSourceLocation(this.projectRootPath + "/src");
            this.compConfig.addSourceLocation(this.projectRootPath + "/src_dataClasses");
            this.compConfig.addSourceLocation(this.projectRootPath + "/src_rd");
            if (new File(this.projectRootPath + "/src_ws").isDirectory()) {
                this.compConfig.addSourceLocation(this.projectRootPath + "/src_ws");
            }
            if (new File(this.projectRootPath + "/src_wsproc").isDirectory()) {
                this.compConfig.addSourceLocation(this.projectRootPath + "/src_wsproc");
            }

            // Each imported archive is treated as a directory whose classes subfolder holds
            // compiled classes.
            for (File f : dependencyIars) {
                this.compConfig.addClasspathEntry(f.getPath() + "/classes/");
            }

            this.compConfig.setOutputLocation(classesDir.getPath());
            this.compConfig.setSourceFiles(this.sourceFiles);
            // Both language and bytecode level are Java 22, so the JDK running the compiler must
            // support release 22.
            this.compConfig.setSourceVersion("22");
            this.compConfig.setTargetVersion("22");
            this.compConfig.setShowWarnings(false);
            JavacCompiler jc = this.javacCompiler;
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.INFO, "Compiling now with JavacCompiler.");
            // Warnings are suppressed and non-error messages skipped. The first error aborts with
            // its text alone, so any later errors are not reported.
            List<CompilerMessage> l = jc.performCompile(this.compConfig).getCompilerMessages();
            for (CompilerMessage ce : l) {
                if (ce.isError()) {
                    Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.SEVERE, "Compiling java classes has the following error {0}", new String[]{ce.getMessage()});
                    throw new MojoExecutionException(ce.getMessage());
                }
            }
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.INFO, "Compiling java classes finished successfully.");
        } else {
            Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.SEVERE, "Cannot compile the project {0} because the following artifact could not be resolved {1}", new String[]{this.mavenProject.getName(), res.getUnresolvedArtifactName()});
            throw new MojoExecutionException("Cannot compile the project " + this.mavenProject.getName() + " because the following artifact could not be resolved " + res.getUnresolvedArtifactName());
        }
    }
}
