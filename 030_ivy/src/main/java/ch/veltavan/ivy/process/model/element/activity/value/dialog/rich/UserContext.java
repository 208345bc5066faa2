/*
 * Reads a rich dialog's user context, its mode and name, from the wrapped anything value, using
 * defaults when a key is absent.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.ivy.process.model.element.value.AnythingBasedValueObject;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

public class UserContext extends AnythingBasedValueObject
{
  public enum Mode
  {
    EMBEDDED,
    STANDALONE
  }

  public UserContext()
  {
    this("*");
  }
  
  public UserContext(String rawAnything)
  {
    super(rawAnything);
  }
  
  public Mode getMode()
  {
    // A missing context-mode yields STANDALONE; Mode.valueOf throws IllegalArgumentException for
    // any stored text other than exactly EMBEDDED or STANDALONE.
    String mode = anything.get("context-mode").asString(Mode.STANDALONE.name());
    return Mode.valueOf(mode);
  }
  
  public MacroExpression getName()
  {
    // A missing context-name becomes an expression over the empty string, never null.
    String name = anything.get("context-name").asString("");
    return new MacroExpression(name);
  }

  @Override
  public String toString()
  {
    return new StringBuilder(this.getClass().getSimpleName())
            .append(" (mode=").append(getMode())
            .append(", name=").append(getName())
            .append(")")
            .toString();
  }
}
