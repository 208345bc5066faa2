package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.resource.FileSystemSourceWriter;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.DataClassSerializer;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassInfoMapper;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.DataClassSourceGenerator;
import ch.veltavan.util.io.resource.nio.NioPathFileSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the Java sources of the data classes of every project in a workspace directory into the
 * project's src_dataClasses folder. Started by the Maven plug-in's data class goals:
 * {@code -workspaceDirectory <directory that holds the projects>}.
 */
public class DataClassBuilderWorkspaceDir {

  public static void main(String[] args) throws IOException {
    var workspace = Path.of(args[List.of(args).indexOf("-workspaceDirectory") + 1]);
    try (var projects = Files.list(workspace)) {
      for (Path project : projects.filter(Files::isDirectory).toList()) {
        var classInfos = new ArrayList<IvyScriptClassInfo>();
        try (var files = Files.walk(project)) {
          for (Path file : files.filter(f -> f.toString().endsWith(DataClassFileExtensions.DATA_CLASS_EXTENSION_WITH_DOT)).toList()) {
            try (var in = Files.newInputStream(file)) {
              var model = DataClassSerializer.builder().build().load(in).model();
              classInfos.add(IvyScriptClassInfoMapper.toIvyScriptClassInfo(model));
            }
          }
        }
        new DataClassSourceGenerator(classInfos, new FileSystemSourceWriter(new NioPathFileSystem(project))).generate();
      }
    }
  }
}
