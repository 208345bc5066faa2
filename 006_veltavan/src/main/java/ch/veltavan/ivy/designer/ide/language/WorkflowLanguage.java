/*
 * Mutable view of one content locale, with flags for whether it is enabled as a workflow language
 * and whether it is the default. getLanguages builds one entry per content locale from the
 * repository of the default security context. setLanguages reconciles that repository with an
 * edited list: it creates enabled entries that are missing, applies the default flag and deletes
 * workflow languages that are no longer enabled.
 */
package ch.veltavan.ivy.designer.ide.language;

import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.language.LanguageRepository;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Representation of a content language that holds whether it is enabled and whether it is the default as workflow language.
 */
public class WorkflowLanguage
{
  private final Locale locale;
  /**
   * Both flags change through the overloaded isEnabled(boolean) and isDefault(boolean) setters.
   */
  private boolean isEnabled;
  private boolean isDefault;

  public WorkflowLanguage(Locale locale, boolean isEnabled, boolean isDefault)
  {
    this.locale = locale;
    this.isEnabled = isEnabled;
    this.isDefault = isDefault;
  }

  public Locale getLocale()
  {
    return locale;
  }
  
  public String getDisplayName()
  {
    return locale.getDisplayName();
  }
  
  public boolean isEnabled()
  {
    return isEnabled;
  }
  
  public void isEnabled(boolean enabled)
  {
    isEnabled = enabled;
  }

  public boolean isDefault()
  {
    return isDefault;
  }
  
  public void isDefault(boolean def)
  {
    isDefault = def;
  }
  
  public static List<WorkflowLanguage> getLanguages()
  {
    var languages = LanguageManager.instance().languages(ISecurityContextRepository.instance().getDefault());
    // Each content locale queries allWorkflow and defaultWorkflow again, through
    // toWorkflowLanguage.
    return languages.allContent().stream().map(locale -> toWorkflowLanguage(languages, locale)).collect(Collectors.toList());
  }
  
  public static void setLanguages(List<WorkflowLanguage> workflowLanguages)
  {
    var languages = LanguageManager.instance().languages(ISecurityContextRepository.instance().getDefault());    
    // A copy, so removals don't touch the repository's list. After the loop it holds only workflow
    // languages that no enabled entry matched.
    var existing = new ArrayList<>(languages.allWorkflow());
    for (WorkflowLanguage language : workflowLanguages)
    {
      if (language.isEnabled)
      {
        // remove returns false when the locale was not a workflow language yet, and then it is
        // created. Example: existing {en, de}, input en enabled, fr enabled and default, de
        // disabled: en is removed from the copy, fr is created and made default, and de is left in
        // the copy.
        if (!existing.remove(language.getLocale()))
        {
          languages.createWorkflow(language.getLocale());
        }
        // Only enabled entries can set the default; defaultWorkflow is called for each such entry
        // in list order.
        if (language.isDefault())
        {
          languages.defaultWorkflow(language.getLocale());
        }
      }
    }
    // Whatever remains is deleted, such as de in the example above.
    for (Locale locale : existing)
    {
      languages.deleteWorkflow(locale);
    }
  }

  private static WorkflowLanguage toWorkflowLanguage(LanguageRepository languages, Locale locale)
  {
    boolean isEnabled = languages.allWorkflow().contains(locale);
    boolean isDefault = languages.defaultWorkflow().equals(locale);
    return new WorkflowLanguage(locale, isEnabled, isDefault);
  }
}
