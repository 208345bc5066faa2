/*
 * Ensures a project's pom declares the public Ivy Maven repository. The check reads repositories
 * from the Maven model that m2e has loaded for the project, while the write edits the pom file
 * itself. The repository is added only when its URL is not already listed, compared ignoring case.
 * Failures in either step are logged, not thrown.
 */
package ch.veltavan.ivy.designer.project.maven;

import ch.veltavan.ivy.designer.m2e.M2eMavenModel;
import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.RepositoryPolicy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

public class IvyPublicRepoWriter {

  private static final Logger LOGGER = Logger.getClassLogger(MissingIarDependencyPublicRepo.class);

  /**
   * Builds a new repository definition on each call; CoreException and IOException are logged
   * together with the repository and the file.
   */
  public static void addPublicRepo(IFile pomFile) {
    var ivyRepo = getIvyPublicRepo();
    try {
      if (!isRepoKnown(pomFile, ivyRepo)) {
        addRepositoryToFile(pomFile, ivyRepo);
      }
    } catch (CoreException | IOException ex) {
      LOGGER.error("Failed to add repository " + ivyRepo + " to " + pomFile, ex);
    }
  }

  private static boolean isRepoKnown(IFile pomFile, Repository ivyRepo) throws CoreException {
    return findKnownRepo(pomFile, ivyRepo.getUrl()).isPresent();
  }

  /**
   * Compares the given URL with each repository URL ignoring case; a repository with a null URL
   * never matches.
   */
  public static Optional<Repository> findKnownRepo(IFile pomFile, String url) throws CoreException {
    return repos(pomFile)
            .filter(repo -> url.equalsIgnoreCase(repo.getUrl()))
            .findAny();
  }

  /**
   * Reads through m2e's project facade rather than parsing the file, so only repositories in the
   * model m2e has loaded are seen.
   */
  public static Stream<Repository> repos(IFile pomFile) throws CoreException {
    IMavenProjectFacade mvnProject = M2eProjectIntegration.getProject(pomFile.getProject());
    Model pom = mvnProject.getMavenProject(new NullProgressMonitor()).getModel();
    return pom.getRepositories().stream();
  }

  /**
   * Reads the pom, appends the repository and writes the file back without checking for
   * duplicates; addPublicRepo performs that check first.
   */
  public static void addRepositoryToFile(IFile pomFile, Repository ivyRepo) throws IOException {
    var pom = M2eMavenModel.readPom(pomFile);
    pom.addRepository(ivyRepo);
    M2eMavenModel.writePom(pomFile, pom);
  }

  /**
   * Both the release and snapshot policies are enabled, so snapshot artifacts can also be resolved
   * from this repository.
   */
  public static Repository getIvyPublicRepo() {
    Repository ivyRepo = new Repository();
    RepositoryPolicy release = new RepositoryPolicy();
    release.setEnabled(true);
    RepositoryPolicy snap = new RepositoryPolicy();
    snap.setEnabled(true);
    ivyRepo.setSnapshots(snap);
    ivyRepo.setReleases(release);
    ivyRepo.setUrl("https://maven.axonivy.com");
    ivyRepo.setId("maven.axonivy.com");
    return ivyRepo;
  }

}
