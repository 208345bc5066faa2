/*
 * Packs the project base directory into an archive with IarMaker at <output>/<name>.<extension>.
 * Blank settings are filled with defaults and kept in the fields, an older archive is deleted
 * first, and iar ends up holding the file IarMaker returns. IllegalArgumentException and
 * IOException are only logged, so the build goes on without an archive.
 */
package ch.veltavan.ivy.maven;

import ch.veltavan.ivy.maven.util.IarMaker;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

public class IvyPackMojo extends AbstractMojo {

    private MavenProject mavenProject;
    private String iarOutputPath;
    private String iarName;
    private String iarExtension;
    private boolean skipSvn;
    private File iar;

    public void execute() throws MojoExecutionException, MojoFailureException {

        try {
            this.packIar();
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(IvyPackMojo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(IvyPackMojo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void packIar() throws IllegalArgumentException, IOException {
        // Example: with no settings and artifactId demo, the archive becomes
        // <basedir>/target/demo.iar.
        if (this.iarExtension == null || this.iarExtension.trim().length() == 0) {
            this.iarExtension = "iar";
        }
        if (this.iarName == null || this.iarName.trim().length() == 0) {
            this.iarName = this.mavenProject.getArtifactId();
        }
        if (this.iarOutputPath == null || this.iarOutputPath.trim().length() == 0) {
            this.iarOutputPath = this.mavenProject.getBasedir() + "/target";
        }
        Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.INFO, "Packing project as {0}.{1} in following directory {2}", new String[]{this.iarName, this.iarExtension, this.iarOutputPath});
        File dir = new File(this.iarOutputPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        this.iar = new File(this.iarOutputPath + "/" + this.iarName + "." + this.iarExtension);
        // A previous archive is deleted so that IarMaker starts without an existing file at that
        // path.
        if (this.iar.exists()) {
            this.iar.delete();
        }
        // The base directory is packed as a whole; skipSvn is passed through and decides inside
        // IarMaker whether .svn entries are left out.
        this.iar = new IarMaker().makeIar(this.mavenProject.getBasedir().getPath(), this.iar.getPath(), this.skipSvn);
        Logger.getLogger(IvyCompileMojo.class.getName()).log(Level.INFO, "Project packed: {0}", this.iar.getPath());
    }
}
