/*
 * Shows a callable sub process as a selectable dialog entry. The styled text gives its name, its
 * path and its kind, and the documentation is its description. The icon comes from the process's
 * call-sub start: it is the standard callable-process icon unless that start's symbol has a custom
 * decorator, which is then resolved against the owning Eclipse project.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.connect;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

final class CallableSubEntry extends AbstractSelectableElement<Process>
{
  public CallableSubEntry(Process proc)
  {
    super(proc);
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    return new StyledString(data.getName())
            .append(' ')
            .append(data.getFullQualifiedName().getPath(), provider.getDecorationsStyler())
            .append(" - Callable Sub Process", provider.getQualifierStyler());
  }

  @Override
  protected Image getImage(ImageProvider provider)
  {
    // The result of findOne is used directly, so the process must contain a CallSubStart;
    // LocalExtensionBrowser builds these entries only from processes reached through such starts.
    CallSubStart start = data.search()
            .type(CallSubStart.class)
            .findOne();
    Symbol symbol = start.getShape().getSymbol();    
    Image image = (Image) provider.getIconFactory().getIvyCallableProcess16();
    // A null symbol or a standard decorator keeps the default icon.
    if (symbol != null && !symbol.hasStandardDecorator())
    {
      IProject project = ProcessNavigationUtil.getProcess(data).getResource().getProject();
      image = provider.getDecoratorImage(project, symbol.decorator().uri(), image);      
    }
    return image;
  }

  @Override
  public String getSimpleName()
  {
    return data.getName();
  }

  @Override
  public String getId()
  {
    // The id is only the process name, so two processes with the same name share an id.
    return data.getName();
  }

  @Override
  public String getDocumentation()
  {
    // A null description becomes an empty string.
    return StringUtils.trimToEmpty(data.getDescription());
  }
}
