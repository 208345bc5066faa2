/*
 * Drives source generation and cleanup for a list of data classes through a single SourceWriter.
 * Each generate or clean call wraps every class info in a fresh DataClassJavaSource. That object
 * writes the sources or lists their paths, and the writer then writes or deletes them. The of
 * factories build a file-system writer over the project's file system, either for all data models
 * of a project or for one data class.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.project.build.generate.SourceGenerator;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.FileSystemSourceWriter;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.util.io.generate.SourceWriter;

import java.util.Collection;
import java.util.List;

public class DataClassSourceGenerator implements SourceGenerator {

  private final List<IvyScriptClassInfo> classInfos;
  private final SourceWriter writer;

  public DataClassSourceGenerator(List<IvyScriptClassInfo> classInfos, SourceWriter writer) {
    this.classInfos = classInfos;
    this.writer = writer;
  }

  public static DataClassSourceGenerator of(ProjectModel project) {
    IProjectDataClassManager manager = IProjectDataClassManager.of(project);
    var infos = manager.getDataModels().map(IDataClass::getClassInfo).toList();
    var writer = new FileSystemSourceWriter(manager.project().fs());
    return new DataClassSourceGenerator(infos, writer);
  }
  
  public static DataClassSourceGenerator of(IDataClass dataClass) {
    var writer = new FileSystemSourceWriter(dataClass.project().fs());
    return new DataClassSourceGenerator(List.of(dataClass.getClassInfo()), writer);
  }

  @Override
  public void generate() {
    classInfos.stream()
            .map(DataClassJavaSource::new)
            .forEach(s -> s.write(writer));
  }
  
  /**
   * Deletes the data class path and the repository path for each class, including repository paths
   * for classes that never generate one.
   */
  public void clean() {
    classInfos.stream()
            .map(DataClassJavaSource::new)
            .map(DataClassJavaSource::sourcesToBeCleaned)
            .flatMap(Collection::stream)
            .forEach(writer::delete);
  }
}
