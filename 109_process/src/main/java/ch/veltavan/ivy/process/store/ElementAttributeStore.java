package ch.veltavan.ivy.process.store;

import ch.veltavan.ivy.process.model.value.PID;

public class ElementAttributeStore
{
  public static class ValueChange
  {
    public final PID pid;
    public final String attribute;
    public final Object newValue;
    public final Object oldValue;

    /**
     * Argument order is new value before old value.
     */
    public ValueChange(PID pid, String attribute, Object newValue, Object oldValue)
    {
      super();
      this.pid = pid;
      this.attribute = attribute;
      this.newValue = newValue;
      this.oldValue = oldValue;
    }

    @Override
    public String toString()
    {
      // The old value is left out; only the new one is printed.
      return "pid=" + pid + " [" + attribute + "=" + newValue + "]";
    }
  }

}
