/*
 * Connects the property sheet to process model objects: a provider chooses a property source by
 * the selected object's type, and a sorter orders the categories and the entries inside the
 * Diagram category. Process elements get ElementPropertySource, and known value objects get
 * dedicated or reflection-based sources. Diagram artefacts and labels get plain reflection
 * sources, and anything else yields no properties.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.designer.process.ui.inscription.view.element.value.PropertyBaseValueObjectSource;
import ch.veltavan.ivy.designer.process.ui.inscription.view.element.value.TaskConfigProperties;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.value.Label;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetSorter;

@SuppressWarnings("restriction")
public class ElementSection extends SortablePropertySection
{
  public ElementSection()
  {
    page.setPropertySourceProvider(new ProcessElementPropertyProvider());
    page.setSorter(new ProcessElementPropertySorter());
  }

  @SuppressWarnings("restriction")
  private static class ProcessElementPropertyProvider implements IPropertySourceProvider
  {
    @Override
    public IPropertySource getPropertySource(Object object)
    {
      // The checks run in order and the first match wins, so an object matching several branches
      // gets the earliest source.
      if (object instanceof ZObject)
      {
        ZObject zObject = (ZObject) object;
        // A ZObject with no field identifier is treated as deleted and falls through to the later
        // checks, which return null unless it matches one of them.
        boolean deletedField = zObject.getFieldIdentifier() == null;
        if (!deletedField)
        {
          return new ElementPropertySource(ProcessElementFactory.create(zObject));
        }
      }
      if (object instanceof PropertyBasedValueObject)
      {
        return new PropertyBaseValueObjectSource((PropertyBasedValueObject)object);
      }
      if (object instanceof TaskConfigs)
      {
        return new TaskConfigProperties((TaskConfigs)object);
      }
      if (ComplexValueObjectPropertySource.isSupported(object))
      {
        return new ComplexValueObjectPropertySource(object);
      }
      if (object instanceof DiagramArtefact)
      {
        ReflectionPropertySource source = new ReflectionPropertySource(object);
        // Hides the getters whose display names are diagram, element, pid and style; names are
        // compared after the get prefix is stripped and the first letter lowercased.
        source.filter("diagram", "element", "pid", "style");
        return source;
      }
      if (object instanceof Label)
      {
        ReflectionPropertySource source = new ReflectionPropertySource(object);
        return source;
      }
      return null;
    }
  }

  private static class ProcessElementPropertySorter extends PropertySheetSorter
  {
    private Map<String, Integer> categoryOrder = new HashMap<>();
    private Map<String, Integer> diagramPropertyOrder;

    public ProcessElementPropertySorter()
    {
      // These prefixes make category names sort as strings: an unlisted category "Foo" becomes
      // "0Foo", which sorts before "8888Type" and "9999Diagram", so other categories come first
      // and Diagram comes last.
      categoryOrder.put(ElementPropertySource.CATEGORY_TYPE, 8888);
      categoryOrder.put(ElementPropertySource.CATEGORY_DIAGRAM, 9999);

      diagramPropertyOrder = new HashMap<>();
      diagramPropertyOrder.put("name", 0);
      diagramPropertyOrder.put("description", 1);
    }

    @Override
    public int compareCategories(String categoryA, String categoryB)
    {
      return super.compareCategories(addPriority(categoryA), addPriority(categoryB));
    }

    private String addPriority(String category)
    {
      if (!categoryOrder.containsKey(category))
      {
        return 0+category;
      }
      return categoryOrder.get(category) + category;
    }

    @Override
    public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB)
    {
      return getCollator().compare(addPriority(entryA), addPriority(entryB));
    }

    private String addPriority(IPropertySheetEntry entry)
    {
      String displayName = entry.getDisplayName();
      // Entries outside Diagram compare by plain display name; inside it, name becomes "0name",
      // description "1description" and any other entry, such as shape, "9shape", so name and
      // description lead.
      if (!ElementPropertySource.CATEGORY_DIAGRAM.equals(entry.getCategory()))
      {
        return displayName;
      }
      if (!diagramPropertyOrder.containsKey(displayName))
      {
        return 9+displayName;
      }
      return diagramPropertyOrder.get(displayName) + displayName;
    }
  }
}
