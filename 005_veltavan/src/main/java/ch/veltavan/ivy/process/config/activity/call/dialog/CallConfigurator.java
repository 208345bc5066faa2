/*
 * Looks up the start events of a dialog caller's target user dialog and derives which start method
 * and call signature the caller uses. Each query resolves the dialog again through
 * DialogTargetFinder and searches its process deeply for callable starts that are HTML dialog
 * starts. An unknown dialog gives an empty stream, so the lists come back empty. The caller's
 * current call-target signature is matched against these starts, with fallbacks when nothing
 * matches. The call model and view technologies are held for users of this configurator; this
 * class does not read them.
 */
package ch.veltavan.ivy.process.config.activity.call.dialog;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.process.config.activity.call.StartMethod;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CallConfigurator extends AbstractElementHolder<DialogCaller>
{
  /**
   * Function form of getSimpleDialogName, usable directly as a stream mapper.
   */
  public static final Function<UserDialogId, String> AS_NAME = UserDialogId::getSimpleDialogName;
  public final IvyScriptInscriptionModel callModel;
  public final ProjectModel project;
  public final List<String> viewTechs;

  public <P extends DialogCaller> CallConfigurator(AbstractProxyElementConfigurator<P> parent,
          IvyScriptInscriptionModel callModel,
          List<String> viewTechs)
  {
    // Shares the parent's process element and project references, so this holder works on the same
    // element as the configurator that created it.
    super(parent.processElement);
    this.viewTechs = viewTechs;
    this.project = parent.project;
    this.callModel = callModel;
  }

  public List<StartMethod> getStartMethods()
  {
    return getCallableStartEvents(getElement().getTargetDialog().getId())
            .map(StartMethod::new)
            .collect(Collectors.toList());
  }

  /**
   * Picks the start whose signature reference equals the call target's signature, else the first
   * start found. For example, with starts start() and start(String) and a call target load(), the
   * result wraps start(). With no starts, including when the dialog can't be resolved, it wraps
   * CallSignature.EMPTY.
   */
  public StartMethod getStartMethod()
  {
    UserDialogStart targetDialog = getElement().getTargetDialog();
    // Collected into a list because the starts are used twice: once to test for emptiness and once
    // to filter, with get(0) as the fallback.
    var startEvents = getCallableStartEvents(targetDialog.getId()).collect(Collectors.toList());
    if (startEvents.isEmpty())
    {
      return new StartMethod(CallSignature.EMPTY);
    }
    return startEvents.stream()
            .filter(this::matchesCurrentSignature)
            .map(StartMethod::new)
            .findFirst()
            .orElseGet(() -> new StartMethod(startEvents.get(0)));
  }

  /**
   * Uses plain equals on the reference, whereas CallValidator and DialogTargetFinder compare
   * signatures with equalsIgnoreReturn.
   */
  private boolean matchesCurrentSignature(CallableStartEvent start)
  {
    return start.getSignature().toReference().equals(getElement().getCallTarget().getSignature());
  }

  public List<CallSignature> getCallSignatures()
  {
    return getCallableStartEvents(getElement().getTargetDialog().getId())
            .map(CallableStartEvent::getSignature)
            .collect(Collectors.toList());
  }

  /**
   * A dialog that can't be resolved, including one whose lookup throws a data model exception,
   * yields an empty stream rather than null. Only HtmlDialogStart instances pass, although the
   * search asks for the wider CallableStartEvent type.
   */
  private Stream<CallableStartEvent> getCallableStartEvents(UserDialogId userDialogId)
  {
    Optional<IUserDialog> dialog = DialogTargetFinder.findUserDialog(userDialogId, project);
    return dialog.map(
            d -> d
                    .getProcess().getModel()
                    .search()
                    .type(CallableStartEvent.class)
                    .findDeep()
                    .stream()
                    .filter(HtmlDialogStart.class::isInstance))
            .orElseGet(Stream::empty);
  }

  /**
   * Returns the reference of the start matching the call target's signature. If none matches, it
   * falls back to the start method stored on the target dialog, which may name a start that no
   * longer exists; CallValidator checks exactly that case.
   */
  public CallSignatureRef getCallSignature()
  {
    UserDialogStart targetDialog = getElement().getTargetDialog();
    return getCallableStartEvents(targetDialog.getId()).filter(this::matchesCurrentSignature)
            .map(CallableStartEvent::getSignature)
            .map(CallSignature::toReference)
            .findFirst().orElseGet(() -> targetDialog.getStartMethod());
  }

  public interface ConfigurableCall
  {
    CallConfigurator toCallConfigurator();
  }
}
