/*
 * Turns the JSF templates whose names start with the dialog prefix into view layouts for a
 * project. Each template is wrapped with its own LayoutEngine and the shared FormGenerator. A
 * template also gets the project's HTML layouts when it declares a "layout" variable.
 * forOfflineDialogs changes the prefix and the form field prefix in place and returns this. It
 * must run before getViewLayouts to affect the results.
 */
package ch.veltavan.ivy.dialog.view.layout;

import ch.veltavan.ivy.dialog.view.layout.template.JsfTemplate;
import ch.veltavan.ivy.dialog.view.layout.template.TemplateRepo;
import ch.veltavan.ivy.dialog.view.layout.template.impl.FormGenerator;
import ch.veltavan.ivy.dialog.view.layout.template.impl.HtmlViewLayout;
import ch.veltavan.ivy.dialog.view.layout.template.impl.LayoutEngine;
import ch.veltavan.ivy.dialog.view.layout.template.resource.XmlTemplateRepo;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class HtmlViewLayoutProvider implements IViewLayoutProvider
{
  private String dialogPrefix = "View Type ";
  private final HtmlLayoutProvider layoutProvider;
  private final FormGenerator formGenerator;
  private final TemplateRepo<? extends JsfTemplate> templates;

  public static HtmlViewLayoutProvider ofClasspath()
  {
    return new HtmlViewLayoutProvider(XmlTemplateRepo.fromClasspath());
  }

  public HtmlViewLayoutProvider(TemplateRepo<? extends JsfTemplate> repo)
  {
    this(repo, new HtmlLayoutProvider());
  }

  public HtmlViewLayoutProvider(TemplateRepo<? extends JsfTemplate> templates, HtmlLayoutProvider layoutProvider)
  {
    this.layoutProvider = layoutProvider;
    this.templates = templates;
    // One FormGenerator is shared by every layout this provider produces, so the offline form
    // field prefix reaches all of them.
    this.formGenerator = new FormGenerator(templates);
  }

  public HtmlViewLayoutProvider forOfflineDialogs()
  {
    this.dialogPrefix = "Offline View Type ";
    formGenerator.setFormFieldPrefix("offline form field");
    return this;
  }

  @Override
  public List<ViewLayout> getViewLayouts(Project project)
  {
    // A null project is passed on as a null IIvyProject, yielding only the default layouts.
    var ivyProject = Optional.ofNullable(project).map(IIvyProject::of).orElse(null);
    var htmlLayouts = layoutProvider.getHtmlLayouts(ivyProject);
    return templates.findViewPrefixed(dialogPrefix).stream()
            .map(template -> toLayout(template, htmlLayouts))
            .toList();
  }

  private ViewLayout toLayout(JsfTemplate template, List<HtmlLayout> htmlLayouts)
  {
    // Removes the prefix from the template name, e.g. "View Type Page" becomes "Page".
    var name = StringUtils.substringAfter(template.name(), dialogPrefix);
    var layouter = new LayoutEngine(template);
    if (needsLayout(template))
    {
      return new HtmlViewLayout(name, layouter, formGenerator, htmlLayouts);
    }
    // Templates without a "layout" variable get no page layouts to choose from.
    return new HtmlViewLayout(name, layouter, formGenerator, Collections.emptyList());
  }

  private static boolean needsLayout(JsfTemplate template)
  {
    return template.variables().hasVar("layout");
  }
}
