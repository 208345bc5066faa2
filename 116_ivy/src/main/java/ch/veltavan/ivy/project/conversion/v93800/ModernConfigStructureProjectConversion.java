/*
 * Migrates a project's legacy configuration layout: known config files are moved into a "config"
 * folder under new names, two webContent descriptors are deleted, and the moved overrides file is
 * rewritten as UTF-8. convert builds a Converter for the context's project and log and runs these
 * steps in a fixed order. Each step skips files that do not exist, so the conversion can run on
 * projects that lack some or all of them.
 */
package ch.veltavan.ivy.project.conversion.v93800;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ModernConfigStructureProjectConversion implements ProjectConversion {

  /** If set, used instead of the file's own charset when reading it. */
  public static String testCharset = null;

  @Override
  public String name() {
    return "Convert Config structure";
  }

  public int version() {
    return 93800;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
    try {
      new Converter(ctx).run();
    } catch (Exception ex) {
      // Any failure in a step aborts the remaining steps and surfaces as an unchecked exception.
      throw new RuntimeException(ex);
    }
  }

  private static final class Converter {

    private final IProject project;
    private final ProjectConversionLog log;

    private Converter(ProjectConversionContext ctx) {
      this.project = EclipseProjectMapper.from(ctx.project());
      this.log = ctx.log();
    }

    private void run() throws Exception {
      move("testusers.userconfig", "users.xml");
      move("roles.roleconfig", "roles.xml");
      move("overrides.overrideconfig", "overrides.any");
      move("src/META-INF/persistence.xml", "persistence.xml");
      remove("webContent/META-INF/MANIFEST.MF");
      remove("webContent/WEB-INF/faces-config.xml");
      // Must follow the move at 54, because it only looks inside the config folder.
      convertToUtf8("overrides.any");
    }

    private void move(String from, String to) throws Exception {
      var source = project.getFile(from);
      if (!source.exists()) {
        return;
      }
      var configFolder = project.getFolder("config");
      // The folder is created only once a source file is found, so a project without any legacy
      // files gets no empty config folder.
      if (!configFolder.exists()) {
        configFolder.create(true, true, null);
      }
      var destination = configFolder.getFile(to);
      source.move(destination.getFullPath(), true, null);
      log.info("Move "+source.getProjectRelativePath()+" to "+destination.getProjectRelativePath());
    }

    private void remove(String file) throws CoreException {
      var source = project.getFile(file);
      if (!source.exists()) {
        return;
      }
      source.delete(true, true, null);
      log.info("Remove "+source.getProjectRelativePath());
    }

    private void convertToUtf8(String configFile) throws Exception {
      var file = project.getFolder("config").getFile(configFile);
      if (!file.exists()) {
        return;
      }
      log.info("Convert "+file.getProjectRelativePath()+" to UTF-8");
      String content = "";
      try (var in = file.getContents()) {
        // Bytes are decoded with the file's own charset, or with testCharset when set, before
        // being re-encoded.
        var charset = testCharset == null ? file.getCharset() : testCharset;
        content = new String(in.readAllBytes(), charset);
      }
      setContentAsUTF8(file, content);
    }

    public static void setContentAsUTF8(IFile file, String fileContent)
            throws CoreException, IOException {
      // The decoded text is encoded as UTF-8 bytes and written back over the same file.
      var buf = fileContent.getBytes(StandardCharsets.UTF_8);
      try (var is = new ByteArrayInputStream(buf)) {
          file.setContents(is, true, true, new NullProgressMonitor());
      }
    }

  }
}
