package ch.veltavan.ivy.config;

import ch.veltavan.api.API;
import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.licence.SystemLicence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Installs a new licence file into the {@link IFileAccess#instance() Ivy engine configuration dir}.
 */
public class NewLicenceFileInstaller
{
  static final String LICENCE_FILE_EXTENSION = "lic";
  static final String BACKUP_FILE_EXTENSION = "bak";

  public static final SuffixFileFilter LICENCE_FILE_FILTER = new SuffixFileFilter("." + LICENCE_FILE_EXTENSION);

  private final IFileAccess fileAccess = IFileAccess.instance();
  private final String licenceFileName;
  private final InputStream is;

  /**
   * A blank name, a name without the .lic extension or a null stream is rejected before anything
   * is read.
   */
  public NewLicenceFileInstaller(String licenceFileName, InputStream is)
  {
    API.checkParameterNotBlank(licenceFileName, "licenceFileName");
    if (!FilenameUtils.isExtension(licenceFileName, LICENCE_FILE_EXTENSION))
    {
      throw new IllegalArgumentException("Licence files must have file extension "
              + "." + LICENCE_FILE_EXTENSION);
    }
    API.checkParameterNotNull(is, "is");

    this.licenceFileName = licenceFileName;
    this.is = is;
  }

  /**
   * Installs the file into the ivy config and activates the licence immediately
   * <p>
   * Active licence files will get backuped.
   * 
   * @return the installed file
   * @throws InvalidLicenceException when the licence is invalid
   * @throws IOException when config dir is readonly or the file is currently locked
   */
  public static File install(String licenceFileName, InputStream is) throws InvalidLicenceException, IOException
  {
    return new NewLicenceFileInstaller(licenceFileName, is).install();
  }

  private File install() throws IOException, InvalidLicenceException
  {
    // The stream is read fully once so the same bytes are verified and then written. It is not
    // closed here; the caller owns it.
    byte[] content = IOUtils.toByteArray(is);
    SignedLicence newLicence = SignedLicence.load().fromByteArray(content);
    // Verification runs before any file is touched, so an invalid licence leaves the existing
    // files and the active licence unchanged.
    SystemLicence.verify(newLicence);

    // Every existing .lic file is renamed to .lic.bak first. Afterwards the new file is the only
    // licence file, even when it has the same name as an old one.
    backupExistingFiles();
    File newLicenceFile = fileAccess.getConfigurationFile(licenceFileName);
    Files.write(newLicenceFile.toPath(), content);
    // The licence is activated only after its file has been written.
    SystemLicence.install(newLicence);
    return newLicenceFile;
  }

  private void backupExistingFiles() throws IOException
  {
    List<File> licenceFiles = new ArrayList<>(fileAccess.getConfigurationFiles(LICENCE_FILE_FILTER, FalseFileFilter.INSTANCE));
    Collections.reverse(licenceFiles); // backup from last to first licence
    for (File licenceFile : licenceFiles)
    {
      backup(licenceFile);
    }
  }

  private static void backup(File licenceFile) throws IOException
  {
    var source = licenceFile.toPath();
    String backupFileName = source.getFileName().toString() + "." + BACKUP_FILE_EXTENSION;
    var destination = source.resolveSibling(backupFileName);
    // An older backup of the same name is overwritten. For example, a second install turns
    // licence.lic into licence.lic.bak and discards the previous licence.lic.bak.
    Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
  }
}
