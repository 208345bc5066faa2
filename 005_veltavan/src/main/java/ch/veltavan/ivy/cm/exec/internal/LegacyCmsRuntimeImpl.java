/*
 * Adapts the deprecated LegacyCmsRuntime contract to the current CMS API. It returns the macro
 * fixed at construction, and routes lookups and references for the passed cms through
 * ContentManagement.of, with no state of its own beyond that macro.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.LegacyCmsRuntime;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.impl.ICmMacro;

import java.util.Optional;

@SuppressWarnings("deprecation")
public class LegacyCmsRuntimeImpl implements LegacyCmsRuntime {

  private final ICmMacro macro;

  public LegacyCmsRuntimeImpl(ICmMacro macro) {
    this.macro =  macro;
  }

  @Override
  public ICmMacro coMacro() {
    return macro;
  }

  @Override
  public Optional<ContentObject> find(ContentManagementSystem cms, String uri) {
    return ContentManagement.of(cms).findObject(uri);
  }

  @Override
  public String cr(ContentManagementSystem cms, String uri) {
    return ContentManagement.of(cms).ref(uri);
  }

}
