/*
 * Program activity: sets a greeting from the incoming data's name and returns that same data
 * object.
 */
package calls;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.impl.AbstractUserProcessExtension;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

/** Program activity: greets the name of the process data. */
public class Greeter extends AbstractUserProcessExtension
{
  @Override
  public CompositeObject perform(IRequestId reqId, CompositeObject in, IIvyScriptContext ctxt) throws Exception
  {
    // Throws ClassCastException for process data other than calls.Data.
    Data data = (Data) in;
    // A null name yields "Hello null".
    data.setGreeting("Hello " + data.getName());
    return data;
  }
}
