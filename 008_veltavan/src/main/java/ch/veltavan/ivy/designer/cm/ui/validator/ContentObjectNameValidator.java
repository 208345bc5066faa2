package ch.veltavan.ivy.designer.cm.ui.validator;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cm.ContentObject;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;

public final class ContentObjectNameValidator
{
  public static final String MESSAGE_CO_NAME_ERROR_INVALID = "''{0}'' is not a valid content object name.";
  public static final String MESSAGE_CO_NAME_ERROR_DUPLICATE = "A content object with the name ''{0}'' already exists.";
  public static final String MESSAGE_CO_NAME_WARNING_EMPTY = "The name of the content object is empty. This content object will not be created";
  public static final String MESSAGE_CO_NAME_WARNING_MUST_START_SLASH = "The name of the content object must start with the slash ''/''";

  /**
   * Validates the content object name while respecting the format and 
   * the existence within a parent content object
   * @param startParent the parent reference to tests for the existence of one or more co segments
   * @param coName the CMS name or path of the content object to create
   * @return result of the validation
   */
  public ContentObjectDescriptorValidationResult validateContentObjectName(ContentObject startParent, String coName)
  {
    if (StringUtils.isBlank(coName))
    {
      return new ContentObjectDescriptorValidationResult(MESSAGE_CO_NAME_WARNING_EMPTY, IMessageProvider.WARNING);
    }

    ContentObject parent = startParent;
    // A leading slash resolves the path from the CMS root; otherwise it is relative to
    // startParent.
    if (coName.startsWith("/"))
    {
      parent = parent.cms().root();
    }
    
    // split drops empty tokens, so "a//b" gives [a, b]. This is why isWrongFormat checks the whole
    // coName for "//" and a trailing slash.
    var names = StringUtils.split(coName, '/');
    var coMayAlreadyExist = true;
    for (String name : names)
    {
      if (isWrongFormat(coName, name))
      {
        return new ContentObjectDescriptorValidationResult(MessageFormat.format(MESSAGE_CO_NAME_ERROR_INVALID, coName), IMessageProvider.ERROR);
      }
      
      // Walk existing children while each segment matches. After the first unmatched segment, the
      // remaining segments are only format-checked. Example: with /a/b existing, "a/b" is a
      // duplicate and "a/c" is accepted.
      if (coMayAlreadyExist)
      {
        coMayAlreadyExist = false;
        for (var child : parent.children())
        {
          if (child.name().equals(name))
          {
            parent = child;
            coMayAlreadyExist = true;
            break;
          }
        }
      }
    }

    // A duplicate only when every segment matched an existing child.
    if (coMayAlreadyExist)
    {
      return new ContentObjectDescriptorValidationResult(MessageFormat.format(MESSAGE_CO_NAME_ERROR_DUPLICATE, coName), IMessageProvider.ERROR);
    }

    return new ContentObjectDescriptorValidationResult("When entering a relative or absolute CMS URI (e.g. folder/contentObject" +
      " or /folder/contentObject) the required folder structure will be created.", IMessageProvider.NONE);
  }

  /**
   * Validates the name of the new page 
   * @param coName name of the HTML page content object that is going to be created
   * @return result of the validation
   */
  public ContentObjectDescriptorValidationResult validatePageContentObjectName(String coName)
  {
    if (StringUtils.isBlank(coName))
    {
      return new ContentObjectDescriptorValidationResult(MESSAGE_CO_NAME_WARNING_EMPTY, IMessageProvider.WARNING);
    }
    // The URI test runs before the name test, so a path gets a warning rather than a format error.
    if (CommonFormats.CONTENTOBJECT_URI.test(coName))
    {
      return new ContentObjectDescriptorValidationResult("Please specify a name of the new page not an URI", IMessageProvider.WARNING);
    }
    if (!CommonFormats.CONTENTOBJECT_NAME.test(coName))
    {
      return new ContentObjectDescriptorValidationResult(CommonFormats.CONTENTOBJECT_NAME.getValidationMessage(coName).toString(), IMessageProvider.ERROR);
    }
    return new ContentObjectDescriptorValidationResult("When entering a relative or absolute CMS URI (e.g. folder/contentObject" +
      " or /folder/contentObject) the required folder structure will be created.", IMessageProvider.NONE);
  }
  
  private static boolean isWrongFormat(String coName, String name)
  {
    return !CommonFormats.CONTENTOBJECT_NAME.test(name) || coName.endsWith("/") || coName.contains("//");
  }
}
