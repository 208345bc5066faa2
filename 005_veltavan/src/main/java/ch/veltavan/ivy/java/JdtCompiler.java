package ch.veltavan.ivy.java;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.compiler.CompilationProgress;
import org.eclipse.jdt.core.compiler.batch.BatchCompiler;

/**
 * Compiles java sources with the batch compiler of the Eclipse java development tools (ecj),
 * outside of any workspace build.
 */
public final class JdtCompiler {

  private JdtCompiler() {
  }

  /**
   * @param taskName name of the compilation, shown as task of the progress
   * @param arguments what to compile and how
   * @return the outcome and the messages of the compiler
   */
  public static JdtResult compile(String taskName, JdtCompilerArguments arguments) {
    return compile(taskName, new NullProgressMonitor(), arguments);
  }

  /**
   * @param taskName name of the compilation, shown as task of the progress
   * @param monitor reports the progress and may cancel the compilation
   * @param arguments what to compile and how
   * @return the outcome and the messages of the compiler
   */
  public static JdtResult compile(String taskName, IProgressMonitor monitor, JdtCompilerArguments arguments) {
    var out = new StringWriter();
    var err = new StringWriter();
    boolean success;
    try (var outWriter = new PrintWriter(out); var errWriter = new PrintWriter(err)) {
      success = BatchCompiler.compile(arguments.toCommandLine(), outWriter, errWriter, new Progress(taskName, monitor));
    }
    return new JdtResult(success, out.toString(), err.toString());
  }

  /**
   * Outcome of a compilation.
   *
   * @param success whether the compiler reported no error
   * @param output the standard output of the compiler (e.g. verbose messages)
   * @param error the error output of the compiler (errors and warnings)
   */
  public record JdtResult(boolean success, String output, String error) {
  }

  /**
   * Passes the progress of the batch compiler on to an {@link IProgressMonitor}.
   */
  private static final class Progress extends CompilationProgress {

    private final String taskName;
    private final IProgressMonitor monitor;
    private int reported;

    private Progress(String taskName, IProgressMonitor monitor) {
      this.taskName = taskName;
      this.monitor = monitor;
    }

    @Override
    public void begin(int remainingWork) {
      monitor.beginTask(taskName, remainingWork);
    }

    @Override
    public void done() {
      monitor.done();
    }

    @Override
    public boolean isCanceled() {
      return monitor.isCanceled();
    }

    @Override
    public void setTaskName(String name) {
      monitor.subTask(name);
    }

    @Override
    public void worked(int workIncrement, int remainingWork) {
      reported += workIncrement;
      monitor.worked(workIncrement);
    }

    @Override
    public String toString() {
      return taskName + " [" + reported + "]";
    }
  }

  /**
   * The arguments of a compilation; built with {@link Builder}.
   */
  public static final class JdtCompilerArguments {

    private final List<String> commandLine;

    private JdtCompilerArguments(List<String> commandLine) {
      this.commandLine = List.copyOf(commandLine);
    }

    /**
     * @return a new builder
     */
    public static Builder create() {
      return Builder.create();
    }

    String[] toCommandLine() {
      return commandLine.toArray(String[]::new);
    }

    @Override
    public String toString() {
      return String.join(" ", commandLine);
    }

    /**
     * Collects the arguments. A builder may be configured once and used for several compilations:
     * {@link #build()} does not change it.
     */
    public static final class Builder {

      /** Default folder for sources that annotation processors generate, relative to the project. */
      private static final String DEFAULT_ANNOTATION_PROCESSING_SOURCE_OUTPUT = "src_generated/annotations";

      private String classPath;
      private String outputDirectory;
      private String javaVersion;
      private String encoding;
      private File jdtSettings;
      private boolean verbose;
      private boolean warnings = true;
      private String annotationProcessingSourceOutput = DEFAULT_ANNOTATION_PROCESSING_SOURCE_OUTPUT;
      private final List<String> options = new ArrayList<>();
      private final List<String> jdtOptions = new ArrayList<>();
      private final List<String> javaSourceFiles = new ArrayList<>();

      private Builder() {
      }

      /**
       * @return a new builder
       */
      public static Builder create() {
        return new Builder();
      }

