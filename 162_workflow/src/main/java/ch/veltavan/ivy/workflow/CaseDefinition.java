package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.internal.localized.SimpleLocalizedStrings;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * User defined configuration to create a case.
 */
public class CaseDefinition
{
  /**
   * Name and description start as empty localized strings rather than null, so the getters never
   * return null. The setters reject null to keep that true.
   */
  private ILocalizedStrings name = SimpleLocalizedStrings.EMPTY;
  private ILocalizedStrings description = SimpleLocalizedStrings.EMPTY;
  private String categoryPath;
  private int priority;
  /**
   * New cases attach to the currently active business case unless this is set to false.
   */
  private boolean attachToBusinessCase = true;
  /**
   * Final, and changed only by appending in setCustomField, so entries keep their insertion order.
   */
  private final List<CustomFieldDefinition> customFields = new ArrayList<>();

  /**
   * create the default case definition
   */
  private CaseDefinition()
  {
    // The defaults are NORMAL priority and the root category path.
    priority = WorkflowPriority.NORMAL.intValue();
    categoryPath = CategoryPath.ROOT.getRawPath();
  }

  public static CaseDefinition createDefaultCaseDefinition()
  {
    return new CaseDefinition();
  }

  /**
   * @return name of the case
   */
  public ILocalizedStrings getName()
  {
    return name;
  }

  /**
   * set name of the case
   *
   * @param name
   */
  public void setName(String name)
  {
    API.checkParameterNotNull(name, "name");
    this.name = new SimpleLocalizedStrings(name);
  }

  /**
   * set name of the case
   *
   * @param name
   */
  public void setName(ILocalizedStrings name)
  {
    API.checkParameterNotNull(name, "name");
    this.name = name;
  }

  /**
   * @return description of the case
   */
  public ILocalizedStrings getDescription()
  {
    return description;
  }

  /**
   * set description of the case
   *
   * @param description
   */
  public void setDescription(String description)
  {
    API.checkParameterNotNull(description, "description");
    this.description = new SimpleLocalizedStrings(description);
  }

  /**
   * set description of the case
   *
   * @param description
   */
  public void setDescription(ILocalizedStrings description)
  {
    API.checkParameterNotNull(description, "description");
    this.description = description;
  }

  /**
   * get category of the case
   *
   * @return category path of the case
   */
  public String getCategoryPath()
  {
    return categoryPath;
  }

  /**
   * set category of the case
   *
   * @param categoryPath
   */
  public void setCategoryPath(String categoryPath)
  {
    API.checkParameterNotNull(categoryPath, "categoryPath");
    // Only null is rejected. The path format is not checked here.
    this.categoryPath = categoryPath;
  }

  /**
   * Get the priority of the case
   *
   * @return priority
   *
   * @see WorkflowPriority
   */
  public int getPriority()
  {
    return priority;
  }

  /**
   * Set priority of the case
   *
   * @param priority - to be set on case
   *
   * @see WorkflowPriority
   */
  public void setPriority(int priority)
  {
    // A number that maps to no WorkflowPriority is rejected, and the old priority is kept.
    if (WorkflowPriority.valueOf(priority) == null)
    {
      throw new IllegalArgumentException("priority value is not valid");
    }
    this.priority = priority;
  }

  /**
   * set custom field
   *
   * @param name name of custom field
   * @param type type of custom field
   * @param value value of custom field
   */
  public void setCustomField(String name, CustomFieldType type, Object value)
  {
    // Always appends. Setting the same name twice keeps both entries, and no argument is checked
    // here.
    customFields.add(new CustomFieldDefinition(name, type, value));
  }

  /**
   * @return customFields
   */
  public List<CustomFieldDefinition> getCustomFields()
  {
    // A read-only view over the live list, so later setCustomField calls show through it.
    return Collections.unmodifiableList(customFields);
  }

  /**
   * @return true if generated case will attach to currently active business case if any.
   */
  public boolean shouldAttachToBusinessCase()
  {
    return attachToBusinessCase;
  }

  /**
   * If caseDefinition contains property {@code attachToBusinessCase = true}, when created case will attach to the
   * currently active business case by default, else as no default business case will be created.
   * 
   * @param attach that define {@code attachToBusinessCase} property
   */
  public void setAttachToBusinessCase(boolean attach)
  {
    this.attachToBusinessCase = attach;
  }

}
