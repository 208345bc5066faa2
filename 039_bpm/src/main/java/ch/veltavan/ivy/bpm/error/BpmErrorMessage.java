/*
 * Resolves and formats the message text of one BpmError. Text containing "{" is run through
 * MessageFormat with the error's attribute values, and the unformatted text is returned if
 * formatting throws. A localized lookup turns the error code into a CMS path under /Errors and
 * retries with shorter codes until text is found. The text is resolved against the current process
 * model version, or against the one the error captured when it was created.
 */
package ch.veltavan.ivy.bpm.error;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolverFactory;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class BpmErrorMessage
{

  private static final String DEFAULT_MESSAGE_CMS_ROOT_PATH = "/Errors";
  private static final String DEFAULT_MESSAGE_CO_NAME = "message";

  private final BpmError bpmError;

  BpmErrorMessage(BpmError bpmError)
  {
    this.bpmError = bpmError;
  }

  String getErrorMessage()
  {
    String message = getFormattedCmsMessage(DEFAULT_MESSAGE_CO_NAME);
    if (StringUtils.isNotEmpty(message))
    {
      return message;
    }
    return bpmError.getMessage();
  }

  String getErrorMessage(String messageName)
  {
    return getFormattedCmsMessage(messageName);
  }

  String formatMessage(String message)
  {
    // Text without "{" skips MessageFormat, so its single quotes are returned unchanged. A null
    // message also passes through here as null.
    if (Strings.CS.contains(message, "{"))
    {
      try
      {
        return formatWithAttributes(message);
      }
      catch (Exception ex)
      {
        // A malformed pattern makes MessageFormat throw, and the raw text is shown instead of
        // failing the error display.
        return message;
      }
    }
    return message;
  }

  private String getFormattedCmsMessage(String messageName)
  {
    String cmsMessage = getLocalizedMessage(bpmError.getErrorCodeValue(), messageName);
    return formatMessage(cmsMessage);
  }

  /**
   * Looks up the message along the error code, removing its last part after each miss.
   */
  private String getLocalizedMessage(ErrorCode errorCode, String messageName)
  {
    do
    {
      String path = getErrorMessagePath(errorCode, messageName);
      String message = getLocalizedText(path);
      // For the default name only, a miss also tries the text stored at the code path itself. For
      // code "a:b", "a/b/message" is tried first, then "a/b".
      if (StringUtils.isEmpty(message) && DEFAULT_MESSAGE_CO_NAME.equals(messageName))
      {
        path = getErrorMessagePath(errorCode, null);
        message = getLocalizedText(path);
      }
      if (StringUtils.isNotEmpty(message))
      {
        return message;
      }
      // For code "a:b:c", the lookup tries "a/b/c", then "a/b", then "a", and the loop ends once
      // the code is empty.
      errorCode = errorCode.removeLastPart();
    }
    while (!errorCode.isEmpty());

    // Last resort: the object with the requested name directly under /Errors.
    return getLocalizedText(StringUtils.defaultIfBlank(messageName, DEFAULT_MESSAGE_CO_NAME));
  }

  private String getErrorMessagePath(ErrorCode errorCode, String name)
  {
    StringBuilder path = new StringBuilder();
    String rawCode = errorCode.getRawCode();
    // Code "db:timeout" becomes the path "db/timeout".
    rawCode = rawCode.replace(':', '/');
    path.append(rawCode);
    if (StringUtils.isNotBlank(name))
    {
      path.append("/").append(name);
    }
    return path.toString();
  }

  private String getLocalizedText(String path)
  {
    try
    {
      // Any exception from the lookup is rethrown wrapped in an IvyRuntimeException.
      return Sudo.get(() -> getLocalizedTextIfExists(path));
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private String getLocalizedTextIfExists(String path)
  {
    IProcessModelVersion pmv = getProcessModelVersion();
    if (pmv == null)
    {
      // With no version available, the result is the empty string, which callers treat as a miss.
      return "";
    }
    return getLocalizedText(path, pmv);
  }

  private String getLocalizedText(String path, IProcessModelVersion pmv)
  {
    ILocalizedTextResolver textResolver = DiCore.getGlobalInjector()
            .getInstance(ILocalizedTextResolverFactory.class)
            .createFor(DEFAULT_MESSAGE_CMS_ROOT_PATH, pmv);
    return textResolver.getLocalizedText(path, null);
  }

  private IProcessModelVersion getProcessModelVersion()
  {
    // The current version is preferred. The captured one is used when no process model version is
    // current.
    var pmv = IProcessModelVersion.current();
    if (pmv == null)
    {
      pmv = this.bpmError.getProcessModelVersion();
    }
    return pmv;
  }

  private String formatWithAttributes(String message)
  {
    // Attributes are positional: {0} takes the first value and {1} the second.
    return MessageFormat.format(message, bpmError.getAttributeValues());
  }
}
