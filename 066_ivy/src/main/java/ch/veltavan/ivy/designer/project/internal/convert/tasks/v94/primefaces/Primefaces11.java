/*
 * Converts an ivy project to Primefaces 11 by running a fixed chain of checks and rewrites over
 * its data classes, Java sources, processes and JSF pages. Three rule sets are built once as
 * static constants: Java refactorings for type and method renames, constructor-to-builder
 * mappings, generic parameters and a base class change; process refactorings made from the Java
 * set plus a map that turns Java argument mappings into IvyScript text; and JSF refactorings for
 * tag, attribute and EL function renames. doConvertProject first logs warnings for build path and
 * required-project errors, which do not stop the run. It then hands the rule sets to DataClasses,
 * JavaFiles, ProcessFiles and JsfFiles in that order, spreading six progress units over the steps.
 */
package ch.veltavan.ivy.designer.project.internal.convert.tasks.v94.primefaces;

import static ch.veltavan.ivy.designer.project.internal.convert.jsf.Attribute.attribute;
import static ch.veltavan.ivy.designer.project.internal.convert.jsf.Tag.tag;
import static ch.veltavan.ivy.designer.project.internal.convert.jsf.TagLibrary.PRIMEFACES;
import static java.util.Map.entry;
import static java.util.function.Predicate.not;
import static java.util.stream.Collectors.joining;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.designer.project.internal.convert.dataclass.DataClasses;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaFiles;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.ArgumentMapping;
import ch.veltavan.ivy.designer.project.internal.convert.jsf.JsfFiles;
import ch.veltavan.ivy.designer.project.internal.convert.jsf.JsfRefactorings;
import ch.veltavan.ivy.designer.project.internal.convert.process.ProcessFiles;
import ch.veltavan.ivy.designer.project.internal.convert.process.ProcessRefactorings;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;
import ch.veltavan.ivy.project.IIvyProject;

import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.LambdaExpression;

/**
 * All rule sets are static and shared, so an instance carries no state beyond what the base class
 * keeps.
 */
public class Primefaces11 extends AbstractIvyProjectConverterTask
{
  /** wraps the byte array argument into a lambda supplying a new ByteArrayInputStream */
  static final ArgumentMapping BYTE_ARRAY_STREAM_PROVIDER = (method, argument) -> {
    // Builds the replacement argument for a builder call: for new ByteArrayContent(data,
    // "application/pdf") the stream call receives () -> new java.io.ByteArrayInputStream(data).
    AST ast = method.getAST();
    LambdaExpression lambda = ast.newLambdaExpression();
    ClassInstanceCreation constr = ast.newClassInstanceCreation();
    // Written fully qualified so the generated expression does not depend on an import in the
    // converted file.
    constr.setType(ast.newSimpleType(ast.newName("java.io.ByteArrayInputStream")));
    // The original byte array expression becomes the single constructor argument inside the lambda
    // body.
    constr.arguments().add(argument);
    lambda.setBody(constr);
    lambda.setParentheses(false);
    // The lambda is appended as the argument of the builder method call being generated, not
    // returned.
    method.arguments().add(lambda);
  };
  
  /**
   * Shared by the data class and Java file steps and reused to build PROCESS_REFACTORINGS, so a
   * rule added here also reaches IvyScript in processes. BYTE_ARRAY_STREAM_PROVIDER must stay
   * declared above this field, or the builder would capture null during static initialisation. The
   * UploadedFile method renames are registered under both the old and the new type name, so calls
   * match whichever name the code uses.
   */
  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
      .renameType("org.primefaces.model.UploadedFile", "org.primefaces.model.file.UploadedFile")

      .renameType("org.primefaces.model.menu.DynamicMenuModel", "org.primefaces.model.menu.BaseMenuModel")
      
