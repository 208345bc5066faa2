/*
 * Task end page node that stores its page template path in the node config under the "page" key,
 * the same key TaskSwitchEventS uses for its page template.
 */
package ch.veltavan.ivy.process.model.simpl.event.end;

import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class TaskEndPageS extends NodeS implements TaskEndPage
{

  public TaskEndPageS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public void setPageTemplatePath(TemplateUrl pageTemplatePath)
  {
    config().write("page", pageTemplatePath);
  }

  @Override
  public TemplateUrl getPageTemplatePath()
  {
    return config().read("page");
  }

}
