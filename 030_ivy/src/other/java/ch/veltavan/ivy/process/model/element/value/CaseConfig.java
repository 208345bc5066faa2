package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.process.acl.element.value.CustomFieldsSerialization;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Groups all properties, that are assigned when the case is about to be started.
 */
public class CaseConfig extends PropertyBasedValueObject
{
  /**
   * Well-known case attributes.
   */
  private enum CaseAttribute
  {
    /**
     * These keys name the entries in the raw properties text. Renaming one stops the getters from
     * finding values that were stored under the old key.
     */
    CASE_NAME("case.name"),
    CASE_DESCRIPTION("case.description"),
    CASE_CATEGORY("case.category"),
    ATTACH_TO_BUSINESS_CASE("businessCase.attach");
    
    public final String key;
    
    CaseAttribute(String key)
    {
      this.key = key;
    }
  }

  /**
   * Text that cannot be read as a Properties stream throws IllegalArgumentException.
   */
  public CaseConfig(String rawProperties)
  {
    super(rawProperties);
  }
  
  /**
   * @return the <em>case name</em>, which indicates, what the new case is about.
   */
  public MacroExpression getName()
  {
    return new MacroExpression(getInscription(CaseAttribute.CASE_NAME));
  }
  
  /**
   * A case name should state, what the new case is about. A fitting case name is necessary in order
   * to identify, load and work with the case. The macro expression gets resolved while the case is
   * about to spawn.
   *
   * @param name the <em>case name</em>
   * @return an updated {@code CaseConfig}
   */
  public CaseConfig setName(String name)
  {
    // Every setter returns a new CaseConfig and leaves this one unchanged. An empty value removes
    // the key when saved. A null value throws, because Properties rejects null values.
    return setProperty(CaseAttribute.CASE_NAME, name);
  }
  
  /**
   * @return the <em>case description</em>, which may contain additional case related information.
   */
  public MacroExpression getDescription()
  {
    return new MacroExpression(getInscription(CaseAttribute.CASE_DESCRIPTION));
  }
  
  /**
   * A case description may contain more detailed information about the new case. The macro
   * expression gets resolved while the case is about to spawn.
   *
   * @param description the <em>case description</em>
   * @return an updated {@code CaseConfig}
   */
  public CaseConfig setDescription(String description)
  {
    return setProperty(CaseAttribute.CASE_DESCRIPTION, description);
  }
  
  /**
   * @return the <em>case category path</em>, the spawning case should belong to.
   */
  public CategoryPath getCategoryPath()
  {
    return new CategoryPath(getInscription(CaseAttribute.CASE_CATEGORY));
  }
  
  /**
   * A case category is a user defined grouping mechanism. It can be used to filter cases,
   * that have similar meanings.
   *
   * @param path the <em>case category path</em>
   * @return an updated {@code CaseConfig}
   */
  public CaseConfig setCategoryPath(CategoryPath path)
  {
    // path must not be null. Only its raw path is stored.
    return setProperty(CaseAttribute.CASE_CATEGORY, path.getRawPath());
  }
  
  /**
   * @return <code>true</code> if the spawning case should be added as a <em>business case</em>
   *         to the current case; or {@code false} otherwise.
   */
  public boolean shouldAttachToBusinessCase()
  {
    // Boolean.valueOf is true only for "true" in any letter case. A missing key or any other text
    // reads as false.
    return Boolean.valueOf(getInscription(CaseAttribute.ATTACH_TO_BUSINESS_CASE));
  }
  
  /**
   * In a hierarchal case structure a <em>business case</em> is the parent case from a <em>sub
   * case</em>. Attaching a newly spawned case as a business case can make it's origin context
   * traceable.
   *
   * @param attach <code>true</code> if the spawning case should be added as business case to the
   *        current case; or {@code false} otherwise.
   * @return an updated {@code CaseConfig}
   */
  public CaseConfig setAttachToBusinessCase(boolean attach)
  {
    // false is stored as the text "false" rather than removed, because saving drops only empty
    // values.
    return setProperty(CaseAttribute.ATTACH_TO_BUSINESS_CASE, Boolean.toString(attach));
  }
  
  /**
   * @return a deep copy of all <em>custom fields</em>. Editing values of the list has no effect.
   */
  public List<CustomField> getCustomFields()
  {
    return new CustomFieldsSerialization.CustomFieldsDeserializer(getProperties()).toCustomFields();
  }
  
  /**
   * Custom fields may contain information which control certain aspects of the newly spawned case.
   *
   * @param newCustomFields {@code CustomFields} containing key value pairs
   * @return an updated {@code CaseConfig}
   */
  public CaseConfig setCustomFields(List<CustomField> newCustomFields)
  {
    CustomFieldsSerialization.CustomFieldsSerializer serializer = new CustomFieldsSerialization.CustomFieldsSerializer(newCustomFields);
    Map<String, String> props = serializer.toProperties();
    // Every key starting with the serializer prefix is replaced. Old custom fields missing from
    // the new list disappear, while the other case attributes are kept.
    return new CaseConfig(setFilteredProperties(props, serializer.getPrefix()));
  }
  
  private String getInscription(CaseAttribute attribute)
  {
    String value = getProperties().get(attribute.key);
    // A missing key reads as "", so the getters never wrap null.
    return StringUtils.defaultString(value);
  }
  
  private CaseConfig setProperty(CaseAttribute attribute, String value)
  {
    return new CaseConfig(setProperty(attribute.key, value));
  }
}
