/*
 * Interface of the form provider, bound by default to DefaultFormManager. instance() fetches the
 * singleton from the global injector.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultFormManager.class)
public interface FormManager extends IResourceDataModelProvider<ProjectFormManager, JsonForm>
{

  static FormManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(FormManager.class);
  }

}
