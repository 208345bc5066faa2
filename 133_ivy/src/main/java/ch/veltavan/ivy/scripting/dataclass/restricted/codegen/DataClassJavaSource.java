/*
 * Works out where a data class's generated Java files go and writes them through a SourceWriter.
 * The data class itself is always written. For entities that ask for one, a repository is also
 * written, unless a hand-written one already exists or the repository writer yields nothing. Paths
 * are built from a root folder plus the namespace as folders.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.util.io.generate.SourceWriter;

import java.util.List;

/**
 * Writes the Java source of a data class and, for entities, its repository.
 */
public class DataClassJavaSource {
  private static final String JAVA_EXTENSION = ".java";

  private final IvyScriptClassInfo classInfo;
  private final String packagePath;

  public DataClassJavaSource(IvyScriptClassInfo classInfo) {
    this.classInfo = classInfo;
    // Example: namespace a.b gives src_dataClasses/a/b, and a null namespace gives plain
    // src_dataClasses.
    this.packagePath = getPackageFolder("src_dataClasses");
  }

  public void write(SourceWriter writer) {
    var content = DataClassJavaSourceGenerator.generate(classInfo);
    writer.write(dataClassPath(), content);
    if (classInfo.isEntityClass() && classInfo.doGenerateRepo()) {
      var repoWriter = new RepoSourceWriter(classInfo);
      // A repository of the same name under src/<namespace>/ takes precedence, so generation stops
      // here and nothing overwrites it.
      var customRepo = getPackageFolder("src")
              + "/" + repoWriter.repoTypeName() + JAVA_EXTENSION;
      if (writer.exists(customRepo)) {
        return;
      }
      var repoCode = repoWriter.write();
      if (repoCode == null) {
        return;
      }
      writer.write(repoPath(repoWriter), repoCode);
    }
  }

  /**
   * Lists the repository path even for non-entity classes, so clean covers whatever generate may
   * have produced for this class.
   */
  public List<String> sourcesToBeCleaned() {
    return List.of(dataClassPath(), repoPath(new RepoSourceWriter(classInfo)));
  }

  private String getPackageFolder(String root) {
    var packageFolder = root;
    var namespace = classInfo.getNamespace();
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