      .renameType("org.primefaces.json.JSONArray", "org.primefaces.shaded.json.JSONArray")
      .renameType("org.primefaces.json.JSONObject", "org.primefaces.shaded.json.JSONObject")
      .renameType("org.primefaces.json.JSONException", "org.primefaces.shaded.json.JSONException")
      .renameType("org.primefaces.json.JSONPointer", "org.primefaces.shaded.json.JSONPointer")
      .renameType("org.primefaces.json.JSONPointerException", "org.primefaces.shaded.json.JSONPointerException")
      .renameType("org.primefaces.json.JSONPropertyIgnore", "org.primefaces.shaded.json.JSONPropertyIgnore")
      .renameType("org.primefaces.json.JSONPropertyName", "org.primefaces.shaded.json.JSONPropertyName")
      .renameType("org.primefaces.json.JSONString", "org.primefaces.shaded.json.JSONString")
      .renameType("org.primefaces.json.JSONTokener", "org.primefaces.shaded.json.JSONTokener")
      .renameType("org.primefaces.json.JSONWriter", "org.primefaces.shaded.json.JSONWriter")
      
      //1. UploadedFile
      .renameMethod("org.primefaces.model.UploadedFile", "getInputstream", "getInputStream")
      .renameMethod("org.primefaces.model.file.UploadedFile", "getInputstream", "getInputStream")

      .renameMethod("org.primefaces.model.UploadedFile", "getContents", "getContent")
      .renameMethod("org.primefaces.model.file.UploadedFile", "getContents", "getContent")
      
      //2. DefaultStreamedContent constructors => builder
      .constructorsToBuilders("org.primefaces.model.DefaultStreamedContent", mapper -> {
        // Only the stream argument goes through a mapping (ArgumentMapping.PROVIDER); the other
        // builder methods are declared without one.
        var stream = mapper.builderMethod("stream", ArgumentMapping.PROVIDER);
        var contentType = mapper.builderMethod("contentType");
        var name = mapper.builderMethod("name");
        var contentEncoding = mapper.builderMethod("contentEncoding");
        var contentLength = mapper.builderMethod("contentLength");

        // A no-argument constructor maps to a builder with no setter calls.
        mapper.constructor().to();
        // Constructor parameters map by position onto the listed builder methods, e.g. new
        // DefaultStreamedContent(in, "text/plain") matches (InputStream, String) and becomes
        // stream(in) then contentType("text/plain").
        mapper.constructor(InputStream.class)
          .to(stream);

        mapper.constructor(InputStream.class, String.class)
          .to(stream, contentType);

        mapper.constructor(InputStream.class, String.class, String.class)
          .to(stream, contentType, name);

        mapper.constructor(InputStream.class, String.class, String.class, String.class)
            .to(stream, contentType, name, contentEncoding);

        // This signature and the one above differ only in the last parameter type, which decides
        // whether the fourth argument goes to contentEncoding (String) or contentLength (Integer).
        mapper.constructor(InputStream.class, String.class, String.class, Integer.class)
            .to(stream, contentType, name, contentLength);

        mapper.constructor(InputStream.class, String.class, String.class, String.class, Integer.class)
            .to(stream, contentType, name, contentEncoding, contentLength);
      })
      .renameType("org.primefaces.model.ByteArrayContent", "org.primefaces.model.DefaultStreamedContent")
      
      //3. ByteArrayContent => StreamedContent
      .constructorsToBuilders("org.primefaces.model.ByteArrayContent", "org.primefaces.model.DefaultStreamedContent", mapper -> {
        // Same builder layout as for DefaultStreamedContent, but the byte array is wrapped by
        // BYTE_ARRAY_STREAM_PROVIDER, and the builder type is named explicitly because it differs
        // from the source class.
        var stream = mapper.builderMethod("stream", BYTE_ARRAY_STREAM_PROVIDER);
        var contentType = mapper.builderMethod("contentType");
        var name = mapper.builderMethod("name");
        var contentEncoding = mapper.builderMethod("contentEncoding");
        var contentLength = mapper.builderMethod("contentLength");

        mapper.constructor().to();
        mapper.constructor(byte[].class)
          .to(stream);

        mapper.constructor(byte[].class, String.class)
          .to(stream, contentType);

        mapper.constructor(byte[].class, String.class, String.class)
          .to(stream, contentType, name);

        mapper.constructor(byte[].class, String.class, String.class, String.class)
            .to(stream, contentType, name, contentEncoding);

        mapper.constructor(byte[].class, String.class, String.class, Integer.class)
            .to(stream, contentType, name, contentLength);

        mapper.constructor(byte[].class, String.class, String.class, String.class, Integer.class)
            .to(stream, contentType, name, contentEncoding, contentLength);
      })
      
