/*
 * Compiles a deployed project's main and test Java sources with one compiler that is configured
 * once from CI plugin options and the project's Maven Java settings. The constructor builds the
 * Maven configuration and the compiler, then compile and testCompile each point the shared
 * compiler at their own source folders before compiling. createResult reports the test output
 * directory back as a project-relative path.
 */
package ch.veltavan.ivy.project.build;

import ch.veltavan.ivy.java.JavaCompiler;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.java.MavenPaths;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.build.MavenProjectBuilder.Options;
import ch.veltavan.ivy.project.build.MavenProjectBuilder.Result;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;
import org.eclipse.core.resources.IFolder;

public class JavaSourceCompiler {

  private final IIvyProject deployedProject;
  private final CiPluginOptions options;
  private final MavenJavaConfiguration mavenConfig;
  private final JavaCompiler compiler;

  public JavaSourceCompiler(IIvyProject deployedProject, CiPluginOptions options, MavenPaths mavenPaths) {
    this.deployedProject = deployedProject;
    this.options = options;
    mavenConfig = new MavenJavaConfiguration(deployedProject, options);

    compiler = JavaCompiler.of(deployedProject.getProject());
    // jdtArgsBuilder reads mavenConfig for the source encoding, so mavenConfig must already be
    // assigned above this call.
    compiler.setJdtArgs(jdtArgsBuilder());
    compiler.setMavenPaths(mavenPaths);
  }

  public void compile() {
    compiler.setSourceFolders(this.mavenConfig.getCompileSourceDirs());
    compiler.compile();
  }

  public void testCompile() {
    var testSourceDir = this.mavenConfig.getTestSourceDir();
    // Projects without a test source directory skip test compilation entirely.
    if (testSourceDir == null) {
      return;
    }
    compiler.setSourceFolders(List.of(testSourceDir));
    compiler.compile();
  }

  private JdtCompiler.JdtCompilerArguments.Builder jdtArgsBuilder() {
    var builder = JdtCompiler.JdtCompilerArguments.create();
    // An explicit processor-output option wins; otherwise the builder's default relative output
    // path is resolved against the project location.
    var srcGenerated = Optional.ofNullable(
            this.options.getValue(Options.JDT_PROCESSOR_OUTPUT, Path.class))
            .orElse(Path.of(this.deployedProject.getProject().getLocation()
                    .append(builder.getAnnotationProcessingSourceOutput()).toPortableString()));
    builder.setWarnings(BooleanUtils.toBoolean(this.options.getValue(Options.WARNINGS_ENABLED)))
            .setJdtSettings(this.options.getValue(Options.JDT_SETTINGS_FILE, File.class))
            .setJdtOptions(this.options.getValues(Options.JDT_OPTIONS))
            .setEncoding(this.mavenConfig.getSourceEncoding())
            .setAnnotationProcessingSourceOutput(srcGenerated.toString());
    return builder;
  }

  public Map<String, Object> createResult() {
    var result = new HashMap<String, Object>();
    IFolder testOutDir = this.mavenConfig.getTestOutputDir();
    // The result map leaves out the test output key when there is no test output directory, so an
    // empty map is possible.
    if (testOutDir != null) {
      result.put(Result.TEST_OUTPUT_DIR,
              testOutDir.getProjectRelativePath().toPortableString());
    }
    return result;
  }
}
