package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

/**
 *  Configuration of the Case.
 */
public record CaseConfig(MacroExpression name,
        MacroExpression description,
        CategoryPath category,
        boolean shouldAttachToBusinessCase,
        List<CustomField> customFields)
{
  /**
   * Holds the same values as the no-argument constructor.
   */
  public static final CaseConfig EMPTY = new CaseConfig();
  /**
  * Creates a CaseConfig with empty values.
  */
 public CaseConfig()
 {
   // Empty name and description, root category, not attached, and no custom fields.
   this(MacroExpression.EMPTY,
           MacroExpression.EMPTY,
           CategoryPath.ROOT,
           false,
           List.of());
 }

 /**
  * Creates a case config
  *
  * @param name the name of the business case to be created
  * @param description the description of the business case to be created
  * @param category the category of the business case to be created
  * @param shouldAttachToBusinessCase true if need to add this case to a new busniness case
  * @param customFields  the custom fields of the business case to be created
  */
 public CaseConfig(MacroExpression name,
         MacroExpression description,
         CategoryPath category,
         boolean shouldAttachToBusinessCase,
         List<CustomField> customFields)
 {
   this.name = name;
   this.description = description;
   this.category = category;
   this.shouldAttachToBusinessCase = shouldAttachToBusinessCase;
   // The list is copied, so later changes to the caller's list do not reach this record. A null
   // list throws here.
   this.customFields = new ArrayList<>(customFields);
 }

 /**
  * @param newName the name of the business case to be created
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig setName(String newName)
 {
   // The string is wrapped as a raw macro without any check.
   return this.name(MacroExpression.macro(newName));
 }

 /**
  * @param newName the name of the business case to be created
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig name(MacroExpression newName) {
   // Every change builds a new record. The custom fields are copied again by the canonical
   // constructor.
   return new CaseConfig(newName, description, category, shouldAttachToBusinessCase, customFields);
 }

 /**
  * @param newDescription the description of the business case to be created
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig setDescription(String newDescription)
 {
   return this.description(MacroExpression.macro(newDescription));
 }

 /**
  * @param newDescription the description of the business case to be created
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig description(MacroExpression newDescription) {
   return new CaseConfig(name, newDescription, category, shouldAttachToBusinessCase, customFields);
 }

 /**
  * @param newPath the category path of the business case to be created
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig category(CategoryPath newPath) {
   return new CaseConfig(name, description, newPath, shouldAttachToBusinessCase, customFields);
 }

 /**
  * @param attach the value to show whether this case should be added to a new busniness case
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig attachToBusinessCase(boolean attach)
 {
   return new CaseConfig(name, description, category, attach, customFields);
 }

 public MacroExpression getName()
 {
   return name;
 }

 public MacroExpression getDescription()
 {
   return description;
 }

 public CategoryPath getCategoryPath()
 {
   return category;
 }

 /**
  * @param path the category path of the business case to be created
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig setCategoryPath(CategoryPath path)
 {
   return category(path);
 }

 /**
  * @param attach the value to show whether this case should be added to a new busniness case
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig setAttachToBusinessCase(boolean attach)
 {
   return attachToBusinessCase(attach);
 }

 /**
  * @return the customFields, copy of the list
  */
 public List<CustomField> getCustomFields()
 {
   return customFields();
 }

 /**
  * @param newCustomFields the customFields of the business case to be created, sorted and reduced
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig setCustomFields(List<CustomField> newCustomFields)
 {
   return customFields(newCustomFields);
 }

 /**
  * @return the customFields, copy of the list
  */
 public List<CustomField> customFields()
 {
   // Returns a copy, so changing the result leaves the record and its equality unchanged.
   return new ArrayList<>(customFields);
 }

 /**
  * @param newCustomFields the customFields of the business case to be created, sorted and reduced
  * @return the modified object, not updated the origin of the records
  */
 public CaseConfig customFields(List<CustomField> newCustomFields)
 {
   // Only this method sorts and reduces the fields. The constructors and the other methods keep
   // the list as given.
   List<CustomField> sorted = TaskConfig.sortReduce(newCustomFields);
   return new CaseConfig(name, description, category, shouldAttachToBusinessCase, sorted);
 }

}
