/*
 * Runs data class source generation and cleanup for a fixed list of class infos against one
 * SourceWriter. The of factories take either every data class of a project manager or a single
 * data class, and in both cases write to the owning project's file system.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.builder.IIvySourceGenerator;
import ch.veltavan.ivy.resource.FileSystemSourceWriter;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.util.io.generate.SourceWriter;

import java.util.Collection;
import java.util.List;

public class DataClassSourceGenerator implements IIvySourceGenerator {

  private final List<IvyScriptClassInfo> classInfos;
  private final SourceWriter writer;

  public DataClassSourceGenerator(List<IvyScriptClassInfo> classInfos, SourceWriter writer) {
    this.classInfos = classInfos;
    this.writer = writer;
  }

  public static DataClassSourceGenerator of(IProjectDataClassManager manager) {
    var infos = manager.getDataClasses().stream()
            .map(IDataClass::getClassInfo)
            .toList();
    var writer = new FileSystemSourceWriter(manager.project().fs());
    return new DataClassSourceGenerator(infos, writer);
  }

  public static DataClassSourceGenerator of(IDataClass dataClass) {
    var writer = new FileSystemSourceWriter(dataClass.project().fs());
    return new DataClassSourceGenerator(List.of(dataClass.getClassInfo()), writer);
  }

  @Override
  public void generate() {
    // A fresh DataClassJavaSource is made per class info on each call; nothing is kept between
    // generate and clean except the writer and the list.
    classInfos.stream()
            .map(DataClassJavaSource::new)
            .forEach(s -> s.write(writer));
  }

  @Override
  public void clean() {
    // Deletes both the data class path and the repository path of each class, flattened into one
    // stream.
    classInfos.stream()
            .map(DataClassJavaSource::new)
            .map(DataClassJavaSource::sourcesToBeCleaned)
            .flatMap(Collection::stream)
            .forEach(writer::delete);
  }

}
