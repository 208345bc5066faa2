/*
 * Builds a RichDialogConfig from an async flag, a stored user context string and a display
 * converter. The user context is unescaped as Java string escapes before it is wrapped.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.Display;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.RichDialogConfig;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.UserContext;

import org.apache.commons.lang.StringEscapeUtils;

public class RichDialogConfigConverter
{
  private final boolean isAsync;
  private final String userContext;
  private final DisplayConfigConverter displayConfigConverter;

  public RichDialogConfigConverter(boolean isAsync, String userContext, DisplayConfigConverter displayConfigConverter)
  {
    this.isAsync = isAsync;
    this.userContext = userContext;
    this.displayConfigConverter = displayConfigConverter;
  }
  
  @SuppressWarnings("deprecation")
  public RichDialogConfig convert()
  {
    // For example, a stored backslash followed by 'n' becomes a real newline here. The annotation
    // on this method is needed because the commons-lang 2 StringEscapeUtils is deprecated.
    UserContext userContextConfig = new UserContext(StringEscapeUtils.unescapeJava(userContext));
    Display displayConfig = displayConfigConverter.convert();
    return new RichDialogConfig(isAsync, userContextConfig, displayConfig);
  }

}
