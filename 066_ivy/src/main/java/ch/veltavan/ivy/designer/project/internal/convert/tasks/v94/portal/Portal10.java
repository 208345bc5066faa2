/*
 * Migrates an Ivy project from Portal 9 to Portal 10 in five steps that run one after another. It
 * first rewrites the Portal dependency in the project's library configuration. It then applies the
 * same type renames to data classes, Java files and process files, and finally renames component
 * tags in JSF files. The three refactoring sets are static and shared by every conversion, and the
 * process set is built on the Java renames, so processes get the same old-to-new type mapping as
 * Java code.
 */
package ch.veltavan.ivy.designer.project.internal.convert.tasks.v94.portal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.internal.convert.dataclass.DataClasses;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaFiles;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.designer.project.internal.convert.jsf.JsfFiles;
import ch.veltavan.ivy.designer.project.internal.convert.jsf.JsfRefactorings;
import ch.veltavan.ivy.designer.project.internal.convert.jsf.Tag;
import ch.veltavan.ivy.designer.project.internal.convert.jsf.TagLibrary;
import ch.veltavan.ivy.designer.project.internal.convert.process.ProcessFiles;
import ch.veltavan.ivy.designer.project.internal.convert.process.ProcessRefactorings;
import ch.veltavan.ivy.designer.project.restricted.convert.AbstractIvyProjectConverterTask;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Convert from Axon Ivy Portal 9 to Portal 10 version.
 *  - upgrade portal dependency version in pom.xml
 *  - class migration in dataclasses, JavaCode and JSF files
 */
public class Portal10 extends AbstractIvyProjectConverterTask
{
  
  /**
   * Each entry maps an old fully qualified type to its new name. Every class listed keeps its
   * simple name and only its package changes, for example ch.ivy.addon.portalkit.dto.UserDTO
   * becomes com.axonivy.portal.components.dto.UserDTO. Data classes and Java files use this set
   * directly.
   */
  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
          .renameType("ch.ivy.addon.portalkit.dto.RoleDTO", "com.axonivy.portal.components.dto.RoleDTO")
          .renameType("ch.ivy.addon.portalkit.dto.SecurityMemberDTO", "com.axonivy.portal.components.dto.SecurityMemberDTO")
          .renameType("ch.ivy.addon.portalkit.dto.UserDTO", "com.axonivy.portal.components.dto.UserDTO")
          .renameType("ch.ivy.addon.portalkit.ivydata.bo.IvyDocument", "com.axonivy.portal.components.ivydata.bo.IvyDocument")
          .renameType("ch.ivy.addon.portalkit.document.IvyDocumentTransformer", "com.axonivy.portal.components.document.IvyDocumentTransformer")
          .renameType("ch.ivy.addon.portalkit.enums.DocumentType", "com.axonivy.portal.components.enums.DocumentType")
          .renameType("ch.ivy.addon.portalkit.enums.BasicDocumentType", "com.axonivy.portal.components.enums.BasicDocumentType")
          .renameType("ch.ivy.addon.portalkit.enums.UploadDocumentCheckStatus", "com.axonivy.portal.components.enums.UploadDocumentCheckStatus")
          .toJavaRefactorings();
  
  /**
   * Must stay declared below JAVA_REFACTORINGS. Static fields initialize in textual order, so
   * moving this line above would pass null. The second argument is an empty map.
   */
  public static final ProcessRefactorings PROCESS_REFACTORINGS = new ProcessRefactorings(JAVA_REFACTORINGS, Map.of());
  
  /**
   * Each rename picks a tag in the IVY_COMPONENTS library by its old component class name and
   * gives it the new one. Unlike the Java renames, the package path also shortens here, for
   * example ch.ivy.addon.portalkit.component.document.DocumentTable becomes
   * com.axonivy.portal.components.DocumentTable.
   */
  public static final JsfRefactorings JSF_REFACTORINGS = JsfRefactorings.builder()
      .rename(Tag.tag(TagLibrary.IVY_COMPONENTS, "ch.ivy.addon.portalkit.component.UserSelection"), "com.axonivy.portal.components.UserSelection")
      .rename(Tag.tag(TagLibrary.IVY_COMPONENTS, "ch.ivy.addon.portalkit.component.RoleSelection"), "com.axonivy.portal.components.RoleSelection")
      .rename(Tag.tag(TagLibrary.IVY_COMPONENTS, "ch.ivy.addon.portalkit.component.document.DocumentTable"), "com.axonivy.portal.components.DocumentTable")
      .rename(Tag.tag(TagLibrary.IVY_COMPONENTS, "ch.ivy.addon.portal.component.ProcessHistory"), "com.axonivy.portal.components.ProcessHistory")
      .rename(Tag.tag(TagLibrary.IVY_COMPONENTS, "ch.ivy.addon.portalkit.singleapp.process.ProcessChain"), "com.axonivy.portal.components.ProcessChain")
      .toJsfRefactorings();

  public Portal10()
  {
    super("Portal 10", true);
  }
  
  @Override
  protected void doConvertProject(IIvyProjectConverterLog log, IProgressMonitor monitor, IIvyProjectConverter converter) throws Exception
  {
    // Five units of work, one per conversion step below; each step gets a child monitor worth one
    // unit.
    SubMonitor progress = MonitorUtil.begin(monitor, getDescription(), 5);
    try
    {
      log.task("Convert to Portal 10");
      // Runs first. The steps are not guarded one by one, so an exception here propagates before
      // any data class, Java, process or JSF file is touched.
      new PortalDependency(log, converter.getProject()).convert(progress.newChild(1));
      convertDataClasses(log, converter, progress.newChild(1));
      convertJavaFiles(log, converter, progress.newChild(1));
      convertProcesses(log, converter, progress.newChild(1));
      convertJsfFiles(log, converter, progress.newChild(1));
    }
    finally
    {
      // Runs even when a step throws, so the caller's monitor is always marked complete.
      progress.done();
    }
  }

  private void convertDataClasses(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    new DataClasses(log, converter, JAVA_REFACTORINGS).convert(monitor);
  }

  private void convertJavaFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    new JavaFiles(log, converter, JAVA_REFACTORINGS).convert(monitor);
  }

  private void convertProcesses(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  {
    new ProcessFiles(log, converter, PROCESS_REFACTORINGS).convert(monitor);
  }

  private void convertJsfFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter, SubMonitor monitor) throws Exception
  { 
    new JsfFiles(log, converter, JSF_REFACTORINGS).convert(monitor);
  }
}
