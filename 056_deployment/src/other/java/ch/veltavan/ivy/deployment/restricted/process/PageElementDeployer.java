/*
 * Synchronises the page elements stored in the project's workflow process model version with the
 * page processes modelled in the project. deploy splits 200 progress units evenly between two
 * steps in a fixed order. First, PageElementFinder walks the project's object tree and builds one
 * PageElementConfig per page node. Then those configs are matched by pid against the page elements
 * already in the model version: matches are renamed and updated, and the rest are created.
 */
package ch.veltavan.ivy.deployment.restricted.process;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.DepthFirstVisitor;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.datawrapper.DataWrapperDialog;
import ch.veltavan.ivy.datawrapper.IDialogInfo;
import ch.veltavan.ivy.deployment.internal.updownload.PageElementConfig;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.workflow.IPageElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class PageElementDeployer
{
  private IIvyProject project;

  public PageElementDeployer(IIvyProject project)
  {
    this.project = project;
  }

  public void deploy(IProgressMonitor monitor)
  {
    // From here on the result of ensureProgressMonitor is used, and done runs in finally so the
    // task is closed even when a step throws.
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Deploy page elements.", 200);
    monitor.subTask("");
    try
    {
      // Finding must finish before updating, because the update works from the complete list; each
      // step gets 100 of the 200 units.
      List<PageElementConfig> pageElementConfigurations = findPageElementsInProject(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
      updatePageElementsInPmv(pageElementConfigurations, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
    }
    finally
    {
      monitor.done();
    }
  }

  private List<PageElementConfig> findPageElementsInProject(IProgressMonitor monitor)
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Search page elements in project.", 1);
    monitor.subTask("");
    try
    {
      return PageElementFinder.getPageElements(project);
    }
    finally
    {
      monitor.done();
    }
  }

  private void updatePageElementsInPmv(List<PageElementConfig> pageElementConfigurations, IProgressMonitor monitor) throws PersistencyException
  {
    // Existing elements are keyed by pid, so a later element with the same pid replaces an earlier
    // one in the map.
    Map<String, IPageElement> existingPageElements = new HashMap<String, IPageElement>();
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // The total is one unit for loading existing elements, one per config and one at the end, so 3
    // configs give 5 units.
    monitor.beginTask("Update page elements", pageElementConfigurations.size() + 2);
    monitor.subTask("");
    try
    {
      IWorkflowProcessModelVersion pmv = project.getWorkflowProcessModelVersion();
      for (IPageElement existingPageElement : pmv.getPageElements())
      {
        existingPageElements.put(existingPageElement.getPid(), existingPageElement);
      }
      monitor.worked(1);
      for (PageElementConfig pageElementConfig : pageElementConfigurations)
      {
        // remove rather than get, so each existing element is matched at most once; a pid repeated
        // in the list finds nothing the second time and goes to createPageElement. Existing
        // elements with no matching config stay in the map and are not changed.
        IPageElement pageElement = existingPageElements.remove(pageElementConfig.getPid());
        if (pageElement == null)
        {
          pageElement = pmv.createPageElement(pageElementConfig.getPid(), pageElementConfig.getName(), pageElementConfig.isPageArchiveEnabled());
        }
        else
        {
          pageElement.setName(pageElementConfig.getName());
          pageElement.setPageArchiveEnabled(pageElementConfig.isPageArchiveEnabled());
        }
        monitor.worked(1);
      }
      monitor.worked(1);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Finds all page processes in an Ivy project.
   */
  private static class PageElementFinder extends DepthFirstVisitor
  {
    private List<PageElementConfig> pageElements = new ArrayList<PageElementConfig>();
    private IIvyProject project;

    private PageElementFinder(IIvyProject _project)
    {
      project = _project;
    }

    /**
     * Walks the tree from the project's root object and returns the configs in visiting order. A
     * RuntimeException whose cause is a PersistencyException is unwrapped and that cause is
     * thrown; any other is rethrown unchanged.
     */
    public static List<PageElementConfig> getPageElements(IIvyProject _project) throws PersistencyException
    {
      PageElementFinder finder = new PageElementFinder(_project);
      try
      {
        finder.visitZObject(_project.getZFacade().rootObject());
      }
      catch (RuntimeException ex)
      {
        if (ex.getCause() instanceof PersistencyException)
        {
          throw (PersistencyException) ex.getCause();
        }
        throw ex;
      }
      return finder.pageElements;
    }

    @Override
    protected boolean topDownAction(ZObject node)
    {
      // A page node yields one config, built from its path string and from its dialog info's
      // archive name and archiving flag, and false is returned for it.
      if (node.getZClass() == ClassFinderAssistant.getInstance().pageZClass)
      {
        DataWrapperDialog wrapper = new DataWrapperDialog(node, project);
        IDialogInfo dialogInfo = wrapper.getDialogInfo();
        PageElementConfig pageElementConfig = new PageElementConfig(
            PathUtil.getPathString(node),
            dialogInfo.getPageArchiveName(),
            dialogInfo.isPageArchivingActivated());
        pageElements.add(pageElementConfig);
        return false;
      }
      else if (node.getZClass().getModule() != StandardModule.getInstance())
      {
        return true;
      }
      return false;
    }
  }
}