      //4. DefaultMenuItem constructors => builder
      .constructorsToBuilders("org.primefaces.model.menu.DefaultMenuItem", mapper -> {
        // DefaultMenuItem constructors become builder calls, e.g. new DefaultMenuItem(label, "pi
        // pi-home") matches (Object, String) and becomes value(label) then icon("pi pi-home").
        var value = mapper.builderMethod("value");
        var icon = mapper.builderMethod("icon");
        var url = mapper.builderMethod("url");

        mapper.constructor().to();
        mapper.constructor(Object.class).to(value);

        mapper.constructor(Object.class, String.class)
          .to(value, icon);

        mapper.constructor(Object.class, String.class, String.class)
          .to(value, icon, url);
      })
      
      //require generics
      .addGenericParam("org.primefaces.model.TreeNode", "Object")
      .addGenericParam("org.primefaces.model.DefaultTreeNode", "Object")
      .addGenericParam("org.primefaces.model.CheckboxTreeNode", "Object")
      .addGenericParam("org.primefaces.model.TreeNodeList", "Object")
      .addGenericParam("org.primefaces.model.TreeNodeChildren", "Object")
      .addGenericParam("org.primefaces.model.CheckboxTreeNodeChildren", "Object")
      
      .changeBaseClass("org.primefaces.model.LazyDataModel", "ch.veltavan.ivy.jsf.primefaces.legazy.LazyDataModel7")
      
      // renamed chart methods
      .renameMethod("org.primefaces.model.charts.axes.radial.RadialScales", "getAngelLines", "getAngleLines")
      .renameMethod("org.primefaces.model.charts.axes.radial.RadialScales", "setAngelLines", "setAngleLines")
      .renameMethod("org.primefaces.model.charts.line.LineChartDataSet", "getSteppedLine", "getStepped")
      .renameMethod("org.primefaces.model.charts.line.LineChartDataSet", "setSteppedLine", "setStepped")
      .renameMethod("org.primefaces.model.charts.line.LineChartDataSet", "getLineTension", "getTension")
      .renameMethod("org.primefaces.model.charts.line.LineChartDataSet", "setLineTension", "setTension")
      .renameMethod("org.primefaces.model.charts.radar.RadarChartDataSet", "getLineTension", "getTension")
      .renameMethod("org.primefaces.model.charts.radar.RadarChartDataSet", "setLineTension", "setTension")
      .renameMethod("org.primefaces.model.charts.optionconfig.elements.ElementsLine", "getLineTension", "getTension")
      .renameMethod("org.primefaces.model.charts.optionconfig.elements.ElementsLine", "setLineTension", "setTension")
      .toJavaRefactorings();
  
  /**
   * IvyScript text for the stream argument: the given arg is appended to "$arg", so an arg of 1
   * yields new ch.veltavan.ivy.jsf.primefaces.legazy.DummySupplier($arg1).
   */
  private static final ProcessRefactorings.IvyScriptArgumentMapping PROVIDER = 
          arg -> "new ch.veltavan.ivy.jsf.primefaces.legazy.DummySupplier($arg"+ arg + ")";

  /**
   * Like PROVIDER, but first wraps the referenced byte array in a java.io.ByteArrayInputStream,
   * matching what BYTE_ARRAY_STREAM_PROVIDER does in Java source.
   */
  private static final ProcessRefactorings.IvyScriptArgumentMapping IVY_SCRIPT_BYTE_ARRAY_STREAM_PROVIDER = 
          arg -> "new ch.veltavan.ivy.jsf.primefaces.legazy.DummySupplier(new java.io.ByteArrayInputStream($arg"+ arg + "))";

