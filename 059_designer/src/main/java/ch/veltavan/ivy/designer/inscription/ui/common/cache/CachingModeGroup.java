/*
 * Wraps a titled "Caching Mode" group holding one vertical radio per CacheConfig Mode constant,
 * each labeled and tooltipped by the two switch methods. The radios field is package-visible so
 * DataCacheTab can bind the model's mode to it.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.cache;

import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig.Mode;
import ch.veltavan.swt.radio.RadioGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

class CachingModeGroup extends Composite
{
  final RadioGroup radios;

  public CachingModeGroup(Composite parent, int style)
  {
    // The caller's style applies to the inner Group; this composite just fills itself with it.
    super(parent, SWT.NONE);
    setLayout(new FillLayout());

    // create a group with a border and a title
    Group group = new Group(this, style);
    group.setLayout(new GridLayout(1, true));
    group.setText("Caching Mode");

    radios = new RadioGroup(group, RadioGroup.Orientation.VERTICAL, false);
    // Creates one radio per Mode constant, with text and tooltip taken from the methods below.
    radios.addRadiosFor(Mode.class, this::getModeText, this::getModeTooltip);
  }

  /**
   * Each listed Mode returns from the switch; the throw is reached only for a constant not handled
   * here.
   */
  private String getModeText(Mode mode)
  {
    switch (mode)
    {
      case DO_NOT_CACHE:
        return "Do not cache";
      case CACHE:
        return "Cache";
      case INVALIDATE_CACHE:
        return "Invalidate Cache";
    }
    throw new IllegalStateException("Do not know mode " + mode);
  }
  
  private String getModeTooltip(Mode mode)
  {
    switch (mode)
    {
      case DO_NOT_CACHE:
        return "Does not use caching at all.";
      case CACHE:
        return "Use if you call an operation that only reads data";
      case INVALIDATE_CACHE:
        return "Use if you call an operation that modifies data";
    }
    throw new IllegalStateException("Do not know mode " + mode);
  }
}
