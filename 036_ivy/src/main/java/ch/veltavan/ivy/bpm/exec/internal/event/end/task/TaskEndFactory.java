package ch.veltavan.ivy.bpm.exec.internal.event.end.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;

public class TaskEndFactory extends AbstractBpmnElementExecutionFactory<TaskEnd> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(TaskEnd processElement) {
    // A plain task end has no end page: the null path yields NO_UI and the default end page.
    // Extensions come in no fixed order, so this factory may also be asked for a task end page.
    if (processElement instanceof TaskEndPage page) {
      return new TaskEndPageFactory().createElementMetaInfo(page);
    }
    var config = new TaskEndConfig(processElement.getDescription(), null);
    return BpmnElementMetaInfo.create(config, TaskEndExecutor.class);
  }

  @Override
  protected Class<TaskEnd> getElementType() {
    return TaskEnd.class;
  }
}
