/*
 * Keeps a logic bean object together with the interface list generated for its user dialog, so
 * callers can tell whether the dialog's interface has changed since the bean was stored. The
 * object is held in a ClassLoaderLocalVariable. isSameInterface regenerates the list and compares
 * it with the stored one in order, using List.equals.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.jsf.IvyLogicBeanInterfaceCreator;
import ch.veltavan.ivy.java.ClassLoaderLocalVariable;

import java.util.List;

public class IvyLogicBeanHolder
{
  /**
   * Set once in the constructor; reads go through the class-loader-local variable.
   */
  private final ClassLoaderLocalVariable<Object> logicObject = ClassLoaderLocalVariable.create();
  private final List<String> interfaceList;

  public static IvyLogicBeanHolder create(Object logicObject, IUserDialog userDialog)
  {
    List<String> interfaceList = IvyLogicBeanInterfaceCreator.createInterfaceList(userDialog);
    return new IvyLogicBeanHolder(logicObject, interfaceList);
  }

  private IvyLogicBeanHolder(Object logicBeanObject, List<String> interfaceList)
  {
    logicObject.set(logicBeanObject);
    this.interfaceList = interfaceList;
  }

  public Object getLogicObject()
  {
    return logicObject.get();
  }

  public boolean isSameInterface(IUserDialog userDialog)
  {
    List<String> newInterfaceList = IvyLogicBeanInterfaceCreator.createInterfaceList(userDialog);
    return interfaceList.equals(newInterfaceList);
  }
}
