/*
 * A task end that shows a page, keeping the page template path in the template aspect.
 * TemplateUrlConverter converts in both directions, so the aspect holds a literal-encoded link.
 */
package ch.veltavan.ivy.process.acl.element.event.end;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;

public class TaskEndPageZ extends ProcessElementZ implements TaskEndPage {

  public TaskEndPageZ(ZObject object) {
    super(object);
  }

  @Override
  public void setPageTemplatePath(TemplateUrl endPageTemplatePath) {
    // A null path is written as an empty aspect, as the converter returns an empty string for it.
    setAspect(Aspects.TEMPLATE, TemplateUrlConverter.toTemplateAspect(endPageTemplatePath));
  }

  @Override
  public TemplateUrl getPageTemplatePath() {
    return TemplateUrlConverter.createFromTemplateAspect(findAspect(Aspects.TEMPLATE));
  }

}
