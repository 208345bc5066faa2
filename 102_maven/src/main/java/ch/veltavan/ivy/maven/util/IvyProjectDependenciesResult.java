package ch.veltavan.ivy.maven.util;

import com.jcabi.aether.Aether;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.versioning.ComparableVersion;
import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;
import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.resolution.DependencyResolutionException;
import org.sonatype.aether.util.artifact.DefaultArtifact;

/**
 * This class resolve the transitive artifacts (files and/or dependencies) of the given project (POM).
 *
 */
public class IvyProjectDependenciesResult {
	private MavenProject project;
	private HashSet<Artifact> ivyArtifacts;
	private boolean resolutionException;
	private String unresolvedArtifactName = null;
	private ArtifactRepository localRepository;
	private HashSet<File> ivyDependenciesProjectsDirectories;

	/**
	 * The constructor does not call reset, so getIvyArtifacts and
	 * getIvyDependenciesProjectsDirectories return null until resolveDependencies or setProject
	 * runs.
	 */
	public IvyProjectDependenciesResult(MavenProject _project, ArtifactRepository _localRepository) {
		this.project = _project;
		this.localRepository = _localRepository;
	}

	public MavenProject getProject() {
		return project;
	}

	public void setProject(MavenProject _project) {
		this.project = _project;
		// Changing the project discards every result computed for the previous one.
		reset();
	}

	public HashSet<Artifact> getIvyArtifacts() {
		return ivyArtifacts;
	}

	public boolean isResolutionException() {
		return resolutionException;
	}

	public String getUnresolvedArtifactName() {
		return unresolvedArtifactName;
	}

	public ArtifactRepository getLocalRepository() {
		return localRepository;
	}

	public void setLocalRepository(ArtifactRepository localRepository) {
		this.localRepository = localRepository;
	}

	public HashSet<File> getIvyDependenciesProjectsDirectories() {
		return ivyDependenciesProjectsDirectories;
	}

