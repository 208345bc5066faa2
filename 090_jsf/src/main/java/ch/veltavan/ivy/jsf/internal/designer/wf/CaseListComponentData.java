/*
 * Supplies a case list component with every CaseState value, one AdminCaseLazyDataModel, and the
 * categories and stages read once from that model.
 */
package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.businesscase.BusinessCaseStage;
import ch.veltavan.ivy.workflow.category.CategoryTree;

import java.util.Arrays;
import java.util.List;

import javax.faces.bean.ManagedBean;

/**
 * Data provider for the case list component.
 */
@ManagedBean(name="ivyJsfWfCasesLogData")
@SuppressWarnings("restriction")
public class CaseListComponentData
{
  private List<CaseState> states = Arrays.asList(CaseState.values());
  private AbstractCaseLazyDataModel cases = new AdminCaseLazyDataModel();
  /**
   * Field initializers run in declaration order, so cases is set before categories and stages read
   * from it; moving it below them would throw a NullPointerException.
   */
  private List<CategoryTree> categories = cases.getCaseCategories();
  private List<BusinessCaseStage> stages = cases.getCaseStages();

  public List<CaseState> getStates()
  {
    return this.states;
  }

  public AbstractCaseLazyDataModel getCases()
  {
    return this.cases;
  }

  public List<CategoryTree> getCategories()
  {
    return this.categories;
  }

  public List<BusinessCaseStage> getStages()
  {
    return this.stages;
  }
}
