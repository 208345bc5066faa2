/*
 * Converts every file ending in .d.json under the project root during project conversion,
 * rewriting each with DataClassFile. Outside embedded designer mode it then refreshes the matching
 * data classes and regenerates the data class sources.
 */
package ch.veltavan.ivy.scripting.dataclass.conversion;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.file.FileCollector;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;
import java.util.Optional;

public final class DataClassFiles {

  private final ProjectConversionContext context;
  private final JavaRefactorings refactorings;

  public DataClassFiles(ProjectConversionContext context, JavaRefactorings refactorings) {
    this.context = context;
    this.refactorings = refactorings;
  }

  public void convert() throws Exception {
    List<FileResource> dataClassFiles = new FileCollector(context.project().fs().root(), ".d.json").collect();
    for (FileResource file : dataClassFiles) {
      new DataClassFile(file, context.log(), refactorings).convert();
    }
    // In embedded designer mode the method ends after the file rewrites, so no refresh or source
    // generation runs.
    if (EngineMode.is(EngineMode.DESIGNER_EMBEDDED)) {
      return;
    }
    var manager = IProjectDataClassManager.of(context.project());
    for (FileResource file : dataClassFiles) {
      // A file the manager cannot resolve yields null; it is only logged as a warning and skipped,
      // and generation still runs.
      Optional<IDataClass> dataClass = Optional.ofNullable(manager.getDataClass(file));
      if (dataClass.isEmpty()) {
        context.log().warn("Failed to refresh DataClass " + file);
      }
      dataClass.ifPresent(IResourceDataModel::refresh);
    }
    DataClassSourceGenerator.of(manager).generate();
  }
}
