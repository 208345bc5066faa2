package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.businesscase.BusinessCaseStage;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.category.CategoryTree;
import ch.veltavan.ivy.workflow.query.CaseQuery;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.primefaces.model.FilterMeta;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;

/**
 * Pages through the cases of a case query; each page is read from the system database when the
 * table asks for it.
 */
@SuppressWarnings("restriction")
public abstract class AbstractCaseLazyDataModel extends LazyDataModel<ICase>
{
  private static final long serialVersionUID = 1L;

  /**
   * @return a new query of the cases this model lists
   */
  protected abstract CaseQuery createQuery();

  @Override
  public int count(Map<String, FilterMeta> filterBy)
  {
    return (int) createQuery().executor().count();
  }

  @Override
  public List<ICase> load(int first, int pageSize, Map<String, SortMeta> sortBy, Map<String, FilterMeta> filterBy)
  {
    return createQuery().executor().results(first, pageSize);
  }

  /**
   * @return the categories of the listed cases, the whole category tree flattened
   */
  public List<CategoryTree> getCaseCategories()
  {
    return CategoryTree.createFor(createQuery()).getAllChildren();
  }

  /**
   * @return the stages the business cases of the listed cases are in, each once
   */
  public List<BusinessCaseStage> getCaseStages()
  {
    return createQuery().executor().results().stream()
            .map(ICase::getBusinessCase)
            .filter(Objects::nonNull)
            .map(IBusinessCase::getStage)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
  }
}
