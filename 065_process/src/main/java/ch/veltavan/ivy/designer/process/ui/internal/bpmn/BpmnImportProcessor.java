/*
 * Turns BPMN2 files from the file system into process models saved in a workspace folder. The
 * target container is set first. Then importProcesses validates it once and builds one conversion
 * context that all files share. For each file it parses the XML, converts it, optionally deletes
 * an existing process of the same name, makes sure a matching data class exists, and saves the new
 * model. The process manager field is filled during that validation and is used by the later
 * helpers, so they only work after it. Any failure ends the batch with the nested unchecked
 * exception.
 */
package ch.veltavan.ivy.designer.process.ui.internal.bpmn;

import ch.veltavan.ivy.bpmn2.Bpmn2ProcessFileReader;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.Bpmn2ToBaseElementConverter;
import ch.veltavan.ivy.bpmn2.ivy.ProcessRootContainerConverter;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.log.Logger;

import java.io.File;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class BpmnImportProcessor
{
  private static final Logger LOGGER = Logger.getLogger(BpmnImportProcessor.class);
  /**
   * This is set by initConversion and is null before the first importProcesses call.
   */
  private IProjectProcessManager processManager;
  private IContainer targetContainer;

  /**
   * This fluent setter must be called before importProcesses.
   */
  public BpmnImportProcessor setTargetContainer(IContainer targetContainer)
  {
    this.targetContainer = targetContainer;
    return this;
  }

  public void importProcesses(List<File> files, boolean overwrite) throws BpmnImportException
  {
    var context = initConversion(targetContainer);
    for (File file : files)
    {
      try
      {
        IvyBpmnProcessModel bpmnModel = parseBpmnFile(file.toPath());
        var process = Bpmn2ToBaseElementConverter.convert(bpmnModel, context);
        // The name is the text before the first dot, so Order Flow.bpmn.xml gives Order Flow;
        // whitespace is removed only for the data class name.
        String processNameNoExt = StringUtils.substringBefore(file.getName(), ".");
        // This runs before the new model is created, so the old resource no longer holds the name.
        handleExisting(overwrite, processNameNoExt);
        createProcessDataClass(StringUtils.deleteWhitespace(processNameNoExt));
        IProcess rdm = toRdm(processNameNoExt, process);
        rdm.save();
      }
      catch (ResourceDataModelException | CoreException rdmex)
      {
        var message = MessageFormat.format("Failed to import ''{0}'' as componented based process.", file);
        throw new BpmnImportException(message, rdmex);
      }
    }
  }

  /**
   * It looks up the default namespace plus the name plus Data, and creates and saves that class
   * only when it is absent, so repeated imports reuse one class. Order Flow arrives here as
   * OrderFlow and gives OrderFlowData.
   */
  private QualifiedType createProcessDataClass(String processNameNoExt)
  {
    IProjectDataClassManager dataManager = IProjectDataClassManager.of(processManager.project());
    var dataClass = new QualifiedType(dataManager.getDefaultNamespace(), processNameNoExt + "Data");
    IDataClass rdm = dataManager.getDataClass(dataClass.fullQualifiedName());
    if (rdm == null)
    {
      rdm = dataManager.createDataClass(dataClass.fullQualifiedName());
      rdm.save();
    }
    return dataClass;
  }

  /**
   * It rejects containers outside an ivy project or outside the project's top-level processes
   * folder. A container at the project root has an empty relative path, so segment(0) is null and
   * it is rejected too.
   */
  private ProcessRootContainerConverter.ConversionContext initConversion(IContainer container) throws BpmnImportException
  {
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(container);
    if (ivyProject == null)
    {
      throw new BpmnImportException("The target container '"+container+"' is not within an ivy project");
    }
    if (!"processes".equals(container.getProjectRelativePath().segment(0)))
    {
      throw new BpmnImportException("The target container '"+container+"' is not within a 'processes' directory.");
    }

    try
    {
      this.processManager = IProjectProcessManager.of(ivyProject.project());
      // The context is created with this fixed data class name for every file in the batch.
      String dataClass = "bpmn.BpmnImportData";
      return ProcessRootContainerConverter.ConversionContext.createFor(ProcessNavigationUtil.getProjectProcessManager(container.getProject()), dataClass);
    }
    catch (ResourceDataModelException ex)
    {
      throw new BpmnImportException("Failed to get process manager of container "+container, ex);
    }
  }

  /**
   * Reader errors are logged and rethrown with the file name and the reader's message, so the page
   * can show them.
   */
  private static IvyBpmnProcessModel parseBpmnFile(Path bpmnFile) throws BpmnImportException
  {
    try
    {
      return Bpmn2ProcessFileReader.load(bpmnFile.toFile());
    }
    catch (Bpmn2ProcessFileReader.ModelReadException mrEx)
    {
      LOGGER.warn("BPMN File could not be read for import.", mrEx);
      throw new BpmnImportException("Error reading file '"+bpmnFile.getFileName().toString()+"'.\n\n"
              + "Reason: "+mrEx.getMessage(), mrEx);
    }
  }

  private IProcess toRdm(String fileNameNoExt, ch.veltavan.ivy.process.model.Process proc) throws ResourceDataModelException
  {
    return processManager.createNewDataModelFor(targetContainer, fileNameNoExt, proc);
  }

  /**
   * It does nothing unless overwrite is set; otherwise an existing process resource under that
   * name is deleted.
   */
  private void handleExisting(boolean overwrite, String processName) throws ResourceDataModelException, CoreException
  {
    if (!overwrite)
    {
      return;
    }

    // The lookup uses the given process name plus ".p.json", the same name the new model is
    // created under.
    IResource targetResource = targetContainer.findMember(processName+".p.json");
    boolean existing = processManager.isDataModelResource(targetResource);
    if (existing)
    {
      IProcess existingRdm = processManager.getDataModelFor(targetResource);
      // The delete is forced and runs without a progress monitor, so a resource out of sync with
      // the file system is removed as well.
      existingRdm.getResource().delete(true, null);
    }
  }

  /**
   * This exception is unchecked; the import page catches it to show all chained messages.
   */
  public static class BpmnImportException extends RuntimeException
  {
    public BpmnImportException(String message, Throwable cause)
    {
      super(message, cause);
    }

    public BpmnImportException(String message)
    {
      super(message);
    }
  }
}