      /**
       * @param path class path, entries separated by {@link File#pathSeparator}
       */
      public Builder setClassPath(String path) {
        this.classPath = path;
        return this;
      }

      /**
       * @param directory the directory the class files are written to
       */
      public Builder setOutputDirectory(String directory) {
        this.outputDirectory = directory;
        return this;
      }

      /**
       * @param version java version of the sources and the class files, e.g. "21"
       */
      public Builder setJavaVersion(String version) {
        this.javaVersion = version;
        return this;
      }

      /**
       * @param files absolute paths of the java sources to compile; replace the ones set before
       */
      public Builder setJavaSourceFiles(List<String> files) {
        javaSourceFiles.clear();
        javaSourceFiles.addAll(files);
        return this;
      }

      /**
       * @param files the java sources to compile; replace the ones set before
       */
      public Builder setJavaSourceFilesAsIFile(List<IFile> files) {
        return setJavaSourceFiles(files.stream()
                .map(file -> file.getLocation().toOSString())
                .toList());
      }

      /**
       * @param verboseOutput whether the compiler reports what it does
       */
      public Builder setVerbose(boolean verboseOutput) {
        this.verbose = verboseOutput;
        return this;
      }

      /**
       * @param showWarnings whether the compiler reports warnings
       */
      public Builder setWarnings(boolean showWarnings) {
        this.warnings = showWarnings;
        return this;
      }

      /**
       * @param settingsFile properties file with the compiler settings (as the workspace stores
       *          them), may be null
       */
      public Builder setJdtSettings(File settingsFile) {
        this.jdtSettings = settingsFile;
        return this;
      }

      /**
       * @param additionalOptions further command line options of the compiler, may be null
       */
      public Builder setJdtOptions(List<String> additionalOptions) {
        jdtOptions.clear();
        if (additionalOptions != null) {
          jdtOptions.addAll(additionalOptions);
        }
        return this;
      }

      /**
       * @param sourceEncoding encoding of the sources, may be null for the platform encoding
       */
      public Builder setEncoding(String sourceEncoding) {
        this.encoding = sourceEncoding;
        return this;
      }

      /**
       * @param directory the directory sources generated by annotation processors are written to
       */
      public Builder setAnnotationProcessingSourceOutput(String directory) {
        this.annotationProcessingSourceOutput = directory;
        return this;
      }

      /**
       * @return the directory sources generated by annotation processors are written to; relative
       *         to the project unless set to an absolute path
       */
      public String getAnnotationProcessingSourceOutput() {
        return annotationProcessingSourceOutput;
      }

      /**
       * @param option a command line option of the compiler, e.g. "-parameters"
       */
      public Builder addOption(String option) {
        if (!options.contains(option)) {
          options.add(option);
        }
        return this;
      }

      /**
       * @return the arguments as set so far
       */
      public JdtCompilerArguments build() {
        var commandLine = new ArrayList<String>();
        if (StringUtils.isNotBlank(javaVersion)) {
          commandLine.add("-source");
          commandLine.add(javaVersion);
          commandLine.add("-target");
          commandLine.add(javaVersion);
        }
        if (StringUtils.isNotBlank(encoding)) {
          commandLine.add("-encoding");
          commandLine.add(encoding);
        }
        if (StringUtils.isNotBlank(classPath)) {
          commandLine.add("-classpath");
          commandLine.add(classPath);
        }
        if (StringUtils.isNotBlank(outputDirectory)) {
          commandLine.add("-d");
          commandLine.add(outputDirectory);
        }
        if (StringUtils.isNotBlank(annotationProcessingSourceOutput) && new File(annotationProcessingSourceOutput).isAbsolute()) {
          commandLine.add("-s");
          commandLine.add(annotationProcessingSourceOutput);
        }
        if (jdtSettings != null) {
          commandLine.add("-properties");
          commandLine.add(jdtSettings.getAbsolutePath());
        }
        if (!warnings) {
          commandLine.add("-nowarn");
        }
        if (verbose) {
          commandLine.add("-verbose");
        }
        commandLine.addAll(options);
        commandLine.addAll(jdtOptions);
        commandLine.addAll(javaSourceFiles);
        return new JdtCompilerArguments(commandLine);
      }
    }
  }
}
