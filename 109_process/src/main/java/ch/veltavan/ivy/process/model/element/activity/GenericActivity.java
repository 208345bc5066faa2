/*
 * Activity subtype that declares no members of its own.
 */
package ch.veltavan.ivy.process.model.element.activity;

public interface GenericActivity extends Activity
{

}