	private void reset() {
		Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO, "Reset the result.");
		this.ivyArtifacts = new HashSet<Artifact>();
		this.ivyDependenciesProjectsDirectories = new HashSet<File>();
		this.resolutionException = false;
		this.unresolvedArtifactName = null;
	}

	/**
	 * Resolve the transitive compile dependencies of the project. If the project
	 * itself cannot be resolved, its direct dependencies are resolved one by one.
	 *
	 * @return true if all the dependencies could be resolved
	 */
	public boolean resolveDependencies() {
		reset();

		// Returns false with resolutionException still false and both sets empty.
		if (project == null || localRepository == null) {

			Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.SEVERE,
					"ERROR: the given project is null. Unpossible to resolve its dependencies.");
			return false;
		}

		Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO,
				"Starting resolving transitive dependencies for project {0}", project.getName());

		// Using the Aether library to resolve the artifacts connected to the project
		boolean error = false;
		Aether aet = new Aether(project, new File(localRepository.getBasedir()));
		List<Artifact> artifacts = null;
		// The project is first resolved by its own coordinates, with its packaging as the
		// extension.
		Artifact projectArt = new DefaultArtifact(project.getGroupId(), project.getArtifactId(), project.getPackaging(),
				project.getVersion());

		try {
			artifacts = aet.resolve(projectArt, "compile");
		} catch (DependencyResolutionException ex) {
			// The project cannot be resolved locally or in a central repository.
			// We try to resolve it with its direct dependencies
			error = true;
		}

		if (error) {
			Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO,
					"The project {0} cannot be resolved in the local or in a central repository. We have to resolve the dependencies with its direct dpendencies.",
					project.getName());
			List<Dependency> deps = project.getDependencies();

			// The failure of the project itself is cleared here, so only a failing direct
			// dependency makes the result false; an empty dependency list returns true with no
			// artifacts.
			error = false;
			// We try to resolve all the dependencies in the list
			for (Dependency dep : deps) {
				projectArt = new DefaultArtifact(dep.getGroupId(), dep.getArtifactId(), dep.getType(), dep.getVersion());
				try {
					artifacts = aet.resolve(projectArt, "compile");
				} catch (DependencyResolutionException ex) {
					// We set the error flag to true
					error = true;
				}

				// If error was set to true the resolution stops and the unresolved
				// dependency is remembered.
				// Otherwise we add the resolved artifacts to the set.
				if (error) {
					// Resolution stops at the first failing dependency, named as
					// group:artifact:type:version; artifacts added for earlier dependencies stay
					// in ivyArtifacts and are not cleaned, because cleanArtifactsSet runs only on
					// success.
					unresolvedArtifactName = dep.getGroupId() + ":" + dep.getArtifactId() + ":" + dep.getType() + ":"
							+ dep.getVersion();
					resolutionException = error;
					break;
				} else {
					ivyArtifacts.addAll(artifacts);
				}
			}
		} else {
			ivyArtifacts.addAll(artifacts);
		}

		if (error) {
			return false;
		} else {
			// Remove the older versions of the resolved artifacts
			cleanArtifactsSet();
			return true;
		}

	}

	/**
	 * Remove all the versions of the artifacts that are not the higher version.
	 * 
	 */
	private void cleanArtifactsSet() {
		HashSet<Artifact> toRemove = new HashSet<Artifact>();
		// The array copy is iterated while the set is scanned again inside; nothing is removed
		// until the end, through toRemove.
		Artifact[] arts = ivyArtifacts.toArray(new Artifact[0]);
		boolean b;
		for (int i = 0; i < arts.length; i++) {
			Artifact art = arts[i];
			Iterator<Artifact> iter = ivyArtifacts.iterator();
			while (iter.hasNext()) {
				Artifact a = iter.next();
				// case of the same artifact with a lower version than art
				if (art.getArtifactId().equals(a.getArtifactId()) && art.getGroupId().equals(a.getGroupId())
						&& art.getExtension().equals(a.getExtension()) && !art.getVersion().equals(a.getVersion())
						&& (new ComparableVersion(art.getVersion()).compareTo(new ComparableVersion(a.getVersion())) > 0)) {
					// Artifacts match on group, artifact id and extension, and versions are
					// ordered by ComparableVersion; every lower one is marked. add returns false
					// for an artifact already marked, so each is logged once.
					b = toRemove.add(a);
					if (b) {
						Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO,
								"A newer version of the following artifact is needed: {0}:{1}:{2}:{3}. This older vervion won't be used.",
								new String[] { a.getGroupId(), a.getArtifactId(), a.getVersion(), a.getExtension() });
					}
				}
			}
		}

		ivyArtifacts.removeAll(toRemove);

	}

	/**
	 * Find the IARs that are project dependencies and are not yet present as
	 * project directories beside the current project. Each missing IAR is
	 * unpacked from the local repository into a directory named after its
	 * artifact id in the parent directory of the current project.
	 * 
	 * @return the directories of the IAR dependency projects
	 * @throws Exception
	 * @throws IOException
	 *
	 */
	public HashSet<File> importIvyDependenciesIars() throws IOException, Exception {

		// First resolve the dependencies
		if (ivyArtifacts == null || ivyArtifacts.isEmpty()) {
			// Resolves only when nothing is resolved yet; an earlier non-empty result is reused as
			// is.
			resolveDependencies();
		}

		// After a failed resolution the directory set is returned as reset left it, empty.
		if (!isResolutionException()) {

			ivyDependenciesProjectsDirectories = new HashSet<File>();
			File dir;
			File parentDir = project.getBasedir().getParentFile();
			boolean incl;
			for (Artifact art : ivyArtifacts) {
				// Only iar artifacts become projects, in a directory named after the artifact id
				// beside the current project, e.g. /ws/p with artifact id lib gives /ws/lib.
				if (art.getExtension().equalsIgnoreCase("iar")) {
					// Check if the project for the artifact is already in the workspace
					incl = true;
					if (parentDir != null) {
						dir = new File(parentDir + File.separator + art.getArtifactId());
						ivyDependenciesProjectsDirectories.add(dir);
						// An existing directory is recorded but not unpacked again, so its current
						// contents are not overwritten.
						if (dir.isDirectory()) {
							incl = false;
							Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO,
									"Artifact {0} {1} {2} already in workspace", new String[] { art.getArtifactId(),
											art.getGroupId(), art.getVersion() });
						}
					}
					if (incl) {
						Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO,
								"Artifact {0} {1} {2} has to be imported in workspace", new String[] {
										art.getArtifactId(), art.getGroupId(), art.getVersion() });

						Logger.getLogger(IvyProjectDependenciesResult.class.getName()).log(Level.INFO,
								"IMPORT Artifact from local repository {0}", art.getFile());
						// The artifact resolved by the aether library
						// is already present in the local repository
						IarUnpacker.unpackIar(art.getFile(), new File(parentDir + File.separator + art.getArtifactId()),
								false);
					}

				}
			}
		}
		return ivyDependenciesProjectsDirectories;
	}

}
