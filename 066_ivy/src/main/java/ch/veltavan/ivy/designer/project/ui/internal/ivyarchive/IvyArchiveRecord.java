/*
 * Holds the metadata of one Ivy Archive file for a selection wizard: project name, project
 * version, the library it defines and its required libraries with version bounds. update opens the
 * archive as a zip file system and reads everything from the project root, or from a nested root
 * if the archive has one. It skips the read when the file's last-modified time matches the one
 * cached from the last successful read. Any read failure is not thrown; it becomes the record's
 * status and sets the project name to "?".
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.designer.ui.wizard.restricted.WizardStatus;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.LibraryStreamReader;
import ch.veltavan.ivy.library.internal.model.Library;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class IvyArchiveRecord {

  /**
   * Holds a dependency with inclusive bounds. Exclusive and missing bounds are turned into fixed
   * inclusive versions when the object is built.
   */
  public static class RequiredLibrary {
    private final ID fRequiredLibraryId;
    private Version fMinVersion;
    private Version fMaxVersion;

    private RequiredLibrary(ID requiredLibraryId, LibraryVersionSpecification minVersion,
            LibraryVersionSpecification maxVersion) {
      fRequiredLibraryId = requiredLibraryId;
      // A missing lower bound becomes "0.0.1-SNAPSHOT".
      if (minVersion == null) {
        fMinVersion = new Version("0.0.1-SNAPSHOT");
      } else {
        fMinVersion = new Version(minVersion.getVersion());
        // An exclusive lower bound is made inclusive by raising the major number. For example, an
        // exclusive "2.3.4" becomes "3.3.4".
        if (!minVersion.isInclusive()) {
          QualifiedVersion pomVersion = fMinVersion.toRuntimeVersion();
          fMinVersion = new Version(pomVersion.getMajorVersion() + 1 + "." + pomVersion.getMinorVersion() + "."
                  + pomVersion.getIncrementalVersion());
        }
      }
      if (maxVersion == null) {
        // A missing upper bound becomes "<Integer.MAX_VALUE>.0.0-SNAPSHOT", which is above any
        // version that can be written with an int major number.
        fMaxVersion = new Version(Integer.MAX_VALUE + ".0.0-SNAPSHOT");
      } else {
        fMaxVersion = new Version(maxVersion.getVersion());
        // An exclusive upper bound is made inclusive by lowering the major number. For example, an
        // exclusive "5.0.0" becomes "4.0.0".
        if (!maxVersion.isInclusive()) {
          QualifiedVersion pomVersion = fMaxVersion.toRuntimeVersion();
          fMaxVersion = new Version(pomVersion.getMajorVersion() - 1 + "." + pomVersion.getMinorVersion() + "."
                  + pomVersion.getIncrementalVersion());
        }
      }
    }

    public ID getRequiredLibraryId() {
      return fRequiredLibraryId;
    }

    public Version getMinVersion() {
      return fMinVersion;
    }

    public Version getMaxVersion() {
      return fMaxVersion;
    }

  }

  private final Path fArchiveFile;
  /**
   * The initial value of -1 ensures the first update always reads the archive.
   */
  private long fModificationDate = -1;
  private WizardStatus fStatus = WizardStatus.createOkStatus();
  private boolean fSelected;
  private String fProjectName;
  private int fProjectVersion;
  private Library fLibrary;
  private List<RequiredLibrary> fRequiredLibraries = new ArrayList<>();

  IvyArchiveRecord(Path file) {
    fArchiveFile = file;
  }

  public String getProjectName() {
    return fProjectName;
  }

  /**
   * Combines the project name with the archive file name, for example "Shop (shop.iar)". toString
   * shows the full path instead.
   */
  public String getProjectLabel() {
    return fProjectName+" ("+fArchiveFile.getFileName().toString()+")";
  }

  public WizardStatus getStatus() {
    return fStatus;
  }

  /**
   * Three monitor units: name, library info and version. ensureDone completes the monitor even
   * when the contents were unchanged or a read failed.
   */
  void update(IProgressMonitor monitor) {
    monitor = MonitorUtil.begin(monitor, "Update archive data", 3);
    try (FileSystem fs = NioFileSystemProvider.createZipBased(fArchiveFile);) {
      // The timestamp is saved only after all three reads succeed. A failed read is therefore
      // tried again on the next update.
      if (fModificationDate != fArchiveFile.toFile().lastModified()) {
        FolderResource projectRoot = fs.root();
        FolderResource nestedRoot = projectRoot
                        .folder(IvyArchiveConstants.NESTED_PROJECT_ROOT_FILE_PATH);
        // Archives with a nested project root are read from that folder; all others are read from
        // the zip root.
        if (nestedRoot.exists()) {
          projectRoot = nestedRoot;
        }
        updateProjectName(projectRoot);

        monitor.worked(1);
        updateLibraryInfo(projectRoot);

        monitor.worked(1);
        updateVersionInfo(projectRoot);

        monitor.worked(1);
        fModificationDate = fArchiveFile.toFile().lastModified();
      }
    } catch (Exception ex) {
      fProjectName = "?";
      setStatus(WizardStatus.createFatalStatus(ex));
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void updateVersionInfo(FolderResource projectRoot) throws IOException {
    FileResource projectEntry = projectRoot.folder(".settings").file("ch.veltavan.ivy.designer.prefs");
    try (InputStream is = projectEntry.read().inputStream()) {
      Properties properties = new Properties();
      properties.load(is);
      // If the preference key is missing, parseInt gets null and throws NumberFormatException,
      // which update records as a fatal status.
      fProjectVersion = Integer.parseInt(properties.getProperty("ch.veltavan.ivy.project.preferences:PROJECT_VERSION"));
    }
  }

  private void updateLibraryInfo(FolderResource projectRoot) throws Exception {
    FileResource pom = projectRoot.file("pom.xml");
    // An archive without a pom.xml is rejected, and update turns this into a fatal status.
    if (!pom.exists()) {
      throw new Exception("There exists no deployment descriptor in the ivy Archive.");
    }
    try (InputStream is = pom.read().inputStream()) {
      fLibrary = LibraryStreamReader.readMavenLibrary(is);
      fRequiredLibraries = readRequiredLibraries(fLibrary);
    }
  }

  private List<RequiredLibrary> readRequiredLibraries(Library libToParse) {
    // A null dependency list returns the shared immutable empty list rather than a new list.
    if (libToParse.getRequiredLibraries() == null) {
      return Collections.emptyList();
    }
    final List<RequiredLibrary> libs = new ArrayList<>();
    for (LibrarySpecification libSpec : libToParse.getRequiredLibraries()) {
      ID id = ModelIdAdapter.adapt(libSpec);
      libs.add(new RequiredLibrary(id, libSpec.getMinimumVersion(), libSpec.getMaximumVersion()));
    }
    return libs;
  }

  private void updateProjectName(FolderResource projectRoot) throws CoreException, IOException {
    IProjectDescription desc = IvyProjectUtil.readProjectDescriptionFromIvyArchive(projectRoot);
    fProjectName = desc.getName();
  }

  /**
   * Reads from the library parsed out of pom.xml, so it can only be used after a successful
   * update.
   */
  public ID getLibraryId() {
    return ModelIdAdapter.adapt(fLibrary);
  }

  public Version getLibraryVersion() {
    return ModelVersionAdapter.adapt(fLibrary);
  }

  public Path getArchiveFile() {
    return fArchiveFile;
  }

  @Override
public String toString() {
    return getProjectName()+" ("+fArchiveFile+")";
  }

  public void setStatus(WizardStatus status) {
    fStatus = status;
  }

  public boolean isSelected() {
    return fSelected;
  }

  public void setSelected(boolean selected) {
    fSelected = selected;
  }

  public int getProjectVersion() {
    return fProjectVersion;
  }

  public List<RequiredLibrary> getRequiredLibraries() {
    return fRequiredLibraries;
  }

}
