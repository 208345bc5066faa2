/*
 * Supplies the names, Java types and values of the variables that one business case's scripts can
 * use. Names and types come from a supplier of CaseMapVariable sets, which is turned into a
 * name-to-type map on first use. The reserved name businessCase is always added and resolves to
 * the business case itself. Values of the other variables are loaded from the business data
 * repository only when asked for.
 */
package ch.veltavan.ivy.casemap.runtime.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class VariableProvider
{
  public static final String BUSINESS_CASE_VARIABLE_NAME = "businessCase";
  private final IBusinessCase businessCase;
  private final Supplier<Set<CaseMapVariable>> variableSupplier;
  private Map<String, Class<?>> variables;
  private BusinessDataRepository repo;

  public static VariableProvider forBusinessCase(IBusinessCase businessCase)
  {
    // The default supplier scans the case's own project and every project it requires for
    // annotated data classes.
    return new VariableProvider(businessCase, () -> getAnnotations(businessCase));
  }

  public VariableProvider(IBusinessCase businessCase, Supplier<Set<CaseMapVariable>> variables)
  {
    this.businessCase = businessCase;
    this.variableSupplier = variables;
  }

  private static Set<CaseMapVariable> getAnnotations(IBusinessCase bc)
  {
    IWorkflowProcessModelVersion bcPmv = bc.getProcessModelVersion();
    List<IProcessModelVersion> pmvs = bcPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
    // Puts the case's own version at index 0 so its project is scanned too; this changes the list
    // that was returned.
    pmvs.add(0, bcPmv);
    List<IJavaConfiguration> javaConfigs = pmvs.stream()
            .map(pmv -> IJavaConfiguration.of(pmv.project()))
            .collect(Collectors.toList());
    return new CaseMapVariables(javaConfigs).getVariables();
  }

  public IBusinessCase getBusinessCase()
  {
    return businessCase;
  }

  public Set<String> names()
  {
    Set<String> names = new HashSet<>(variables().keySet());
    // Added after the annotated names, so it is always listed; an annotated class with the same
    // name is shadowed by valueFor and typeOf, which check this name first.
    names.add(BUSINESS_CASE_VARIABLE_NAME);
    return names;
  }

  public Object valueFor(String name)
  {
    if (BUSINESS_CASE_VARIABLE_NAME.equals(name))
    {
      return businessCase;
    }
    return valueFor(variables().get(name));
  }

  public Class<?> typeOf(String name)
  {
    if (BUSINESS_CASE_VARIABLE_NAME.equals(name))
    {
      return businessCase.getClass();
    }
    return variables().get(name);
  }

  protected Object valueFor(Class<?> clazz)
  {
    // For the current case the repository is used directly; otherwise the lookup runs in the first
    // task's context.
    if (businessCase.equals(IBusinessCase.current()))
    {
      return getRepo().get(clazz);
    }
    // load the business data within the context of the business case's first task
    return new TaskContext(businessCase.getFirstTask()).getInContext(() -> getRepo().get(clazz));
  }

  private BusinessDataRepository getRepo()
  {
    // Fetched once per provider and reused for later lookups.
    if (repo == null)
    {
      repo = BusinessDataRepository.current();
    }
    return repo;
  }

  private Map<String, Class<?>> variables()
  {
    // Built once from the supplier; a later name that repeats an earlier one overwrites its type.
    if (variables == null)
    {
      variables = new HashMap<>();
      for (CaseMapVariable var : variableSupplier.get())
      {
        variables.put(var.name, var.type);
      }
    }
    return variables;
  }

}
