/*
 * Builds the Name tab of an inscription editor: it creates a NameTabComposite, binds its name,
 * description, documents and optional tags widgets to a NameTabUiModel through the given binder,
 * and returns the composite. The tags section is built only when the model has a tags model, so
 * the widgets and the model always agree on whether tags are present.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class NameTab extends AbstractUiModelSwtInscriptionTab<NameTabUiModel> implements UiModelInscriptionTab
{
  /**
   * Wraps the configurator in a model whose name field reads and writes the element's name.
   */
  public NameTab(AbstractProxyElementConfigurator<? extends BaseElement> configurator)
  {
    this(new NameTabUiModel(configurator));
  }

  public NameTab(NameTabUiModel model)
  {
    super(model);
  }

  @Override
  public String getTabName()
  {
    return "Name";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    NameTabComposite ui = new NameTabComposite(parent, tabOptions());
    
    binder.bind(model.name).to(ui.name.text);
    
    // Shows or hides the Description label together with the description field.
    binder.bind(model.description).to(ui.description)
      .onVisibleChange(() -> ui.lblDescription.setVisible(ui.description.getVisible()));
   
    ui.docs.bindTo(model.documents);
    
    // Tags widgets exist only when model.tags is non-null (see tabOptions), so this check also
    // guards ui.tags and ui.tagsExpander against null.
    if (model.tags != null)
    {
      binder.bind(model.tags).to(ui.tags);
      // The expander opens only when the element's tags differ from the default.
      ui.tagsExpander.setExpanded(!model.tags.isDefault());
    }
    // Runs after binding and copies the documents viewer's background onto the name and
    // description fields.
    hackThemingColor(ui);
    return ui;
  }

  private static void hackThemingColor(NameTabComposite ui)
  {
    // get eclipse coloring from the documents viewer - quick solution
    ui.name.text.setBackground(ui.docs.documents.getViewer().getControl().getBackground());
    ui.description.setBackground(ui.docs.documents.getViewer().getControl().getBackground());
  }

  private NameTabComposite.NameTabOption tabOptions()
  {
    if (model.tags != null)
    {
     return NameTabComposite.NameTabOption.SHOW_TAGS; 
    }
    return NameTabComposite.NameTabOption.HIDE_TAGS;
  }
  
  
}
