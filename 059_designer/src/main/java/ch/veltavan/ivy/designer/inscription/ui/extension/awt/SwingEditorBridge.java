/*
 * Hosts a legacy Swing configuration editor inside an SWT composite through one shared
 * GridBag-laid-out JPanel. createSwingWrapper embeds that panel in SWT, and
 * embeddLegacySwingEditor swaps the editor's component into it and then fires a "dirty" change on
 * the panel. The inner PropertyChanges, obtained from changes, attaches and detaches the listeners
 * given to the constructor. The "configuration" listeners go on the editor's top component, and
 * the dirty listener goes on every component of its tree.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension.awt;

import ch.veltavan.awt.swt.EmbeddedSwingControl;
import ch.veltavan.awtExt.AWTUtil;
import ch.veltavan.ivy.process.extension.ICommonProcessExtensionConfigurationEditor;
import ch.veltavan.ivy.process.extension.impl.AbstractProcessExtensionConfigurationEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.swt.widgets.Composite;

public class SwingEditorBridge
{
  /**
   * Single Swing root shared by the SWT wrapper and every embedded editor, so replacing its
   * children changes what the wrapper shows.
   */
  private final JPanel swingRootGui = new JPanel(new GridBagLayout());

  private final PropertyChangeListener[] configurationPropertyChangeListeners;
  private final PropertyChangeListener dirtyPropertyChangeListener;

  public SwingEditorBridge(PropertyChangeListener[] val, PropertyChangeListener dirtyListener)
  {
    configurationPropertyChangeListeners = val;
    dirtyPropertyChangeListener = dirtyListener;
  }

  public org.eclipse.swt.widgets.Composite createSwingWrapper(org.eclipse.swt.widgets.Composite container)
  {
    // The SWT wrapper does not copy the panel; it shows whatever the panel holds at the time.
    return new EmbeddedSwingControl(container, 1) {
      @Override
      public Composite getLayoutAncestor() {
        return container;
      }

      @Override
      protected JComponent createSwingComponent() {
        return swingRootGui;
      }
    };
  }

  public void embeddLegacySwingEditor(ICommonProcessExtensionConfigurationEditor editorExtension)
  {
    // Clearing first means repeated calls replace the previous editor instead of stacking
    // components in the same grid cell.
    swingRootGui.removeAll();
    boolean editorIsNeedingAllSpace = false;
    // Only AbstractProcessExtensionConfigurationEditor can ask for full space; every other editor
    // type takes the top-aligned branch.
    if (editorExtension instanceof AbstractProcessExtensionConfigurationEditor)
      editorIsNeedingAllSpace = ((AbstractProcessExtensionConfigurationEditor) editorExtension)
        .shouldEditorFillAllSpace();

    if (editorIsNeedingAllSpace)
    {
      AWTUtil.constrain(swingRootGui, editorExtension.getComponent(), 0, 0, 1, 1, GridBagConstraints.BOTH,
              GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 0, 0, 0);

    }
    else
    {
      // The editor row gets no vertical weight (0.0), so it keeps its preferred height. The empty
      // JPanel in row 1 takes weight 1.0 and absorbs the remaining height, which pins the editor
      // to the top.
      AWTUtil.constrain(swingRootGui, editorExtension.getComponent(), 0, 0, 1, 1, GridBagConstraints.BOTH,
              GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);

      AWTUtil.constrain(swingRootGui, new JPanel(), 0, 1, 1, 1, GridBagConstraints.BOTH,
              GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
    }
    // The values false and true always differ, so the event fires on every call and notifies
    // listeners registered on the root panel for "dirty".
    swingRootGui.firePropertyChange("dirty", false, true);
  }

  /**
   * Depth-first, pre-order walk that adds the root before its descendants. A null component adds
   * nothing.
   */
  private static void collectAllComponents(java.awt.Component component, List<java.awt.Component> allComponents) {
    if (component == null) {
      return;
    }
    allComponents.add(component);
    if (component instanceof java.awt.Container) {
      for (java.awt.Component child : ((java.awt.Container)component).getComponents()) {
        collectAllComponents(child, allComponents);
      }
    }
  }

  public PropertyChanges changes(ICommonProcessExtensionConfigurationEditor ext)
  {
    return new PropertyChanges(ext);
  }
  
  /**
   * Bound to one editor; with a null editor every method returns without doing anything.
   */
  public class PropertyChanges
  {
    private final ICommonProcessExtensionConfigurationEditor editorExtension;

    public PropertyChanges(ICommonProcessExtensionConfigurationEditor ext) {
      editorExtension = ext;
    }
    
    public void addConfigurationListeners() {
      if (editorExtension == null) {
        return;
      }
      java.awt.Component component = editorExtension.getComponent();
      // The configuration listeners watch only the "configuration" property of the editor's top
      // component, not its children.
      for (PropertyChangeListener listener : configurationPropertyChangeListeners) {
        component.addPropertyChangeListener("configuration", listener);
      }
    }

    public void removeConfigurationListeners() {
      if (editorExtension == null) {
        return;
      }
      java.awt.Component component = editorExtension.getComponent();
      for (PropertyChangeListener listener : configurationPropertyChangeListeners) {
        component.removePropertyChangeListener("configuration", listener);
      }
    }

	public void addListenersToAllElements() {
	  if (editorExtension == null) {
	    return;
	  }
	  List<java.awt.Component> allComponents = new ArrayList<>();
	  // The dirty listener is registered for every property on every component in the tree,
	  // including the root.
	  collectAllComponents(editorExtension.getComponent(), allComponents);
	  for (java.awt.Component component : allComponents) {
	    component.addPropertyChangeListener(dirtyPropertyChangeListener);
	  }
	}

	public void removeListenersToAllElements() {
	  if (editorExtension == null) {
	    return;
	  }
	  List<java.awt.Component> allComponents = new ArrayList<>();
	  // Removal walks the tree again, so it reaches only the components present at that moment.
	  collectAllComponents(editorExtension.getComponent(), allComponents);
	  for (java.awt.Component component : allComponents) {
	    component.removePropertyChangeListener(dirtyPropertyChangeListener);
	  }
	}
  }  
  
}
