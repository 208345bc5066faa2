/*
 * Marker interface that adds nothing to IManager and is bound by default to CaseMapRuntimeManager.
 */
package ch.veltavan.ivy.casemap.runtime.restricted;

import ch.veltavan.ivy.casemap.runtime.internal.CaseMapRuntimeManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(CaseMapRuntimeManager.class)
public interface ICaseMapRuntimeManager extends IManager
{
}
