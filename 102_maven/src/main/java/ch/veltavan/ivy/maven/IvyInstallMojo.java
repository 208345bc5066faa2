/*
 * Installs the packed archive into the local Maven repository as the project's artifact, then
 * copies the project's pom.xml into the same folder as <artifactId>-<version>.pom, replacing any
 * existing one. getIar picks the archive path, by default target/<artifactId>.<packaging>, which
 * matches IvyPackMojo's default name when the packaging is iar. Any failure is logged and rethrown
 * as a MojoExecutionException.
 */
package ch.veltavan.ivy.maven;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.maven.artifact.installer.ArtifactInstaller;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.FileUtils;

public class IvyInstallMojo extends AbstractMojo{

    private MavenProject mavenProject;
    private String iarOutputPath;
    private ArtifactRepository localRepository;
    /**
     * Read but never assigned in this class, so it must be set before execute.
     */
    private ArtifactInstaller inst;

    public void execute()throws MojoExecutionException, MojoFailureException{

        try {
            if(this.localRepository == null)
                this.localRepository = new MavenArtifactRepository();
            this.inst.install(this.getIar(), mavenProject.getArtifact(), localRepository);
            // pathOf gives the artifact's file path relative to the repository base, and its
            // parent is where the pom goes. Example: base /repo and path g/a/1.0/a-1.0.iar give
            // folder /repo/g/a/1.0.
            File dir = new File(this.localRepository.getBasedir()+File.separator+this.localRepository.pathOf(this.mavenProject.getArtifact()));
            dir = dir.getParentFile();
            Logger.getLogger(IvyInstallMojo.class.getName()).log(Level.INFO, "install dir {0} ", new Object[]{dir});
            File pom = new File(this.mavenProject.getBasedir() + File.separator + "pom.xml");
            File pom2 = new File(dir.getPath() + File.separator + this.mavenProject.getArtifactId() + "-" + this.mavenProject.getVersion() + ".pom");
            // An existing pom is removed and an empty file created before copyFile fills it.
            if (pom2.isFile()) {
                pom2.delete();
            }
            pom2.createNewFile();
            Logger.getLogger(IvyInstallMojo.class.getName()).log(Level.INFO, "Copying {0} to {1}", new Object[]{pom, pom2});
            FileUtils.copyFile(pom, pom2);
        } catch (Exception ex) {
            Logger.getLogger(IvyInstallMojo.class.getName()).log(Level.SEVERE, null, ex);
            throw new MojoExecutionException(ex.getMessage(), ex);
        }
    }

    /**
     * A blank iarOutputPath is replaced, and kept, by <basedir>/target/<artifactId>.<packaging>;
     * the target folder is created, but the archive's existence is not checked here.
     */
    private File getIar(){
        if (this.iarOutputPath == null || this.iarOutputPath.trim().length() == 0) {
            String s = this.mavenProject.getBasedir() + "/target";
            File dir = new File(s);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            this.iarOutputPath = this.mavenProject.getBasedir() + "/target/" + this.mavenProject.getArtifactId() + "." + this.mavenProject.getPackaging();
        }
        return new File(this.iarOutputPath);
    }
}
