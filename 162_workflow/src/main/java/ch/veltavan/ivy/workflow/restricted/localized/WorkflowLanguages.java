/*
 * Resolves the workflow languages, their default and their numeric ids for one security context,
 * taken from the given workflow context at construction. Each method asks LanguageManager again
 * for that context's languages, so nothing is cached in this class. currentLocale falls back from
 * the session's content locale to its language-only form and then to the workflow default. The
 * static helpers build one instance per security context of a WorkflowManager and apply a mapper
 * to each.
 */
package ch.veltavan.ivy.workflow.restricted.localized;

import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import java.util.Locale;
import java.util.Set;
import java.util.function.ToLongFunction;

import org.apache.commons.lang3.StringUtils;

/**
 * Identifies the languages available in a *workflow* context.
 */

public class WorkflowLanguages {

  private final ISecurityContext context;

  public WorkflowLanguages(IWorkflowContext context) {
    this.context = context.getSecurityContext();
  }

  /**
   * @return the language used for the current workflow session, or its language without country,
   *         or when not available the workflow default language.
   */
  public Locale currentLocale() {
    // Without a current session there is no content locale to match, so only the default remains.
    var session = IWorkflowSession.current();
    if (session == null) {
      return defaultLocale();
    }
    var locale = session.getContentLocale();
    if (allLocales().contains(locale)) {
      return locale;
    }
    // A locale that already has no country has no shorter form to try.
    if (StringUtils.isBlank(locale.getCountry())) {
      return defaultLocale();
    }
    // Drop the country: if de_CH is not a workflow language, de is tried; if de is missing too,
    // the default is used.
    locale = Locale.of(locale.getLanguage());

    if (allLocales().contains(locale)) {
      return locale;
    }
    return defaultLocale();
  }

  public long currentId() {
    return toId(currentLocale());
  }

  public Set<Locale> allLocales() {
    return LanguageManager.instance().languages(context).allWorkflow();
  }

  public Locale defaultLocale() {
    return LanguageManager.instance().languages(context).defaultWorkflow();
  }

  public long defaultId() {
    return toId(defaultLocale());
  }

  /**
   * @return in no specific order
   */
  public long[] allIds() {
    // Maps every workflow locale through toId; the order follows the set's iteration.
    return allLocales().stream().mapToLong(this::toId).toArray();
  }

  public long toId(Locale locale) {
    return LanguageManager.instance().languages(context).toWorkflowId(locale);
  }

  public static long[] currentIds(WorkflowManager workflowManager) {
    return ids(workflowManager, WorkflowLanguages::currentId);
  }

  public static long[] defaultIds(WorkflowManager workflowManager) {
    return ids(workflowManager, WorkflowLanguages::defaultId);
  }

  /**
   * Builds a new instance for every security context of the manager, so the array has one entry
   * per context in the order of all(). With two contexts, currentIds yields two ids, each resolved
   * against that context's languages but the same thread session.
   */
  public static long[] ids(WorkflowManager workflowManager, ToLongFunction<WorkflowLanguages> mapper) {
    return workflowManager.getSecurityManager().securityContexts().all().stream()
        .map(workflowManager::getWorkflowContext)
        .mapToLong(wfContext -> mapper.applyAsLong(new WorkflowLanguages(wfContext)))
        .toArray();
  }

}
