/*
 * Migrates a project to Primefaces 13 by rewriting its data classes, Java sources, JSF pages and
 * other files with fixed rule sets. The three static rule sets are built once and handed to the
 * matching file converters. `convert` first runs the health checks, which only log warnings and
 * never stop the run. It then applies the converters in a fixed order: data classes, Java files,
 * JSF files, other files. Any exception from these steps is logged and rethrown unchecked, so the
 * caller sees the failure.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion.primefaces;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.configuration.jsf.conversion.Attribute;
import ch.veltavan.ivy.dialog.configuration.jsf.conversion.JsfFiles;
import ch.veltavan.ivy.dialog.configuration.jsf.conversion.JsfRefactorings;
import ch.veltavan.ivy.dialog.configuration.jsf.conversion.Tag;
import ch.veltavan.ivy.dialog.configuration.jsf.conversion.TagLibrary;
import ch.veltavan.ivy.java.conversion.JavaFiles;
import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.file.OtherFileRefactorings;
import ch.veltavan.ivy.project.conversion.file.OtherFiles;
import ch.veltavan.ivy.scripting.dataclass.conversion.DataClassFiles;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

@SuppressWarnings("restriction")
public class Primefaces13 implements ProjectConversion
{
  /**
   * Rules applied to JSF pages. They rename the Primefaces repeat tag to the Facelets one and pass
   * several style attribute values through the PrimeFlex converters. The stylesheet name and the
   * text editor height get their own converters.
   */
  public static final JsfRefactorings JSF_REFACTORINGS = JsfRefactorings.builder()
          .rename(Tag.tag(TagLibrary.PRIMEFACES, "repeat"), Tag.tag(TagLibrary.FACELETS, "repeat"))
          .convertValue("class", PrimeFlex2to3Converter.CSS_CLASSES)
          .convertValue("styleClass", PrimeFlex2to3Converter.CSS_CLASSES)
          .convertValue("columnClasses", PrimeFlex2to3Converter.CSS_CLASSES)
          .convertValue("contentStyleClass", PrimeFlex2to3Converter.CSS_CLASSES)
          .convertValue(Attribute.attribute(Tag.tag(TagLibrary.JSTL, "set"), "value"), PrimeFlex2to3Converter.CSS_CLASSES)
          .convertValue(Attribute.attribute(Tag.tag(TagLibrary.HTML, "outputStylesheet"), "name"), PrimeFlex2to3Converter.STYLESHEET)
          .convertValue(Attribute.attribute(Tag.tag(TagLibrary.PRIMEFACES, "textEditor"), "height"), NumberToPixelConverter.INSTANCE)
          
          // panel grids without an explicit layout keep the tabular layout
          .missingAttribute(Attribute.attribute(Tag.tag(TagLibrary.PRIMEFACES, "panelGrid"), "layout"), "tabular")
          .missingAttribute(Attribute.attribute(Tag.tag(TagLibrary.PRIMEFACES, "panelGrid"), "columns"), "0")
          .toJsfRefactorings();

  /**
   * Rules shared by data classes and Java files. Two entries cover the first argument of
   * `contentLength`: a primitive int argument is cast to long, and a `java.lang.Integer` argument
   * is converted to long.
   */
  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
    .convertMethodArgument("org.primefaces.model.DefaultStreamedContent.Builder", "contentLength", 0, "int", JavaRefactorings.CAST_TO_LONG)
    .convertMethodArgument("org.primefaces.model.DefaultStreamedContent.Builder", "contentLength", 0, "java.lang.Integer", JavaRefactorings.CONVERT_INTEGER_TO_LONG)
    .toJavaRefactorings();
  
  /**
   * Applies the PrimeFlex class replacements by search and replace, only to files with the "css"
   * extension.
   */
  public static final OtherFileRefactorings OTHER_FILE_REFACTORINGS = OtherFileRefactorings.builder()
          .searchAndReplaceIn("css", PrimeFlex2to3Converter.CSS_CLASSES_IN_STYLESHEET)
          .toOtherFileRefactorings();

  @Override
  public String name()
  {
    return "Primefaces 13";
  }

  @Override
  public int version()
  {
    // The underscores only group digits, so the value is 114005.
    return 11_40_05;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    try
    {
      var pmv = IProcessModelVersion.of(context.project());
      // Both checks only warn, so the conversion still runs on a project with problems.
      checkProjectHasNoBuildPathProblems(context, pmv);
      checkRequiredProjectsHasNoErrors(context, pmv);
      convertDataClasses(context);
      convertJavaFiles(context);
      convertJsfFiles(context);
      convertOtherFiles(context);
    }
    catch (Exception ex)
    {
      // Logged here so the cause is recorded even if the caller handles the wrapped exception
      // silently.
      context.log().error("Conversion to Primefaces 13 failed.", ex);
      throw new RuntimeException(ex);
    }
  }

  private void checkProjectHasNoBuildPathProblems(ProjectConversionContext context, IProcessModelVersion pmv) throws CoreException
  {
    var missingLibs = checkMissingRequiredLibraries(context, pmv);
    // When required libraries are missing, the generic build path check is skipped. This means
    // only one warning is logged for that case.
    if(missingLibs)
    {
      return;
    }
    checkOtherBuildPathProblems(context);
  }

  /**
   * Returns true only when the project has a library that is not resolved, after logging a
   * warning. For a null library it returns false. The warning lists the ids of the unresolved
   * required specifications, joined by ", ", for example "a, b".
   */
  private boolean checkMissingRequiredLibraries(ProjectConversionContext context, IProcessModelVersion pmv)
  {
    ILibrary lib = pmv.getLibrary();
    if (lib != null && !lib.isResolved())
    {
      var missingLibs = lib.getRequiredLibrarySpecifications().stream()
              .filter(Predicate.not(ILibrarySpecification::isResolved))
              .map(ILibrarySpecification::getId)
              .collect(Collectors.joining(", "));
      context.log().warn("Project is missing the following required projects '"+missingLibs+"'. Conversion may not be successful. Fix missing required projects first.");
      return true;
    }
    return false;
  }

  private void checkOtherBuildPathProblems(ProjectConversionContext context) throws CoreException
  {
    IProject eclipseProject = EclipseProjectMapper.from(context.project());
    // Takes the highest severity of JDT build path markers, including subtypes, across all
    // resources of the project.
    var buildPathSeverity = eclipseProject.findMaxProblemSeverity("org.eclipse.jdt.core.buildpath_problem", true, IResource.DEPTH_INFINITE);
    // Only error severity triggers the warning; warnings and infos pass silently.
    if(buildPathSeverity >= IMarker.SEVERITY_ERROR)
    {
      context.log().warn("Project has Java build path errors. Conversion may not be successful. Fix build patch errors first.");
    }
  }

  /**
   * Logs one warning for each required process model version whose Eclipse project has Java errors
   * or build path errors. The loop continues after each warning.
   */
  private void checkRequiredProjectsHasNoErrors(ProjectConversionContext context, IProcessModelVersion pmv) throws CoreException
  {
    for (IProcessModelVersion depPmv : pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED))
    {
      // The internal interface is needed to reach the Eclipse project behind the process model
      // version.
      var project = ((IProcessModelVersionInternal)depPmv).getEclipseProject();
      var problemSeverity = project.findMaxProblemSeverity("org.eclipse.jdt.core.problem", true, IResource.DEPTH_INFINITE);
      // Build path markers are read from the underlying resource project, while the other Java
      // problems are read from `project` itself.
      var buildPathSeverity = project.getProject().findMaxProblemSeverity("org.eclipse.jdt.core.buildpath_problem", true, IResource.DEPTH_INFINITE);
      if(problemSeverity >= IMarker.SEVERITY_ERROR || buildPathSeverity >= IMarker.SEVERITY_ERROR)
      {
        context.log().warn("Required project " +project.getName()+ " has Java errors. Conversion may not be successful. Convert and fix required projects first.");
      }
    }
  }

  private void convertDataClasses(ProjectConversionContext context) throws Exception
  {
    new DataClassFiles(context, JAVA_REFACTORINGS).convert();	  
  }

  private void convertJavaFiles(ProjectConversionContext context) throws Exception
  {
    new JavaFiles(context, JAVA_REFACTORINGS).convert();
  }

  private void convertJsfFiles(ProjectConversionContext context) throws Exception
  { 
    new JsfFiles(context, JSF_REFACTORINGS).convert();
  }

  private void convertOtherFiles(ProjectConversionContext context) throws Exception
  {
      // Unlike the other converters, this one gets the project's file system root and the log
      // rather than the whole context.
      new OtherFiles(context.project().fs().root(), context.log(), OTHER_FILE_REFACTORINGS).convert();
  }
}
