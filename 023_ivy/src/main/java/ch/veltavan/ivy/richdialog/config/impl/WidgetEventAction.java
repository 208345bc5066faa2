package ch.veltavan.ivy.richdialog.config.impl;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Implementation of {@link IWidgetEventAction}
 */
public class WidgetEventAction implements IWidgetEventAction
{

  /**
   * Format checker for widget event action strings.
   * Format: EventType[EventSpec] where EventSpec may be empty.
   */
  public static final FormatChecker FORMAT_ACTIONSTRING = new FormatChecker("EventAction", "([A-Z]+[A-Z_]*)\\[(.*)\\]");
  /**
   * Shared empty array. An empty array cannot be modified, so sharing it is harmless.
   */
  private static final String[] NO_ARGS = new String[0];

  private Type fType;
  private Spec fSpec;
  private String[] fArgs = NO_ARGS;

  /**
   * Creates a new action event from the given encoded form.
   * @param actionString
   * @throws InvalidFormatException
   */
  public WidgetEventAction(String actionString) throws InvalidFormatException
  {
    parse(actionString);
  }

  /**
   * Creates a new action event without spec.
   * @param type
   */
  public WidgetEventAction(Type type)
  {
    this(type, Spec.NONE);
  }

  /**
   * Creates a new action event with the given spec.
   * If the given spec is {@link Spec#COMPLEX} the event has no arguments.
   * @param type
   * @param spec
   */
  public WidgetEventAction(Type type, Spec spec)
  {
    assert type != null : "Type must not be null";
    assert spec != null : "Spec must not be null";
    fType = type;
    fSpec = spec;
    // A COMPLEX spec created here has no arguments and encodes as "TYPE[]". Parsing that string
    // back gives Spec.NONE, not COMPLEX.
    fArgs = NO_ARGS;
  }

  /**
   * Creates a new action event with the given type and complex spec using the given arguments.
   * @param type
   * @param args the arguments. May contain empty Strings, but not null.
   */
  public WidgetEventAction(Type type, String[] args)
  {
    this(type, Spec.COMPLEX);
    // A null argument array becomes the empty array. A non-null array is kept by reference, so
    // later changes to it also change equals, hashCode and the encoding.
    fArgs = (args == null ? NO_ARGS : args);
  }

  /**
   * Parses and initializes this instance from the given string.
   * @param actionString
   */
  private void parse(String actionString)
  {
    CommonFormats.WIDGET_EVENTACTION.check(actionString);

    final Matcher m = CommonFormats.WIDGET_EVENTACTION.getMatcher(actionString);
    // matches() must run before group() is called, otherwise the matcher throws
    // IllegalStateException.
    m.matches();

    final String type = m.group(1);
    // The spec part can be empty, as in "ACTION[]".
    final String spec = m.group(2);
    try
    {
      // valueOf throws IllegalArgumentException for an unknown type name, which is reported as a
      // format error.
      fType = Type.valueOf(type);
      fArgs = NO_ARGS;
    }
    catch (IllegalArgumentException ex)
    {
      throw new InvalidFormatException(
              actionString,
              CommonFormats.WIDGET_EVENTACTION.getFormatName(),
              "<" + type + "> is not a supported ActionEvent type");
    }

    if (spec == null || spec.equals(""))
    {
      fSpec = Spec.NONE;
    }
    else
    {
      try
      {
        // A spec equal to a Spec constant name is a simple spec. This also applies to "COMPLEX",
        // which parses to COMPLEX with no arguments.
        fSpec = Spec.valueOf(spec);
      }
      catch (IllegalArgumentException ex)
      {
        // no simple spec, must be complex
        fSpec = Spec.COMPLEX;
        // Empty tokens are kept, so "a,,b" gives {"a", "", "b"}. An argument that itself contains
        // a comma comes back as several arguments.
        fArgs = StringUtils.splitPreserveAllTokens(spec, ",");
        assert fArgs != null : "Complex spec arguments must not be null";
      }
    }
  }

  @Override
  public Type getType()
  {
    return fType;
  }

  @Override
  public String getTypeString()
  {
    return fType.toString();
  }

