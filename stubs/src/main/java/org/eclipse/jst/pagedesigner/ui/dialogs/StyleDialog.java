// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.ui.dialogs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.css.core.internal.util.declaration.CSSPropertyContext;
import org.w3c.dom.Element;

/**
 * The dialog that edits the style of an element: one line per property ("name: value"); on OK
 * the lines are written to the property context.
 */
public class StyleDialog extends Dialog
{
  private final Element element;
  private final CSSPropertyContext context;
  private Text text;

  public StyleDialog(Shell parentShell, PreferenceManager manager, Element element, CSSPropertyContext context)
  {
    super(parentShell);
    this.element = element;
    this.context = context;
  }

  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Style of <" + element.getTagName() + ">");
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite area = (Composite) super.createDialogArea(parent);
    text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 400;
    data.heightHint = 250;
    text.setLayoutData(data);
    StringBuilder builder = new StringBuilder();
    for (String name : context.getPropertyNames())
    {
      builder.append(name).append(": ").append(context.get(name)).append(Text.DELIMITER);
    }
    text.setText(builder.toString());
    return area;
  }

  @Override
  protected void okPressed()
  {
    Map<String, String> typed = new LinkedHashMap<>();
    for (String line : text.getText().split("[;\\r\\n]+"))
    {
      int colon = line.indexOf(':');
      if (colon > 0)
      {
        typed.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    for (String name : new ArrayList<>(context.getPropertyNames()))
    {
      if (!typed.containsKey(name))
      {
        context.set(name, "");
      }
    }
    typed.forEach(context::set);
    super.okPressed();
  }
}
