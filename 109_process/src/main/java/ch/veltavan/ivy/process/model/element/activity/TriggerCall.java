/*
 * Activity that calls a process target through ProcessCaller and carries tags.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Tagable;

public interface TriggerCall extends Activity,
        ProcessCaller,
        Tagable
{

}
