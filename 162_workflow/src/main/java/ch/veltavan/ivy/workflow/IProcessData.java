package ch.veltavan.ivy.workflow;

/**
 * The data object belonging to a task.
 */
public interface IProcessData
{
  /**
   * Gets the value of a named object stored in this scope.
   * 
   * @param objName
   *          the name of the object
   * 
   * @return the value
   */
  public Object getValue(String objName);

  /**
   * Sets the value of the given object name and (if necessary) will be written to the server repository. throws
   * FatalObjectException if object value could not be stored to repository due to server problems
   * 
   * WARNING: if negotiations with other threads (other cases) on the same object failed (a version mismatch occurs - a
   * threads later wants to write than a different thread with a better fitting version already write) the object will
   * be inconsistent (see access classes).
   * 
   * WARNING: never invoke a server operation inside an object which will be stored inside the repository. Return the
   * result, each object stores and later set it.
   * 
   * @param objName
   *          the name of the object
   * @param value
   *          value
   * @param storeObjectForNextTask
   *          If true, the object will be stored until the next task is started
   */
  public void setValue(String objName, Object value, boolean storeObjectForNextTask);

  /**
   * Gets all available object name which were stored through the object store method.
   * 
   * @return String array some object names
   */
  public String[] getValueNames();

  /**
   * Gets the call stack belonging to this task.
   * 
   * @return the call stack
   */
  public ICallStack getCallStack();

  /**
   * Replaces the call stack that getCallStack returns. No rule for null is stated here.
   */
  public void setCallStack(ICallStack stack);
}
