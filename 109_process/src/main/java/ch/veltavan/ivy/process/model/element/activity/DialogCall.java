/*
 * Activity that calls a user dialog through DialogCaller and carries tags.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Tagable;

public interface DialogCall extends Activity, DialogCaller, Tagable
{

}