  /**
   * Keys are the same mapping instances used in JAVA_REFACTORINGS; lambdas compare by identity, so
   * a lookup finds the IvyScript form only for those exact objects. Map.ofEntries rejects
   * duplicate keys and returns an unmodifiable map.
   */
  private static final Map<ArgumentMapping, ProcessRefactorings.IvyScriptArgumentMapping> ARGUMENT_MAPPINGS = Map.ofEntries(
          entry(ArgumentMapping.PROVIDER, PROVIDER),
          entry(BYTE_ARRAY_STREAM_PROVIDER, Primefaces11.IVY_SCRIPT_BYTE_ARRAY_STREAM_PROVIDER));
  
  /**
   * Must come after ARGUMENT_MAPPINGS and JAVA_REFACTORINGS in the file, since static fields
   * initialise in textual order and an earlier position would pass null.
   */
  public static final ProcessRefactorings PROCESS_REFACTORINGS = new ProcessRefactorings(JAVA_REFACTORINGS, ARGUMENT_MAPPINGS);
  
  /**
   * The two renameElFunction calls differ only in their fourth string: the component rewrite gets
   * ".clientId", while widgetVar gets nothing. missingAttribute registers "false" for the lazy
   * attribute of dataTable tags.
   */
  public static final JsfRefactorings JSF_REFACTORINGS = JsfRefactorings.builder()
      .rename(attribute(tag(PRIMEFACES, "fileUpload"), "fileUploadListener"), "listener")
      .renameElFunction("component", "resolveFirstComponentWithId", ", view", ".clientId", "Replace facelet function p:component with p:resolveFirstComponentWithId")
      .renameElFunction("widgetVar", "resolveWidgetVar", ", view", "", "Replace facelet function p:widgetVar with p:resolveWidgetVar")

      .rename(tag(PRIMEFACES, "calendar"), "datePicker")
      .rename(tag(PRIMEFACES, "notificationBar"), "sidebar")
      .rename(tag(PRIMEFACES, "separator"), "divider")
      .rename(tag(PRIMEFACES, "editor"), "textEditor")
      
      .rename(attribute(tag(PRIMEFACES, "treeTable"), "filteredNode"), "filteredValue")
            
      .rename(attribute(tag(PRIMEFACES, "column"), "priority"), "responsivePriority")

      .rename(attribute(tag(PRIMEFACES, "dashboard"), "disabled"), "reordering")
      
      .rename(attribute(tag(PRIMEFACES, "fileUpload"), "performVirusScan"), "virusScan")

      .rename(attribute(tag(PRIMEFACES, "autoComplete"), "moreText"), "moreTextSelect")
      
      .missingAttribute(attribute(tag(PRIMEFACES, "dataTable"), "lazy"), "false")
      .toJsfRefactorings();
  
