/*
 * Wraps an IProcess as a row of the search list, giving its styled label, kind icon, short name
 * and id. toProcessElements is the way rows are made, since the constructor is private.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.icons.AbstractIconFactory;
import ch.veltavan.ivy.guiComponents.ProcessIconUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ProcessElement extends AbstractSelectableElement<IProcess>
{
  private ProcessElement(IProcess process)
  {
    super(process);
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    // Builds "name - namespace [project] : kind". Name and namespace use the default style, the
    // separators and project name the qualifier style, and the kind part the decorations style.
    // For example, process Order in namespace sales of project shop shows as "Order - sales [shop]
    // : " followed by the kind's process name.
    StyledString text = new StyledString();
    text.append(getData().getName());
    text.append(" - ", provider.getQualifierStyler());
    text.append(getData().getNamespace());
    text.append(" [", provider.getQualifierStyler());
    text.append(getData().project().name(), provider.getQualifierStyler());
    text.append("]", provider.getQualifierStyler());
    text.append(" : ", provider.getDecorationsStyler());
    text.append(getData().getKind().getProcessName(), provider.getDecorationsStyler());
    return text;
  }

  @Override
  protected Image getImage(ImageProvider provider)
  {
    return ProcessIconUtil.getIcon(getData().getKind(), (AbstractIconFactory<Image>) provider.getIconFactory());
  }

  @Override
  public String getSimpleName()
  {
    return getData().getName();
  }

  @Override
  public String getId()
  {
    // The path is preferred as id; without one the id is namespace and name, e.g. "sales/Order".
    String path = getData().getPath();
    if (path != null)
    {
      return path;
    }
    return getData().getNamespace() + "/" + getData().getName();
  }

  static Collection<ProcessElement> toProcessElements(Collection<IProcess> processes)
  {
    List<ProcessElement> processElements = new ArrayList<ProcessElement>();
    for (IProcess process : processes)
    {
      processElements.add(new ProcessElement(process));
    }
    return processElements;
  }
}
