/*
 * Builds the copy of one process file into a chosen project and namespace as an LTK copy
 * refactoring. The constructor hands the source name, namespace and path to the base processor.
 * The default destination namespace is derived from the selected resource, and checkDestination
 * validates the names, the project and any clash. createChange assembles a composite change that
 * creates the target folder if it is missing, copies the file, clears a read-only flag and
 * rewrites the copy's content. For web service processes, the copy's web service type name is
 * prefixed until it is unique in the destination project.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.process.ui.restricted.refactor.ProcessUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmCopyRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.SetReadOnlyFlagChange;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.GuidUtil;
import ch.veltavan.util.IvyRuntimeException;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.corext.refactoring.changes.CopyResourceChange;
import org.eclipse.jdt.internal.corext.refactoring.reorg.INewNameQuery;
import org.eclipse.jdt.internal.ui.refactoring.reorg.NewNameQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class ProcessCopyRefactoringProcessor extends AbstractRdmCopyRefactoringProcessor<IProcess, IFile>
{
  public ProcessCopyRefactoringProcessor(IProcess sourceProcess, IResource targetDestinationHint)
  {
    super(sourceProcess, 
            sourceProcess.getName(), 
            sourceProcess.getNamespace(), 
            sourceProcess.getPath(), 
            targetDestinationHint);
  }

  @Override
  protected String getDefaultDestinationNamespace(IProcess srcProcess, IResource targetSelection)
  {
    String srcNamespace = srcProcess.getNamespace();
    IPath targetPath = targetSelection.getProjectRelativePath();
    if (targetPath.segmentCount() >= 1 && "processes".equals(targetSelection.getProjectRelativePath().segment(0)))
    {
      if (targetSelection.getType() == IResource.FILE)
      {
        try
        {
          IProcess process = IProcessManager.instance().getDataModelFor(targetSelection);
          if (process != null)
          {
            return process.getNamespace();
          }
        }
        catch (ResourceDataModelException ex)
        {
          // A failure to load the selected process's model is rethrown unchecked rather than
          // falling back to the source namespace.
          throw new IvyRuntimeException(ex);
        }
      }
      if (targetSelection.getType() == IResource.FOLDER 
              && targetSelection.getProjectRelativePath().segmentCount() >= 2)
      {
        return targetSelection.getProjectRelativePath().removeFirstSegments(1).toString();
      }
    }
    return srcNamespace;
  }

  @Override
  protected String getDestinationFullyQualifiedName()
  {
    // For example, namespace "a/b" and name "Main" give "a/b/Main", which is used in the clash
    // message.
    return getDestinationNamespace() + "/" + getDestinationName();
  }

  @Override
  protected RefactoringStatus checkDestination()
  {
    // All errors are merged into one status. The name and namespace checks run even when the
    // project is unusable.
    RefactoringStatus status = super.checkDestination();
    FormatCheckMessage validationMessage = CommonFormats.PROCESS_NAMESPACE.getValidationMessage(getDestinationNamespace());
    if (validationMessage.isError())
    {
      status.merge(RefactoringStatus.createErrorStatus("Process namespace is invalid. " + validationMessage));
    }
    validationMessage = CommonFormats.PROCESS_NAME.getValidationMessage(getDestinationName());
    if (validationMessage.isError())
    {
      status.merge(RefactoringStatus.createErrorStatus("Process name is invalid. " + validationMessage));
    }
    IProject project = getDestinationEclipseProject();
    if (project.isAccessible())
    {
      if (!IvyProjectUtil.isValidIvyProject(project))
      {
        status.merge(RefactoringStatus.createErrorStatus("Destination project is not a valid ivy project"));
        // Returns early, so no existence check is made in a project that is not an ivy project.
        return status;
      }
      // getDestinationResource resolves to processes/<namespace>/<name>.p.json, so copying "Main"
      // into namespace "a/b" clashes with an existing processes/a/b/Main.p.json.
      if (getDestinationResource().exists())
      {
        String destination = getDestinationFullyQualifiedName();
        status.merge(RefactoringStatus.createErrorStatus("A Process '" + destination + "' already exists in the selected project."));
      }
    }
    else
    {
      status.merge(RefactoringStatus.createErrorStatus("Destination project '" + getDestinationProjectName() + "' does not exist or is closed."));
    }
    return status;
  }

  @Override
  protected IFolder getDestinationFolder()
  {
    // Namespace segments become subfolders under "processes", so "a/b" resolves to processes/a/b
    // in the destination project.
    return getDestinationEclipseProject().getFolder(new Path("processes").append(getDestinationNamespace()));
  }

  @Override
  protected IFile getDestinationResource()
  {
    return getDestinationFolder().getFile(getDestinationName() + ".p.json");
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // Two progress units are used, one for the folder step and one for the process step. A
    // ResourceDataModelException is turned into a CoreException, and the monitor is finished on
    // every path.
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Creating process changes", 2);
    try
    {
      CompositeChange change = new CompositeChange("Process Copy");
      // The folder change is added first because a CompositeChange runs its children in order, and
      // the copy needs the destination folder to exist.
      addFolderChange(change, MonitorUtil.newSub(pm, 1));
      addProcessChange(change, MonitorUtil.newSub(pm, 1));
      return change;
    }
    catch (ResourceDataModelException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
    finally
    {
      pm.done();
    }
  }

  private void addFolderChange(CompositeChange change, IProgressMonitor pm)
  {
    pm.beginTask("Create new folder change", 1);
    try
    {
      // This is the same path as getDestinationFolder. The create change is added only when the
      // folder is missing, so an existing namespace folder is reused.
      IFolder folder = getDestinationEclipseProject().getFolder(new Path("processes").append(getDestinationNamespace()));
      if (!folder.exists())
      {
        change.add(new CreateFolderChange(folder));
      }
    }
    finally
    {
      pm.done();
    }
  }

  private void addProcessChange(CompositeChange change, IProgressMonitor pm) throws ResourceDataModelException
  {
    pm.beginTask("Create process change", 2);
    try
    {
      CompositeChange processChange = new CompositeChange("Copy and change process");
      IFile source = (IFile) getSourceResourceDataModel().getResource();
      IFolder destinationFolder = getDestinationEclipseProject().getFolder(new Path("processes").append(getDestinationNamespace()));
      IFile destination = destinationFolder.getFile(getDestinationName() + ".p.json");
      // The static name query makes the copy take the destination file name, for example
      // "Main.p.json", instead of the source's name.
      INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destination.getName());
      processChange.add(new CopyResourceChange(source, destinationFolder, nameQuery));
      // For a read-only source, the flag is cleared on the copy so the content update that follows
      // can write the file.
      if (source.isReadOnly())
      {
        processChange.add(new SetReadOnlyFlagChange(destination, false));
      }
      // The content change gets the source's identifier and a newly generated ID, so the copy can
      // be given its own identifier instead of sharing the source's.
      ProcessUpdateChange contentChange = new ProcessUpdateChange("Update process", 
              source, 
              destination, 
              getSourceResourceDataModel().getIdentifier(), GuidUtil.generateID());
      // Any web service rename is registered on the content change before that change is added, so
      // it is applied in the same update.
      addWebServiceClassNameReplacementIfNecessary(contentChange);
      processChange.add(contentChange);
      change.add(processChange);
    }
    finally
    {
      pm.done();
    }
  }

  private void addWebServiceClassNameReplacementIfNecessary(ProcessUpdateChange contentChange) throws ResourceDataModelException
  {
    // Only web service processes get a rename; for other kinds the content change is left as it
    // is.
    if (getSourceResourceDataModel().getKind() == ProcessKind.WEB_SERVICE)
    {
      // The names are collected from the destination project, which is where the copy must not
      // clash.
      Set<String> existingWebServiceNames = getExistingWebServiceNames(IIvyProject.of(getDestinationEclipseProject()));
      IProcess processRdm = getSourceResourceDataModel();
      String oldWebServiceName = getWsName(processRdm);
      String newWebServiceName = oldWebServiceName;
      String newNamespace = "";
      String newSimpleName = newWebServiceName;
      // A dotted name is split at its last dot, with the dot kept in the namespace: "pkg.Svc"
      // gives "pkg." and "Svc". A name without a dot keeps an empty namespace.
      int pos = oldWebServiceName.lastIndexOf('.');
      if (pos >= 0)
      {
        newNamespace = oldWebServiceName.substring(0, pos + 1);
        newSimpleName = oldWebServiceName.substring(pos + 1);
      }

      // prefix the simple name until it no longer clashes with an existing web service
      while (existingWebServiceNames.contains(newWebServiceName))
      {
        // If "pkg.Svc" and "pkg.CopyOfSvc" both exist, the loop yields "pkg.CopyOfCopyOfSvc". When
        // the old name is unused, the loop does not run and the name stays unchanged.
        newSimpleName = "CopyOf" + newSimpleName;
        newWebServiceName = newNamespace + newSimpleName;
      }

      if (!newWebServiceName.equals(oldWebServiceName))
      {
        // Both the search text and the replacement text end with a quote, so the match must stop
        // where the old name stops.
        contentChange.addSearchReplacePair(ProcessUpdateChange.jsonStartWith("wsTypeName", oldWebServiceName) + "\"", ProcessUpdateChange.jsonStartWith("wsTypeName", newWebServiceName) + "\"");
      }
    }
  }

  private static String getWsName(IProcess processRdm) 
  {
    // The cast holds for the processes passed here: the source after the WEB_SERVICE kind check,
    // and the processes listed by that kind.
    WebserviceProcess wsProc = (WebserviceProcess) processRdm.getModel();
    return wsProc.getWebserviceName().getName();
  }

  private static Set<String> getExistingWebServiceNames(IIvyProject project) throws ResourceDataModelException
  {
    // A set is used, so processes sharing a web service name count once; only membership is
    // checked.
    LinkedHashSet<String> webServiceNames = new LinkedHashSet<String>();
    for (IProcess process : IProjectProcessManager.of(project.project()).getAllProcesses(ProcessKind.WEB_SERVICE))
    {
      webServiceNames.add(getWsName(process));
    }
    return webServiceNames;
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) throws CoreException
  {
    return null;
  }

}
