/*
 * Builds meta info for task ends that show a page, storing the element's description and its page
 * template link in a TaskEndConfig that TaskEndExecutor runs.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;

public class TaskEndPageFactory extends AbstractBpmnElementExecutionFactory<TaskEndPage> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(TaskEndPage processElement) {
    // The string asLink yields decides both the executor's priority and its redirect; only null
    // selects the default end page.
    var endPageTemplatePath = processElement.getPageTemplatePath().asLink();
    var config = new TaskEndConfig(processElement.getDescription(), endPageTemplatePath);
    return BpmnElementMetaInfo.create(config, TaskEndExecutor.class);
  }

  @Override
  protected Class<TaskEndPage> getElementType() {
    return TaskEndPage.class;
  }
}
