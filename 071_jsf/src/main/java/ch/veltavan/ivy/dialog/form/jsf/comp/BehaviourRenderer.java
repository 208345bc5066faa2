/*
 * Builds JSF attribute strings for a component's behaviour: rendered, disabled, required,
 * requiredMessage, ajax update and listener. Values come from the component's form expressions
 * after unwrap applies the row-expression rewriting. The behaviour overloads choose the attribute
 * set by the component's static type, and blank parts are dropped before joining. The ajax and
 * message strings keep ${id} placeholders verbatim.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.Form.RequiredComponent;
import ch.veltavan.ivy.dialog.form.Form.UpdateComponent;
import ch.veltavan.ivy.dialog.form.Form.VisibleComponent;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class BehaviourRenderer extends JsfBaseRendererImpl<Form.VisibleComponent>
{
  public BehaviourRenderer(RenderContext context, VisibleComponent component)
  {
    super(context, component);
  }

  /**
   * Overload resolution uses the compile-time type, so a caller holding only a VisibleComponent
   * reference gets just the rendered attribute, even for a richer component.
   */
  public String behaviour(Form.VisibleComponent component)
  {
    return visible(component);
  }

  public String behaviour(Form.DisabledComponent component)
  {
    var props = new ArrayList<String>();
    props.add(visible(component));
    props.add(disabled(component));
    return joining(props);
  }

  public String behaviour(Form.RequiredComponent component)
  {
    var props = new ArrayList<String>();
    // This overload emits no rendered attribute, only disabled, required and the message.
    props.add(disabled(component));
    props.add(required(component));
    props.add(requiredMessage(component));
    return joining(props);
  }

  /**
   * ["rendered=\"x\"", "", "disabled=\"y\""] joins to rendered="x" disabled="y", with no doubled
   * space.
   */
  private static String joining(List<String> props)
  {
    return props.stream()
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.joining(" "));
  }

  public String ajaxUpdate(RequiredComponent component)
  {
    // Even with updateOnChange off, a non-empty required expression still gets an ajax update of
    // the component and its message.
    if (!component.getUpdateOnChange() &&
         !component.getRequired().expression().isEmpty())
    {
      return "update=\"${id}-msg ${id}\""; // user required check expression requires a ajax-call too ...
    }
    // The cast assumes the required component is also an UpdateComponent.
    return ajaxUpdate((UpdateComponent)component);
  }

  public String ajaxUpdate(UpdateComponent component)
  {
    if (!component.getUpdateOnChange()) return "";

    StringBuilder sb = new StringBuilder();
    sb.append("update=\"@form\"");
    // The listener is added only when the raw expression is non-empty; its value goes through
    // unwrap.
    if(!StringUtils.isEmpty(component.getListener().expression()))
      sb.append(" listener=\"").append(unwrap(component.getListener())).append("\"");
    return sb.toString();
  }

  public String visible(Form.VisibleComponent component)
  {
    if(StringUtils.isEmpty(unwrap(component.getVisible())))
      return "";
    return "rendered=\"" + unwrap(component.getVisible()) + '\"';
  }

  private String disabled(Form.DisabledComponent component)
  {
    var componentDisabled = unwrap(component.getDisabled());
    Containered parent;
    // Inside a DataTable, a component without its own disabled expression inherits the table's;
    // with an empty component value and table value data.locked, this returns
    // disabled="data.locked".
    if ((parent = context().parent()) instanceof DataTable)
    {
      var table = (DataTable) parent;
      if (StringUtils.isEmpty(componentDisabled))
      {
        var tableDisabled = unwrap(table.getDisabled());
        if (!StringUtils.isEmpty(tableDisabled))
        {
          return "disabled=\"" + tableDisabled + '\"';
        }
      }
    }

    // Outside a table, or when the component has its own value, the component's expression wins.
    if(StringUtils.isEmpty(componentDisabled))
      return "";
    return "disabled=\"" + componentDisabled + '\"';
  }

  private String required(Form.RequiredComponent component)
  {
    if(StringUtils.isEmpty(unwrap(component.getRequired()))){
      return "";
    }

    return "required=\"" + unwrap(component.getRequired()) + '\"';
  }

  private String requiredMessage(Form.RequiredComponent component)
  {
    // The message attribute needs both a required expression and a message, while
    // renderRequiredMessagePart below needs only one of them.
    if (StringUtils.isEmpty(unwrap(component.getRequired())) ||
         StringUtils.isEmpty(unwrap(component.getRequiredMessage())))
    {
      return "";
    }

    return "requiredMessage=\"" + unwrap(component.getRequiredMessage()) + '\"';
  }

  public String renderRequiredMessagePart(RequiredComponent component)
  {
    // Emits the message tag if either a required message or a required expression is set.
    return renderMessagePart(!unwrap(component.getRequiredMessage()).isEmpty() ||
                              !unwrap(component.getRequired()).isEmpty());
  }

  public static String renderMessagePart(Boolean message)
  {
    // A null Boolean would throw while unboxing here.
    if (message)
    {
      return "<p:message id=\"${id}-msg\" for=\"${id}\" styleClass=\"i-message\" />";
    }
    return "";
  }
}
