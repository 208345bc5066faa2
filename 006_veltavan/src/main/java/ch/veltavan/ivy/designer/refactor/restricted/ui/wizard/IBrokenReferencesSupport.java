package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.restricted.IWizardSupport;

import java.util.Set;

/**
 * Contract of a resource support that searches for references to the resource.
 */
public interface IBrokenReferencesSupport extends IWizardSupport
{
  /**
   * @return The broken references that point to the changed/new data. Will never return <code>null</code>.
   * Will return an empty Set if the data was not checked or if no broken references were was found.
   */
  Set<IBrokenReference> searchBrokenReferences();
}
