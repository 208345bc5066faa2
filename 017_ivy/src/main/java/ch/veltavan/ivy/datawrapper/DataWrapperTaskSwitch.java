/*
 * Wraps a task switch element with a dialog info, a tasks info and a case data info, plus an
 * action info shared with the join node. An update sets types, writes the task links, dialog
 * output types and template URL back through their setters, marks the tasks as a task action, and
 * copies the template URL onto the incoming arcs. A paste also remaps each task's expiry exception
 * to the pasted fields. The summary map lists case and template data and the details of each task.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.CaseDataInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.DialogInfo;
import ch.veltavan.ivy.datawrapper.internal.TasksInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Standard Task Handler (Task Switch)
 *
 */
@SuppressWarnings("restriction")
public class DataWrapperTaskSwitch extends DataWrapperElementWithAction<CaseModifier> implements IDataWrapperWithDialog {

  private IDialogInfo fDialogInfo = new DialogInfo(this, null);

  private ITasksInfo fTasksinfo = new TasksInfo(this, true);

  /**
   * getElement() is called when the field initializers run, which is after the superclass
   * constructor has finished.
   */
  private ICaseDataInfo fCaseDataInfo = new CaseDataInfo(this, getElement(), true);

  public DataWrapperTaskSwitch(ZObject zObject, IIvyProject ivyProject) {
    super(zObject, ivyProject);
  }

  @Override
  protected ActionInfo createActionInfo() {
    return new JoinActionInfo(this);// share the same action info with JOIN node
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    super.updateElement(configurator);
    // The out type is set on the incoming arcs before the element's own type.
    DatawrapperHelper.setOutTypeToInputArcs(getZObject(), getZFacade(), getDefaultTypeName());
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());

    // rewrite the current task data
    fTasksinfo.setOutLinks(fTasksinfo.getOutLinks(), true);

    // Set TemplateURL
    fDialogInfo.setOutputTypes(fDialogInfo.getOutputTypes());
    fDialogInfo.setTemplateURL(fDialogInfo.getTemplateURL());

    fTasksinfo.setTaskAction(true);

    // Runs after setTemplateURL, so the incoming arcs receive the template URL as it was just
    // written.
    updateConnectedInArcs();
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields) {
    super.updateElementPasted(configurator, oldToNewPastedFields);
    updateTaskExpiryExceptionOnPasted(oldToNewPastedFields.getNew());
  }

  public void updateConnectedInArcs() {
    String page = fDialogInfo.getTemplateURL();
    // A page name without a dot gets the ".ivc" extension, so "TaskPage" becomes "TaskPage.ivc"
    // while "form.html" stays the same; a null or empty URL is written to the arcs unchanged.
    if (page != null && page.length() > 0) {
      if (page.indexOf(".") < 0)
        page += ".ivc";
    }
    List<ZObject> connectedSiblings = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.IN);
    for (ZObject arc : connectedSiblings) {
      DataWrapperUtils.setText(page, arc, Aspects.TEMPLATE, getZFacade());
    }
  }

  // IDataWrapperWithDialog
  @Override
  public IDialogInfo getDialogInfo() {
    return fDialogInfo;
  }

  public ITasksInfo getTasksInfo() {
    return fTasksinfo;
  }

  public ICaseDataInfo getCaseDataInfo() {
    return fCaseDataInfo;
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    CaseConfig caze = getCaseDataInfo().getCaseConfig();

    infoMap.put("Case Name", caze.name().getRawMacro());
    infoMap.put("Case Description", caze.description().getRawMacro());
    infoMap.put("TemplateURL", getDialogInfo().getTemplateURL());

    StringBuffer buffer = new StringBuffer();
    List<ITaskInfo> tasks = getTasksInfo().getTasks();
    // For identifiers "A.ivp" and "B.ivp" the buffer holds "A.ivp, B.ivp, ", and cutting the last
    // two characters gives "A.ivp, B.ivp"; an empty task list adds no task keys at all.
    if (tasks.size() > 0) {
      for (ITaskInfo task : tasks) {
        buffer.append(task.getTaskIdentifier());
        buffer.append(", ");
      }
      infoMap.put("Tasks", buffer.substring(0, buffer.length() - 2));
      for (ITaskInfo task : tasks) {
        // The ".ivp" suffix is dropped from the key prefix, so "A.ivp" yields keys such as "A
        // Name" and "A Responsible Role".
        String taskIdentifier = StringUtils.removeEnd(task.getTaskIdentifier(), ".ivp");
        infoMap.put(taskIdentifier + " Name", task.getTaskInfoWrapper().getTaskName());
        infoMap.put(taskIdentifier + " Description", task.getTaskInfoWrapper().getTaskDescription());
        infoMap.put(taskIdentifier + " Responsible Role", task.getTaskInfoWrapper().getRole());
      }
    }
  }

  private void updateTaskExpiryExceptionOnPasted(Collection<ZField> pastedFields) {
    List<ITaskInfo> tasks = getTasksInfo().getTasks();
    String exceptionForPastedElement;
    for (ITaskInfo taskInfo : tasks) {
      // Each task's exception is resolved against the pasted fields, and the task properties are
      // saved after every task rather than once after the loop.
      exceptionForPastedElement = DataWrapperUtils.getExceptionForPastedElement(getZObject(), taskInfo
              .getTaskInfoWrapper().getException(), pastedFields);
      taskInfo.getTaskInfoWrapper().setException(exceptionForPastedElement);
      getTasksInfo().saveProperties();
    }
  }
}
