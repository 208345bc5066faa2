/*
 * Runs the methods of a Rich Dialog whose panel is a compiled Java class by calling its public
 * methods through reflection. Regular calls take their parameter classes from the type names in
 * the method descriptor. Start calls take them from the member types of the input tuple. Finishing
 * calls a no-argument "finish" method whose result must be a Tuple. Each lookup or invocation
 * failure is rethrown wrapped in an InvocationTargetException.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.workflow.ITask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Implementation of the API of a binary RichDialog.
 */
class BinaryRichDialogPanelImpl extends RichDialogPanelImpl {
  /**
   * Creates an instance of a binary Rich Dialog.
   * 
   * @param panel the RichDialog panel for which this is the API
   * @param panelDescriptor descriptor of this panel
   * @param task the current task
   */
  public BinaryRichDialogPanelImpl(IRichDialogPanel panel,
          IRichDialogPanelDescriptor panelDescriptor, ITask task) {
    super(panel, panelDescriptor, task);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] callMethodInternal(IRdMethodDesc methodDesc, Object inputArgs[],
          IRichDialogPanel caller) throws InvocationTargetException {
    // The parameter descriptions are read by argument position, so the descriptor must list at
    // least inputArgs.length parameters or get(i) fails.
    Class argTypes[] = new Class[inputArgs.length];
    List<IRdMethodParameterDesc> inputParamDescriptions = methodDesc.getInputParameterDescriptions();
    ClassLoader classLoader = getClassLoader();
    for (int i = 0; i < inputArgs.length; i++) {
      String argTypeName = inputParamDescriptions.get(i).getType();
      try {
        // Type names are resolved through getClassLoader() rather than the loader of this class.
        argTypes[i] = MetaType.forName(argTypeName, classLoader).getJavaClass();
      }
      catch (ClassNotFoundException ex) {
        throw new InvocationTargetException(ex,
                "Unknown method parameter type: " + argTypeName);
      }
    }
    try {
      // getMethod finds only public methods whose parameter classes match exactly, so a declared
      // type resolving to Integer will not match a parameter declared as int.
      Method m = fPanel.getClass().getMethod(methodDesc.getName(), argTypes);
      Object result = m.invoke(fPanel, inputArgs);
      // The single return value is wrapped in a one-element array, and a void method gives {null}.
      return new Object[] {result};
    }
    catch (Exception ex) {
      // This catch also takes NoSuchMethodException, IllegalAccessException and the
      // InvocationTargetException thrown by invoke, which ends up wrapped a second time.
      throw new InvocationTargetException(ex,
              "Execution of method <" + methodDesc + "> on binary RichDialog <"
                      + fPanel.getClass().getPackage().getName() + "> failed.");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void callStartMethodInternal(IRdMethodDesc methodDesc, Tuple inputArgs)
          throws InvocationTargetException {
    MetaType.MetaTypeTuple tupleType = inputArgs.getTupleType();
    // Unlike regular calls, the overload is chosen from the runtime member types of the tuple, not
    // from the method descriptor.
    Class argTypes[] = new Class[tupleType.getMemberCount()];
    Object argValues[] = new Object[tupleType.getMemberCount()];
    for (int i = 0; i < tupleType.getMemberCount(); i++) {
      argTypes[i] = tupleType.getMemberType(i).getJavaClass();
      argValues[i] = inputArgs.get(i);
    }
    try {
      Method m = fPanel.getClass().getMethod(methodDesc.getName(), argTypes);
      m.invoke(fPanel, argValues);
    }
    catch (Exception ex) {
      throw new InvocationTargetException(ex);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Tuple finishStartMethodInternal() throws InvocationTargetException {
    try {
      // If the returned object is not a Tuple, the ClassCastException is caught below and wrapped
      // like any other failure.
      Method m = fPanel.getClass().getMethod("finish"); // NOI18N
      return (Tuple) m.invoke(fPanel);
    }
    catch (Exception ex) {
      throw new InvocationTargetException(ex);
    }
  }

  /**
   * Not supported for binary RichDialogs; always throws.
   * 
   * @return never returns normally
   */
  @Override
  public Object getRichDialogProcessData() {
    throw new UnsupportedOperationException(
            "This method is only implemented for process based rich dialogs.");
  }
}
