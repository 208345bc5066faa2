/*
 * Provides an SWT composite that fills its parent with a single titled Scope group holding a
 * vertical RadioGroup. The radios are generated from the CacheConfig.Scope enum, and each
 * constant's label and tooltip come from the two switch methods.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.cache;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.swt.layout.GridDataBuilder;
import ch.veltavan.swt.radio.RadioGroup;
import ch.veltavan.swt.radio.RadioGroup.Orientation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

class ScopeGroup extends Composite
{
  final RadioGroup radios;
  
  ScopeGroup(Composite parent, int style) {
    // The style argument is applied to the inner Group, not to this composite, which always uses
    // SWT.NONE.
    super(parent, SWT.NONE);
    this.setLayout(new FillLayout());
    Group group = new Group(this, style);
    group.setLayout(new GridLayout(1, true));
    group.setText("Scope");
    radios = new RadioGroup(group, Orientation.VERTICAL, false);
    // One radio is created per Scope constant, so a constant missing from either switch makes
    // construction fail with IllegalStateException.
    radios.addRadiosFor(CacheConfig.Scope.class, this::getScopeText, this::getScopeTooltip);
    // Stretches the radios horizontally within the one-column grid of the group.
    radios.setLayoutData(GridDataBuilder.create().horizontalFill().toGridData());
  }
  
  private String getScopeText(CacheConfig.Scope scope) {
    switch (scope) {
      case SESSION:
        return "Session";
      case ENVIRONMENT:
        return "Environment";
      case APPLICATION:
        return "Application";
      default:
        throw new IllegalStateException("Do not know scope " + scope);
    }
  }

  private String getScopeTooltip(CacheConfig.Scope scope) {
    switch (scope) {
      case SESSION:
        return "Use this option to cache user specific data.";
      case ENVIRONMENT:
        return "Use this option to cache environment specific data.";
      case APPLICATION:
        return "Use this option to cache global data.";
      default:
        throw new IllegalStateException("Do not know scope " + scope);
    }
  }
}
