/*
 * Describes how to open a rich dialog's panel: its dialog configuration, preferred display, and
 * required and optional arguments by name and type. It also lists which required arguments must
 * not be null. createPanel builds the panel for a task from maps of required and optional argument
 * values.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.workflow.ITask;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public interface IRichDialogPanelDescriptor
{

  IRichDialog getRichDialog();

  String getPreferredDisplay();

  Map<String, Class<?>> getRequiredArgs();

  String[] getRequiredArgsNames();

  Class<?>[] getRequiredArgsTypes();

  List<String> getRequiredArgsNotNull();

  Map<String, Class<?>> getOptionalArgs();

  IRichDialogPanel createPanel(ITask task, Map<String, Object> requiredArgs,
          Map<String, Object> optionalArgs) throws NoSuchMethodException,
          InvocationTargetException, ClassNotFoundException;

}
