/*
 * Backs a view-scoped JSF page that shows one workflow case, chosen by the caseId request
 * parameter read once at construction. The constructor looks the case up through the designer
 * workflow context and builds a lazy model of cases for its id. The getters then derive tasks,
 * stages and the case map name from that case. The showSystemTasks flag, set from the page,
 * decides on each getTasks call whether #SYSTEM tasks are dropped.
 */
package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.casemap.runtime.ICaseMapService;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStage;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapBusinessCase;
import ch.veltavan.ivy.webserver.workflow.jsp.JspSignalTask;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;

import java.util.Collections;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean(name = "ivyJsfWfCaseDetailsBean")
@SuppressWarnings("restriction")
@ViewScoped
public class CaseDetailsBean
{
  private ICase caze;
  private CasesOfBusinessCaseLazyDataModel cases;
  private boolean showSystemTasks;
  
  public CaseDetailsBean()
  {
    // Long.parseLong throws NumberFormatException when caseId is missing or not numeric, so the
    // bean cannot be built without a valid parameter.
    String caseId = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
        .get("caseId");
    this.caze = getWf().findCase(Long.parseLong(caseId));
    this.cases = new CasesOfBusinessCaseLazyDataModel(this.caze.getId());
  }

  public ICase getCase()
  {
    return this.caze;
  }

  public CasesOfBusinessCaseLazyDataModel getCases()
  {
    return this.cases;
  }

  public List<ITask> getTasks()
  {
    return CaseDetailUtil.filterTasksOfCase(this.caze.getTasks(), this.showSystemTasks );
  }

  public String getTitle()
  {
    if(getCase().isBusinessCase())
    {
      return "Business Case Details";
    }
    return "Case Details";
  }

  protected IWorkflowContext getWf()
  {
    return new IvyJsfWfHelper().getWf();
  }

  public List<IStage> getStages()
  {
    ICaseMap caseMap = ICaseMapService.get().getCaseMapService(caze.getBusinessCase()).findCaseMap();
    // An empty list stands for a business case without a case map, so the page can iterate without
    // a null check.
    if(caseMap == null)
    {
      return Collections.emptyList();
    }
    return caseMap.getStages();
  }
  
  public int getIndexOfCurrentStage()
  {
    // Gives -1 when there is no current stage or it is not among getStages, for example when the
    // case map is missing and the list is empty.
    return getStages().indexOf(getCurrentStage());
  }

  public IStage getCurrentStage()
  {
    return ICaseMapService.get().getCaseMapService(caze.getBusinessCase()).findCurrentStage();
  }

  public JspSignalTask getSignalTask(ITask task)
  {
    return new JspSignalTask(task);
  }
  
  public boolean isShowSystemTasks()
  {
    return showSystemTasks;
  }

  public void setShowSystemTasks(boolean showSystemTasks)
  {
    this.showSystemTasks = showSystemTasks;
  }
  
  public String getCaseMapName()
  {
    ICaseMapBusinessCase caseMapBusinessCase = ICaseMapBusinessCase.of(caze.getBusinessCase());
    if (caseMapBusinessCase == null)
    {
      return "";
    }
    return caseMapBusinessCase.getCaseMap().getName();
  }

}
