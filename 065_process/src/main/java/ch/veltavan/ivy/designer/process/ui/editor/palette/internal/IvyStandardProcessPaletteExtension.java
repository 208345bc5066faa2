/*
 * Fills the process editor palette with its built-in groups and element entries. addGroups
 * registers one group per PaletteGroup constant. addEntries then places model element classes into
 * five of those groups and eight BPMN types into the BPMN group; the THIRD_PARTY group gets
 * nothing here. Within each group, the order of a fixed list becomes the position, through the
 * helper add, which turns each model class into its ZClass type. Both methods assign positions in
 * steps of 1000, starting at 1000.
 */
package ch.veltavan.ivy.designer.process.ui.editor.palette.internal;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPalette;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPaletteExtension;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("rawtypes")
public class IvyStandardProcessPaletteExtension implements IIvyProcessPaletteExtension
{
  @Override
  public void addEntries(IIvyProcessPalette iPalette)
  {
    // The cast means addEntries only accepts an IvyPaletteGroupFactory; any other
    // IIvyProcessPalette implementation fails with a ClassCastException before any entry is added.
    IvyPaletteGroupFactory palette = (IvyPaletteGroupFactory) iPalette;
    // Each call numbers its group's entries from 1000 on its own, so the order of these five calls
    // does not change positions within a group; group positions come from addGroups instead.
    add(palette, PaletteGroup.EVENT_GATEWAY, getEventsAndGateways());
    add(palette, PaletteGroup.ACTIVITY, getActivities());
    add(palette, PaletteGroup.USER_DIALOG, getHtmlDialogElements());
    add(palette, PaletteGroup.CALLABLE_SUB, getCallSubEvents());
    add(palette, PaletteGroup.WEB_SERVICE, getWebserviceEvents());
    
    // The BPMN entries bypass add because they are ZClass values from ClassFinderAssistant rather
    // than model classes, so their positions are written out; they follow the same 1000 to 8000
    // scheme that add would produce for eight elements.
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 1000, ClassFinderAssistant.getInstance().bpmnTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 2000, ClassFinderAssistant.getInstance().bpmnUserTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 3000, ClassFinderAssistant.getInstance().bpmnManualTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 4000, ClassFinderAssistant.getInstance().bpmnScriptTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 5000, ClassFinderAssistant.getInstance().bpmnReceiveTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 6000, ClassFinderAssistant.getInstance().bpmnBusinessRuleTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 7000, ClassFinderAssistant.getInstance().bpmnSendTaskZClass);
    palette.addProcessElementEntry(PaletteGroup.BPMN.getIdentifier(), 8000, ClassFinderAssistant.getInstance().bpmnServiceTaskZClass);
  }

  /**
   * Adds the elements in list order at positions 1000, 2000, 3000 and so on, leaving gaps between
   * neighbours. For example, the thirteen activities run from DialogCall at 1000 to
   * ProcessAnnotation at 13000. An empty list adds nothing.
   */
  private static void add(IvyPaletteGroupFactory palette, PaletteGroup group, List<Class<? extends BaseElement>> elements)
  {
    int position = 1000;
    for (Class<? extends BaseElement> element : elements)
    {
      // ProcessElementFactory maps the model class to the ZClass type that is registered, so the
      // palette receives ZClass types even though the lists hold model classes.
      ZClass legacyType = ProcessElementFactory.getTypeFor(element);
      palette.addProcessElementEntry(group.getIdentifier(), position, legacyType);
      position += 1000;
    }
  }

  @Override
  public void addGroups(IIvyProcessPalette palette)
  {
    // Groups are positioned by enum declaration order, EVENT_GATEWAY at 1000 through BPMN at 6000
    // and THIRD_PARTY at 7000, so reordering the PaletteGroup constants changes the group
    // positions.
    int position = 1000;
    for (PaletteGroup group : PaletteGroup.values())
    {
      palette.addGroup(group.getIdentifier(), group.getLabel(), position);
      position += 1000;
    }
  }

  private static List<Class<? extends BaseElement>> getHtmlDialogElements()
  {
    // The lists come from Arrays.asList, so they are fixed-size, and their order is the position
    // order within the group.
    return Arrays.asList(HtmlDialogStart.class, HtmlDialogMethodStart.class, HtmlDialogEventStart.class, HtmlDialogEnd.class,
        HtmlDialogExit.class);
  }

  private static List<Class<? extends BaseElement>> getActivities()
  {
    return Arrays.asList(DialogCall.class, WebPage.class, UserTask.class, Script.class, Database.class,
        WebServiceCall.class, RestClientCall.class, EMail.class, EmbeddedProcessElement.class, SubProcessCall.class, TriggerCall.class,
        ProgramInterface.class, ProcessAnnotation.class);
  }

  private static List<Class<? extends BaseElement>> getEventsAndGateways()
  {
    // List order sets position: start events first, then gateways and intermediate events, then
    // end events, thirteen entries in all.
    return Arrays.asList(RequestStart.class, ProgramStart.class, ErrorStartEvent.class, SignalStartEvent.class,
        Alternative.class, Split.class, Join.class, TaskSwitchGateway.class, TaskSwitchEvent.class, WaitEvent.class,
        TaskEndPage.class, ErrorEnd.class, TaskEnd.class);
  }

  private List<Class<? extends BaseElement>> getWebserviceEvents()
  {
    return Arrays.asList(WebserviceStart.class, WebserviceEnd.class);
  }

  private List<Class<? extends BaseElement>> getCallSubEvents()
  {
    return Arrays.asList(CallSubStart.class, CallSubEnd.class);
  }
}
