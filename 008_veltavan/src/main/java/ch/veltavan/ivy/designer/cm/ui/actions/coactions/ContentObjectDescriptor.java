package ch.veltavan.ivy.designer.cm.ui.actions.coactions;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.validator.ContentObjectDescriptorValidationResult;
import ch.veltavan.ivy.designer.cm.ui.validator.ContentObjectNameValidator;

/**
 * Mutable holder for one content object to be created: its name or URI, store type, value,
 * optional mask and the result of the last name validation.
 */
public class ContentObjectDescriptor
{
  private String name = "";
  private String fMask = null;

  private ContentObjectType storeType;
  private ContentObjectDescriptorValidationResult validationResult;
  private String value = "";
  private final boolean openFromFile;

  public ContentObjectDescriptor()
  {
    // Defaults to an empty STRING object that is not opened from a file, with an EMPTY validation
    // result.
    this.storeType = ContentObjectType.STRING;

    this.openFromFile = false;

    validationResult = ContentObjectDescriptorValidationResult.EMPTY;
  }

  /**
   * Create instance of content object with name and value
   */
  public ContentObjectDescriptor(String name, String value, ContentObjectType type)
  {
    // This constructor leaves validationResult null until validateCoName or setValidationResult is
    // called.
    this.name = name;
    this.storeType = type;
    this.value = value;
    this.openFromFile = true;
  }

  /** Validates a content object name. */
  public void validateCoName(ContentObject parent)
  {
    ContentObjectNameValidator nameValidator = new ContentObjectNameValidator();
    // The name is validated relative to the given parent, and the result replaces any earlier one.
    setValidationResult(nameValidator.validateContentObjectName(parent, name));
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public ContentObjectType storeType()
  {
    return storeType;
  }

  public void setType(ContentObjectType storeType)
  {
    this.storeType = storeType;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public boolean isOpenFromFile()
  {
    return openFromFile;
  }

  public ContentObjectDescriptorValidationResult getValidationResult()
  {
    return validationResult;
  }

  public void setValidationResult(ContentObjectDescriptorValidationResult validationResult)
  {
    this.validationResult = validationResult;
  }

  /**
   * Checks, if the content type of the content object permits import from file
   *
   * @return true, if import is permitted, false otherwise
   */
  public boolean isImportPermitted()
  {
    // Only FILE objects treat their value as a file path to import.
    if (storeType == ContentObjectType.FILE)
    {
      return true;
    }
    return false;
  }

  /**
   * Checks, if the content type of the content object permits entering the value directly, i.e.
   * typing the value.
   *
   * @return true, if typing is permitted, false otherwise
   */
  public boolean isTypeable()
  {
    // Only STRING objects take a typed value.
    if (storeType == ContentObjectType.STRING)
    {
      return true;
    }
    return false;
  }

  public String getMask()
  {
    return fMask;
  }

  public void setMask(String mask)
  {
    fMask = mask;
  }
}
