/*
 * Edits the endpoints of the ports of a web service client: a list of port names, a default
 * endpoint text and a table of fallback URIs. lastSelectedPort is the shared state. The text
 * binding reads and writes its default endpoint, and the fallback table writes its whole URI list
 * back on every change. selectionChanged and portsChanged replace the port list, match the list
 * items to it by name, keep the earlier selection when that name still exists, and otherwise
 * select the first item. An empty port list shows a single disabled placeholder item.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.ui.editor.AbstractSection;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.ui.editor.binding.TextBinding;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.swt.events.SelectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PortDetailsSection extends AbstractSection
{
  /**
   * Must be set through selectionChanged or portsChanged before any refresh, because
   * refreshPortList reads it.
   */
  private List<IWebServicePort> ports;
  private IWebServicePort lastSelectedPort;
  private final TextBinding defaultEndpointTextBinding;
  /**
   * Field initializers run after the superclass constructor, so panel already exists when this
   * composite is made.
   */
  private final EndpointComposite ui = new EndpointComposite(panel, SWT.NONE);

  PortDetailsSection(Composite parent, IModifyable modifyable)
  {
    super(parent, "Endpoint URI", 1);

    GridData gridData = new GridData();
    gridData.verticalAlignment = GridData.CENTER;
    gridData.horizontalAlignment = SWT.FILL;
    gridData.grabExcessHorizontalSpace = true;
    ui.setLayoutData(gridData);

    // With no port the getter gives an empty string, while the setter assumes a port exists; the
    // enabler that follows makes editing depend on lastSelectedPort being non-null.
    defaultEndpointTextBinding = new TextBinding(ui.defaultEndpointText, modifyable,
            () -> (lastSelectedPort == null) ? "" : lastSelectedPort.getDefaultEndpoint(),
            (endpoint) -> lastSelectedPort.setDefaultEndpoint(endpoint));
    defaultEndpointTextBinding.setEnabler(() -> lastSelectedPort != null);

    ui.portsList.addSelectionListener(SelectionAdapter.onWidgetSelected(() -> portChanged(getSelectedPort())));
    // Each edit in the URI column writes the table's full URI list back to the port; edits are
    // ignored while no port is selected.
    ui.fallbackTable.uriColumn.withChangeNotifier(() ->
    {
      if (lastSelectedPort != null)
      {
        lastSelectedPort.setFallbackEndpoints(ui.fallbackTable.getUris());
      }
    });
  }

  public void setExpanded(boolean expand)
  {
    section.setExpanded(expand);
  }

  /**
   * Returns null when nothing is selected or when the selected item is the placeholder, since no
   * port carries that name.
   */
  IWebServicePort getSelectedPort()
  {
    String port = getSelectedPortName();
    if (port == null)
    {
      return null;
    }
    return findPort(port);
  }

  private String getSelectedPortName()
  {
    int selectionIndex = ui.portsList.getSelectionIndex();
    if (selectionIndex < 0)
    {
      return null;
    }
    return ui.portsList.getItem(selectionIndex);
  }

  public void selectionChanged(List<IWebServicePort> selectedPorts)
  {
    this.ports = selectedPorts;
    refreshPortList();
    portChanged(getSelectedPort());
  }

  public void refreshPortList()
  {
    // removeAll comes first so the placeholder is the only item. Once ports exist,
    // removeUnexisting drops the placeholder because findPort cannot match it.
    if (this.ports.isEmpty())
    {
      ui.portsList.removeAll();
      ui.portsList.setEnabled(false);
      ui.portsList.add("<not configurable>");
    }
    else
    {
      // The selected name is read before any removal shifts indices. For example, with ports A and
      // B listed and B selected, if B is gone the selection is empty after reconciling, so index
      // 0, A, gets selected.
      String selectedPortName = getSelectedPortName();
      removeUnexisting();
      addMissing();
      ui.portsList.setEnabled(true);
      if (selectedPortName != null)
      {
        ui.portsList.setSelection(new String[]
        { selectedPortName });
      }
      if (ui.portsList.getSelectionIndex() < 0)
      {
        ui.portsList.setSelection(0);
      }
    }
  }

  private void addMissing()
  {
    for (IWebServicePort port : this.ports)
    {
      if (ui.portsList.indexOf(port.getName()) < 0)
      {
        ui.portsList.add(port.getName());
      }
    }
  }

  private void removeUnexisting()
  {
    for (String portName : ui.portsList.getItems())
    {
      IWebServicePort port = findPort(portName);
      if (port == null)
      {
        // getItems returns a copy, so removing by name inside the loop is fine.
        ui.portsList.remove(portName);
      }
    }
  }

  private IWebServicePort findPort(String portName)
  {
    // Returns null when no port has this name.
    return this.ports.stream().filter(it -> it.getName().equals(portName)).findAny().orElse(null);
  }

  /**
   * refresh calls refreshPortList again, so the list is brought up to date every time the port
   * changes.
   */
  void portChanged(IWebServicePort port)
  {
    if (port == null)
    {
      lastSelectedPort = null;
    }
    else
    {
      lastSelectedPort = port;
    }
    refresh();
  }

  void refresh()
  {
    refreshPortList();
    refreshAddresses();
  }

  private void refreshAddresses()
  {
    defaultEndpointTextBinding.refresh();
    if (lastSelectedPort != null)
    {
      // A selected port fills the table with its fallback URIs; with none the table is empty and
      // is disabled just below.
      ui.fallbackTable.setUris(lastSelectedPort.getFallbackEndpoints());
    }
    else
    {
      ui.fallbackTable.setUris(new ArrayList<>());
    }
    ui.fallbackTable.setEnabled(lastSelectedPort != null);
  }

  /**
   * Does what selectionChanged does, runs refreshAddresses once more, and then lays out the
   * section again so changed sizes take effect.
   */
  public void portsChanged(List<IWebServicePort> selectedPorts)
  {
    this.ports = selectedPorts;
    refreshPortList();
    portChanged(getSelectedPort());
    refreshAddresses();
    section.layout(true, true);
  }
}
