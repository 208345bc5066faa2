package ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.reflect;

import java.lang.reflect.Method;

/**
 * Sets a component id from an attribute value. JSF ids must start with a letter or '_' and hold
 * only letters, digits, '-' and '_'; a value written in the page may not (e.g. an EL expression),
 * so the id is made valid first: other characters become '_', and '_' goes before a first
 * character that may not start an id.
 */
public class ComponentIDSetter extends MethodInvoker
{
  public ComponentIDSetter(Object valueOwner, Method method)
  {
    super(valueOwner, method);
  }

  @Override
  public Object invoke(String... parameters)
  {
    if (parameters == null || parameters.length == 0 || parameters[0] == null || parameters[0].isEmpty())
    {
      // an empty id is left unset, so the component keeps the id it makes itself
      return null;
    }
    String[] valid = parameters.clone();
    valid[0] = toValidId(parameters[0]);
    return super.invoke(valid);
  }

  static String toValidId(String id)
  {
    StringBuilder builder = new StringBuilder(id.length() + 1);
    for (char ch : id.toCharArray())
    {
      boolean allowed = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
              || ch == '-' || ch == '_';
      builder.append(allowed ? ch : '_');
    }
    char first = builder.charAt(0);
    if (!Character.isLetter(first) && first != '_')
    {
      builder.insert(0, '_');
    }
    return builder.toString();
  }
}
