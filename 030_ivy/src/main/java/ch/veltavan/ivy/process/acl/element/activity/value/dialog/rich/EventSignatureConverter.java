/*
 * Translates an event signature between the model object and two text aspects: a signature such as
 * name(Type) and a parameter declaration such as Type name;.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.EventSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import org.apache.commons.lang3.StringUtils;

public class EventSignatureConverter
{
  public static EventSignature createForEventAspects(String eventSignatureAspect, String paramAspect)
  {
    // For "myEvent(String)" this yields "myEvent"; a text without '(' is taken whole.
    String eventName = StringUtils.substringBefore(eventSignatureAspect, "(");
    EventSignature signature = new EventSignature(eventName);
    if (StringUtils.isBlank(paramAspect))
    {
      return signature;
    }
    // For "String text;" the type is "String" (the text before the first space) and the name is
    // "text" (the text between that space and the next ';'). If there is no ';', substringBetween
    // returns null for the name.
    String type = StringUtils.substringBefore(paramAspect, " ");
    String name = StringUtils.substringBetween(paramAspect, " ", ";");
    return signature.setParameter(new VariableDesc(name, type));
  }

  public static String toEventSignature(EventSignature signature)
  {
    StringBuilder signatureAspect = new StringBuilder(signature.getName());
    signatureAspect.append('(');
    if (signature.hasParameter())
    {
      signatureAspect.append(signature.getParameter().getType().getName());
    }
    signatureAspect.append(')');
    return signatureAspect.toString();
  }

  public static String toEventParam(EventSignature signature)
  {
    // No parameter means an empty declaration, which createForEventAspects treats as blank.
    if (!signature.hasParameter())
    {
      return "";
    }
    VariableDesc parameter = signature.getParameter();
    return parameter.getType() + " " + parameter.getName() + ";";
  }

}
