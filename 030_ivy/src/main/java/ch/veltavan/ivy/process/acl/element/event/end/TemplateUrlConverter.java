/*
 * Converts a template URL to a literal-encoded link for the template aspect and back.
 */
package ch.veltavan.ivy.process.acl.element.event.end;

import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.util.StringUtil;

public class TemplateUrlConverter {

  public static TemplateUrl createFromTemplateAspect(String templateAspect) {
    return TemplateUrl.create(StringUtil.optionalLiteral2String(templateAspect));
  }

  public static String toTemplateAspect(TemplateUrl template) {
    if (template == null) {
      // A null template is stored as an empty string, not as null.
      return "";
    }
    return StringUtil.string2Literal(template.asLink());
  }

}
