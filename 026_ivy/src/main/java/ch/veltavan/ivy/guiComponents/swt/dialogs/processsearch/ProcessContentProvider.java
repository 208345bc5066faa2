/*
 * Builds the rows of the process search list from a set of Ivy projects, under the flags of a
 * ProcessSearchFilter. Rows come in a fixed order: an optional empty entry, three create-new
 * entries, a separator, then for each project its own processes and, if asked, those it reaches
 * only through required projects. The flags are read on every getElements call, so changing them
 * and refreshing the viewer changes the rows.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.EmptyElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SeparatorElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProcessContentProvider implements IStructuredContentProvider 
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessContentProvider.class);
  private final ProcessSearchDialog.ProcessSearchFilter fFilter;

  public ProcessContentProvider(ProcessSearchDialog.ProcessSearchFilter filter) 
  {
    fFilter = filter;
  }
  
  @Override
  public Object[] getElements(Object inputElement) 
  {
    // Insertion order gives the row order, and a row equal to an earlier one is not added again.
    Set<AbstractSelectableElement<IProcess>> filteredProcesses = new LinkedHashSet<>();
    if (fFilter.showEmptyEntry) 
    {
      filteredProcesses.add(EmptyElement.createDefault());
    }
    filteredProcesses.add(new CreateNewProcessElement(ProcessKind.CALLABLE_SUB));
    filteredProcesses.add(new CreateNewProcessElement(ProcessKind.NORMAL));
    filteredProcesses.add(new CreateNewProcessElement(ProcessKind.WEB_SERVICE));
    filteredProcesses.add(new SeparatorElement<>());

    for (IIvyProject ivyProject : IvyProjectUtil.toIvyProjects(inputElement))
    {
      try
      {
        IProjectProcessManager projectManager = IProjectProcessManager.of(ivyProject.project());
        Set<IProcess> localProcesses = projectManager.getProcesses();
        if (fFilter.showSelectedProjectElements) 
        {
          filteredProcesses.addAll(ProcessElement.toProcessElements(localProcesses));
        }
        if (fFilter.showRequiredProjectElements) 
        {
          // Removing the local processes leaves only those from required projects, so they are not
          // listed twice when both flags are set.
          Set<IProcess> allProcesses = projectManager.getAllProcesses();
          allProcesses.removeAll(localProcesses);
          filteredProcesses.addAll(ProcessElement.toProcessElements(allProcesses));
        }
      }
      catch (ResourceDataModelException ex)
      {
        // A project whose process manager fails is logged and skipped; the other projects still
        // contribute rows.
        LOGGER.error("Could not get process manager of project", ex);
      }
    }
    return filteredProcesses.toArray(new AbstractSelectableElement[filteredProcesses.size()]);
  }

  @Override
  public void dispose()  { }
  
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
}
