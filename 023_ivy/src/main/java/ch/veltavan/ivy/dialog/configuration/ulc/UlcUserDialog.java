/*
 * Decorates a project user dialog so that it acts as a ULC rich dialog. The panel class name, the
 * interface descriptor and the event mapping set are computed once in the constructor and kept in
 * final fields. Most getters return or query these cached values. Panel class lookups go through
 * RichDialogPartHelper. The up and down data bindings are the exception: they are read from the
 * dialog's process model on every call.
 */
package ch.veltavan.ivy.dialog.configuration.ulc;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.AbstractUserDialogDecorator;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.IProcessBasedRichDialog;
import ch.veltavan.ivy.richdialog.config.IProjectRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.databinding.DataBindingReader;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class UlcUserDialog extends AbstractUserDialogDecorator implements IProjectRichDialog, IProcessBasedRichDialog {
  private final String panelClassName;
  private final IEventMappingSet eventMappingSet;
  private final IRichDialogDescriptor interfaceDescriptor;
  private final RichDialogPartHelper partHelper;

  public UlcUserDialog(IProjectUserDialog baseDialog) {
    super(baseDialog);
    // For example, if getId() returns "x.y" and getSimpleName() returns "Order", the name is
    // "x.y.OrderPanel".
    this.panelClassName = this.getId() + '.' + this.getSimpleName() + "Panel";
    // The part helper must exist before the next steps, because the event mapping set is loaded
    // through it.
    this.partHelper = new RichDialogPartHelper(getUserDialogPartHelper(), this.panelClassName);
    // The descriptor is fetched with a null progress monitor and cached; every descriptor-based
    // getter below reads this one instance.
    this.interfaceDescriptor = this.getUserDialogPartHelper().getDescriptor(null);
    // Loaded eagerly, so a failure to read the mapping file surfaces as a RuntimeException from
    // the constructor.
    this.eventMappingSet = this.partHelper.getEventMappingSet();
  }

  @Override
  public IFile getViewFile() {
    return getPanelSourceFile();
  }

  @Override
  public String getPanelClassName() {
    return this.panelClassName;
  }

  @Override
  public Class<?> getPanelClass() throws ClassNotFoundException {
    return this.partHelper.getPanelClass();
  }

  @Override
  public IIvyClass<?> getIvyScriptPanelClass() throws ClassNotFoundException {
    return this.partHelper.getIvyScriptPanelClass();
  }

  @Override
  public IFile getPanelSourceFile() {
    // This is the same file that getViewFile returns.
    return getUserDialogPartHelper().getResourceFile(".java");
  }

  /**
   * A rich dialog answers its descriptor's methods (IRdMethodDesc), which the rich-dialog runtime looks its start
   * and interface methods up in; the dialog process's signatures stay in getStartMethodSignatures.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public Set getStartMethods() {
    // The raw Set is passed through unchanged from the descriptor.
    return this.interfaceDescriptor.getStartMethods();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public Set getMethods() {
    return this.interfaceDescriptor.getMethods();
  }

  @Override
  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents() {
    return this.interfaceDescriptor.getAcceptedBroadcastEvents();
  }

  @Override
  public IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEvent(String name) {
    return this.interfaceDescriptor.getAcceptedBroadcastEventByName(name);
  }

  @Override
  public Set<IRdFiredEventDesc> getFiredEvents() {
    return this.interfaceDescriptor.getFiredEvents();
  }

  @Override
  public IRdFiredEventDesc getFiredEvent(String name) {
    return this.interfaceDescriptor.getFiredEventByName(name);
  }

  @Override
  public IEventMappingSet getRichDialogEventMappingSet(IProgressMonitor monitor) {
    // The monitor is ignored, because the set was already loaded in the constructor.
    return this.eventMappingSet;
  }

  @Override
  public Set<IEventMapping> getEventMappings() {
    return this.eventMappingSet.getEventMappings();
  }

  @Override
  public Map<String, String> getDownBindings() {
    // A new reader over the current process model is built on each call, so the result reflects
    // later model changes.
    DataBindingReader reader = new DataBindingReader(ProcessNavigationUtil.getProcess(getProcess().getModel()));
    return reader.getDownBindings();
  }

  @Override
  public Map<String, String> getUpBindings() {
    DataBindingReader reader = new DataBindingReader(ProcessNavigationUtil.getProcess(getProcess().getModel()));
    return reader.getUpBindings();
  }

  @Override
  public IRichDialogDescriptor getRichDialogDescriptor(IProgressMonitor monitor) {
    return this.interfaceDescriptor;
  }
  
  @Override
  public boolean isExternal() {
    // ULC dialogs decorated here always live in the project as source, so they are neither
    // external nor binary.
    return false;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
  
  @Override
  public Object getAdapter(Class adapter) {
    // Adapter lookup is handed to the shared IvyAdapterManager, with this dialog as the adaptable
    // object.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }
}