  public Primefaces11()
  {
    super("Primefaces 11", true);
  }

  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor, IIvyProjectConverter converter) throws Exception
  {
    // Six units in total: each of the first five steps takes one child unit, and the JSF step
    // receives the parent monitor itself, so it consumes whatever work remains.
    SubMonitor progress = MonitorUtil.begin(monitor, getDescription(), 6);
    try
    {
      log.task("Convert to Primefaces 11");
      // The two checks only log warnings; the conversion steps run even if problems are found.
      checkProjectHasNoBuildPathProblems(log, converter, progress.newChild(1));
      checkRequiredProjectsHasNoErrors(log, converter, progress.newChild(1));
      convertDataClasses(log, converter, progress.newChild(1));
      convertJavaFiles(log, converter, progress.newChild(1));
      convertProcesses(log, converter, progress.newChild(1));
      convertJsfFiles(log, converter, progress);
    }
    finally
    {
      // Called in finally so the monitor is completed even when a step throws.
      progress.done();
    }
  }
  
  private void checkProjectHasNoBuildPathProblems(IIvyProjectConverterLog log,
          IIvyProjectConverter converter, IProgressMonitor monitor) throws CoreException
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Check project has no build path errors", 1);
    try
    {
      // When required libraries are missing, the build path marker check is skipped, so this step
      // logs at most one warning.
      var missingLibs = checkMissingRequiredLibraries(log, converter);
      if (missingLibs)
      { 
        return;
      }
      checkOtherBuildPathProblems(log, converter);
    }
    finally
    {
      progress.done();
    }

  }

  private boolean checkMissingRequiredLibraries(IIvyProjectConverterLog log,
          IIvyProjectConverter converter)
  {
    // A null library means there is nothing to check, and the method reports no missing libraries.
    ILibrary lib = converter.getProject().getProcessModelVersion().getLibrary();
    if (lib != null && !lib.isResolved())
    { 
      // Collects the IDs of the unresolved specifications as one comma-separated string, e.g. "a,
      // b".
      String missingLibs = lib.getRequiredLibrarySpecifications().stream()
              .filter(not(ILibrarySpecification::isResolved))
              .map(ILibrarySpecification::getId)
              .collect(joining(", "));
      log.warn("Project is missing the following required projects '"+missingLibs+"'. Conversion may not be successful. Fix missing required projects first.");
      return true;
    }
    return false;
  }

  private void checkOtherBuildPathProblems(IIvyProjectConverterLog log, IIvyProjectConverter converter) throws CoreException
  {
    // Checks the build path marker type and its subtypes across the whole resource tree of the
    // project.
    int buildPathSeverity = converter.getProject().getProject().findMaxProblemSeverity(IJavaModelMarker.BUILDPATH_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
    // Only error severity triggers the warning; build path warnings and infos are ignored.
    if (buildPathSeverity >= IMarker.SEVERITY_ERROR)
    {
      log.warn("Project has Java build path errors. Conversion may not be successful. Fix build patch errors first.");
    }    
  }

  private void checkRequiredProjectsHasNoErrors(IIvyProjectConverterLog log,
          IIvyProjectConverter converter, IProgressMonitor monitor) throws CoreException
  {
    SubMonitor progress = MonitorUtil.begin(monitor, "Check required projects have no errors", 1);
    try
    {
      // Every required project is checked even after one fails, so each failing project gets its
      // own warning; an empty list logs nothing.
      for (IIvyProject project : converter.getProject().getAllRequiredProjects())
      {
        int problemSeverity = project.getProject().findMaxProblemSeverity(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
        int buildPathSeverity = project.getProject().findMaxProblemSeverity(IJavaModelMarker.BUILDPATH_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
        // A project is reported if either its Java problem markers or its build path markers reach
        // error severity.
        if (problemSeverity >= IMarker.SEVERITY_ERROR || buildPathSeverity >= IMarker.SEVERITY_ERROR)
        {
          log.warn("Required project " + project.getName() + " has Java errors. Conversion may not be successful. Convert and fix required projects first.");
        }
      }
    }
    finally
    {
      progress.done();
    }
  }
  
  private void convertDataClasses(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    // Data classes are converted before Java files, and both use the same JAVA_REFACTORINGS rules.
    new DataClasses(log, converter, JAVA_REFACTORINGS).convert(monitor);
  }  

  private void convertJavaFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    new JavaFiles(log, converter, JAVA_REFACTORINGS).convert(monitor);
  }

  private void convertProcesses(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    // Processes use PROCESS_REFACTORINGS, so IvyScript gets the Java rules with arguments
    // rewritten through ARGUMENT_MAPPINGS.
    new ProcessFiles(log, converter, PROCESS_REFACTORINGS).convert(monitor);
  }

  private void convertJsfFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    // Runs last, on the remaining progress of the parent monitor.
    new JsfFiles(log, converter, JSF_REFACTORINGS).convert(monitor);
  }

}
