/*
 * Wraps a rich dialog process end. An update only sets the element's own type, and the summary map
 * gets no entries. Its extra info object is a NodeInfo that represents no aspect.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.NodeInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogEnd;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperRichDialogProcessEnd extends DataWrapperNode<RichDialogEnd> {

  /**
   * Created once with this wrapper and final, so getRichDialogProcessEndInfo returns the same
   * instance for the wrapper's whole life.
   */
  private final IRichDialogProcessEndInfo richDialogProcessEndInfo = new RichDialogProcessEndInfo(this);

  public DataWrapperRichDialogProcessEnd(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
  }

  /**
   * Contains additional properties of an rich dialog process end.
   *
   */
  @SuppressWarnings("restriction")
  private static class RichDialogProcessEndInfo extends NodeInfo<DataWrapperRichDialogProcessEnd> implements
          IRichDialogProcessEndInfo {

    protected RichDialogProcessEndInfo(DataWrapperRichDialogProcessEnd dw) {
      super(dw);
    }

    @Override
    public boolean representsAspect(String aspect) {
      // Returns false for every aspect string.
      return false;
    }
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    // Unlike other nodes, no outgoing arcs are inscribed; only the type is set.
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
  }

  public IRichDialogProcessEndInfo getRichDialogProcessEndInfo() {
    return richDialogProcessEndInfo;
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {

  }
}