  @Override
  public Spec getSpec()
  {
    return fSpec;
  }

  @Override
  public String getSpecString()
  {
    if (fSpec.equals(Spec.NONE))
    {
      return "";
    }
    if (!fSpec.equals(Spec.COMPLEX))
    {
      return fSpec.toString();
    }
    else
    {
      assert fArgs != null : "spec arguments must not be null for a COMPLEX spec";
      // Joins the arguments with ',', the inverse of the split in parse.
      return getArgString();
    }
  }

  @Override
  public String getArgString()
  {
    return StringUtils.join(fArgs, ',');
  }

  @Override
  public String[] getArgs()
  {
    // Returns the internal array, not a copy.
    return fArgs;
  }

  @Override
  public String toString()
  {
    return new StringBuilder()
            .append(this.getTypeString())
            .append("[")
            .append(this.getSpecString())
            .append("]")
            .toString();
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof WidgetEventAction))
    {
      return false;
    }
    if (this == other)
    {
      return true;
    }

    WidgetEventAction rhs = (WidgetEventAction) other;
    // EqualsBuilder compares the argument arrays element by element, not by reference.
    return new EqualsBuilder()
            .append(this.fType, rhs.fType)
            .append(this.fSpec, rhs.fSpec)
            .append(this.fArgs, rhs.fArgs)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // HashCodeBuilder hashes the array contents, which matches equals.
    return new HashCodeBuilder()
            .append(fType)
            .append(fSpec)
            .append(fArgs)
            .toHashCode();
  }

  /**
   * Utility method to create a new {@link WidgetEventAction} of type {@link Type#ACTION} with the given complex widget spec.
   * @param actionCmd name of the action command.
   * @return the action event
   */
  public static WidgetEventAction createActionEventAction(String actionCmd)
  {
    return new WidgetEventAction(Type.ACTION, new String[] { actionCmd });
  }

  /**
   * Utility method to create a new {@link WidgetEventAction} of type {@link Type#LIST_SELECTION} with the given complex widget spec.
   * The index 'first' must not be smaller than the index 'last'. If so, the values are exchanged automatically.
   * @param first first index of the selection.
   * @param last last index of the selection.
   * @return the action event
   */
  public static WidgetEventAction createListSelectionEventAction(int first, int last)
  {
    // Orders the pair so that first is always at least last. For example, (2, 5) gives the
    // arguments {"5", "2"}.
    if (last > first)
    {
      int temp = last;
      last = first;
      first = temp;
    }
    return new WidgetEventAction(Type.LIST_SELECTION, new String[] {
            Integer.toString(first),
            Integer.toString(last) });
  }

  /**
   * Utility method to create a new {@link WidgetEventAction} of type {@link Type#RD_EVENT} with the given complex widget spec.
   * @param richDialogEventName name of the rich dialog event.
   * @return the action event
   */
  public static WidgetEventAction createRdEventAction(String richDialogEventName)
  {
    String eventName = richDialogEventName;
    // If the name equals a Spec constant name or contains a comma, the encoding does not parse
    // back to the same action.
    return new WidgetEventAction(Type.RD_EVENT, new String[] { eventName });
  }

  /**
   * Utility method to create a new {@link WidgetEventAction} of type {@link Type#RD_BROADCAST} with the given complex widget spec.
   * @param broadcastEventName name of the broadcast event.
   * @return the action event
   */
  public static WidgetEventAction createRdBroadcastEventAction(String broadcastEventName)
  {
    String eventName = broadcastEventName;
    return new WidgetEventAction(Type.RD_BROADCAST, new String[] { eventName });
  }

  /**
   * Utility method to create a new {@link WidgetEventAction} of type {@link Type#RD_METHODCALL} with the given complex widget spec.
   * @param methodDesc the method description
   * @return the action event
   */
  public static WidgetEventAction createRdMethodCallEventAction(IRdMethodDesc methodDesc)
  {
    // A signature that contains commas is split into several arguments when the encoding is parsed
    // back.
    return new WidgetEventAction(Type.RD_METHODCALL, new String[] { methodDesc.getMethodSignature().getSignature() });
  }

}
