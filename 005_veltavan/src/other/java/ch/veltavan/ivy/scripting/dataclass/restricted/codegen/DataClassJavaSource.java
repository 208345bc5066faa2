/*
 * Writes the generated Java source of one data class below target/generated-sources/ivy-dataclass,
 * in the folder derived from its namespace. For entity classes with repository generation enabled,
 * it also writes the repository source. The repository is skipped when a file of the same name
 * already exists under src, or when its writer returns null. sourcesToBeCleaned lists both target
 * paths regardless of the class kind.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.util.io.generate.SourceWriter;

import java.util.List;

public class DataClassJavaSource {
  private static final String JAVA_EXTENSION = ".java";

  private final IvyScriptClassInfo classInfo;
  private final String packagePath;

  public DataClassJavaSource(IvyScriptClassInfo classInfo) {
    this.classInfo = classInfo;
    // Computed once here, so the output folder follows the namespace as it was at construction.
    packagePath = getPackageFolder("target/generated-sources/ivy-dataclass");
  }

  public void write(SourceWriter writer) {
    String content = DataClassJavaSourceGenerator.generate(classInfo);
    writer.write(dataClassPath(), content);
    
    if (classInfo.isEntityClass() && classInfo.doGenerateRepo()) {
      var repoWriter = new RepoSourceWriter(classInfo);
      var customRepo = getPackageFolder("src") + "/" + repoWriter.repoTypeName() + ".java";
      if (writer.exists(customRepo)) {
        // application override: ignore this auto generated repo
        return;
      }
      
      String repoCode = repoWriter.write();
      if (repoCode == null) {
        return; // nothing to generate
      }
      writer.write(repoPath(repoWriter), repoCode);
    }
  }

  public List<String> sourcesToBeCleaned() {
    return List.of(dataClassPath(),
            repoPath(new RepoSourceWriter(classInfo)));
  }

  /**
   * Example: root src with namespace a.b.c gives src/a/b/c, and a null namespace leaves just the
   * root.
   */
  private String getPackageFolder(String root) {
    String packageFolder = root;
    String namespace = classInfo.getNamespace();

    if (namespace != null) {
      packageFolder += "/" + namespace.replace(".", "/");
    }
    return packageFolder;
  }

  private String dataClassPath() {
    return packagePath + "/" + classInfo.getSimpleName() + JAVA_EXTENSION;
  }

  private String repoPath(RepoSourceWriter repoWriter) {
    return packagePath + "/" + repoWriter.repoTypeName() + JAVA_EXTENSION;
  }
}
