package ch.veltavan.ivy.bpm.error;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.impl.ErrorCodeImpl;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/// Tries to create a user readable message for a BpmError within the current context.
/// The message is constructed in the following order:
///   1. **message** CMS message corresponding to the ErrorCode
///   2. **message** CMS message corresponding to the parent ErrorCode - repeat this step until there are no more parents.
///   3. the default **message** CMS message corresponding to the default error path.
///   4. **message** from BPMError
///
/// A CMS message for a specific Error can be defined under  "**/Errors/*[ErrorCode]*/<messageName>**".
/// When no CMS Message can be found for the _ErrorCode_ <p>_Name_:_SubName1_:_SubName2_</p>
///   1. try to get CMS for <p>**/Errors/_Name_/_SubName1_/_SubName2_/message</p>
///   2. then try to get CMS for <p>**/Errors/_Name_/_SubName1_/message</p>
///   3. then try to get CMS for <p>**/Errors/_Name_/message</p>
///   4. then try to get CMS for <p>**/Errors/message</p>
///
///  The placeholders of the message format can be filled with the attribute values of the BpmError.
public class BpmErrorMessage
{
  private static final String DEFAULT_MESSAGE_CMS_ROOT_PATH = "/Errors";

  private static final String DEFAULT_MESSAGE_CO_NAME = "message";
  private final BpmError bpmError;

  public BpmErrorMessage(BpmError bpmError){
    this.bpmError = bpmError;
  }
  
  /**
   * go through all message names and find the related CMS message.
   * 
   * @return the formatted CMS message or {@link BpmError#getMessage()} if none is found.
   * 
   */
  String getErrorMessage() {
    // When the CMS lookup yields null or empty text, the message stored on the BpmError is
    // returned instead.
    var message = getFormattedCmsMessage(DEFAULT_MESSAGE_CO_NAME);
    if(StringUtils.isNotEmpty(message)) {
      return message;
    }
    return bpmError.getMessage();
  }

  /**
   * search for the CMS message with a specific name.
   *
   * @param messageName for which it relates to
   * @return the formatted CMS message
   *
   */
  String getErrorMessage(String messageName) {
    return getFormattedCmsMessage(messageName);
  }

  String formatMessage(String message) {
    // Only text containing '{' goes through MessageFormat. If the braces are not a valid template,
    // the exception is swallowed and the raw text is returned. Null text passes through unchanged.
    if (Strings.CS.contains(message, "{")) {
      try {
        return formatWithAttributes(message);
      }
      catch (Exception ex) {
        // ignore -> the message might not be a template
      }
    }
    return message;
  }

  private String getFormattedCmsMessage(String messageName) {
    var cmsMessage = getLocalizedMessage(bpmError.getErrorCodeValue(), messageName);
    return formatMessage(cmsMessage);
  }
  
  /**
   * Example: code "a:b:c" with messageName "message" tries "a/b/c/message", "a/b/c",
   * "a/b/message", "a/b", "a/message" and "a", then the root "message". The root fallback uses
   * the requested messageName.
   */
  private String getLocalizedMessage(ErrorCode errorCode, String messageName) {
    do {
      var path = getErrorMessagePath(errorCode, messageName);
      var message = getLocalizedText(path);
      // The bare code path is tried only for the default name.
      if (StringUtils.isEmpty(message) && DEFAULT_MESSAGE_CO_NAME.equals(messageName)) {
        path = getErrorMessagePath(errorCode, null);
        message = getLocalizedText(path);
      }
      if (StringUtils.isNotEmpty(message)) {
        return message;
      }
      // This cast requires ErrorCodeImpl. Each pass drops the last part of the code, so the loop
      // ends once the code is empty.
      errorCode = ((ErrorCodeImpl)errorCode).removeLastPart();
    } while (!errorCode.isEmpty());
    return getLocalizedText(StringUtils.defaultIfBlank(messageName, DEFAULT_MESSAGE_CO_NAME));
  }

  private String getErrorMessagePath(ErrorCode errorCode, String name) {
    var path = new StringBuilder();
    var rawCode = errorCode.getRawCode();
    // CMS paths use '/' instead of the ':' separator of error codes
    rawCode = rawCode.replace(':', '/');
    path.append(rawCode);
    // A blank name yields the path of the code itself.
    if (StringUtils.isNotBlank(name)) {
      path.append("/").append(name);
    }
    return path.toString();
  }

  private String getLocalizedText(String path) {
    try {
      // Any exception thrown here reaches the caller wrapped in an IvyRuntimeException.
      return Sudo.get(() -> getLocalizedTextIfExists(path));
    }
    catch (Exception ex) {
      throw new IvyRuntimeException(ex);
    }
  }
  
  private String getLocalizedTextIfExists(String path) {
    var project = project();
    // Without a current or error project the text is empty, so the caller ends at the BpmError
    // message.
    if (project == null) {
      return "";
    }
    return getLocalizedText(path, project);
  }

  private String getLocalizedText(String path, Project project) {
    // All paths are resolved below "/Errors".
    var textResolver = LocalizedTextResolver.createFor(DEFAULT_MESSAGE_CMS_ROOT_PATH, project);
    return textResolver.getLocalizedText(path, null);
  }

  private Project project() {
    Project project = Project.current();
    if (project == null) {
      project = bpmError.project();
    }
    return project;
  }

  private String formatWithAttributes(String message) {
    // The cast hands the attribute values over as the varargs array, so each value fills its own
    // placeholder.
    return MessageFormat.format(message, (Object[])bpmError.getAttributeValues());
  }
}
