/*
 * Finds hyperlinks in an IvyScript editor by running a visitor over the whole document text at the
 * requested offset, then wrapping each result as a JFace hyperlink. The editor model comes from
 * the viewer control's "scriptModel" data. Without that model, or when the document is blank, no
 * links are reported. Class links are resolved to JDT members through JavaElementResolver, with
 * the project's class loader as context, and open in a Java editor. Variable links select their
 * declaration range in the same viewer. When nothing is found, detectHyperlinks returns null
 * rather than an empty array.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.search.impl.IvyScriptHyperlinksVisitor;
import ch.veltavan.ivy.scripting.language.hyperlink.HyperlinkRegion;
import ch.veltavan.ivy.scripting.language.hyperlink.IIvyScriptHyperlink;
import ch.veltavan.ivy.scripting.language.hyperlink.IvyClassHyperlink;
import ch.veltavan.ivy.scripting.language.hyperlink.IvyScriptVariableHyperlink;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.source.SourceViewer;

public class IvyScriptHyperlinkDetector extends AbstractHyperlinkDetector {

  /**
   * Link to a class reference. Opening it shows the referenced type, or a method of that type when
   * the link carries a method name, in a Java editor.
   */
  private static class TypeHyperlink implements IHyperlink {
    private final IIvyProject ivyProject;
    private final IvyClassHyperlink hyperlink;

    public TypeHyperlink(IIvyProject ivyProject, IvyClassHyperlink hyperlink) {
      this.ivyProject = ivyProject;
      this.hyperlink = hyperlink;
    }

    @Override
    public IRegion getHyperlinkRegion() {
      return getRegion(hyperlink.getHyperlinkRegion());
    }

    @Override
    public String getTypeLabel() {
      return hyperlink.ivyClass.getName();
    }

    @Override
    public String getHyperlinkText() {
      return "Open Type";
    }

    @Override
    public void open() {
      // Any failure while resolving or opening is logged as a warning and swallowed, so a broken
      // link leaves the editor unchanged.
      try {
        IMember javaElement = getJavaElement();
        if (javaElement == null) {
          LOGGER.warn("Can't find referenced element", hyperlink.toString());
          return;
        }
        JavaUI.openInEditor(javaElement);
      }
      catch (Exception ex) {
        LOGGER.warn("Failed to open referenced element", hyperlink.toString());
      }
    }

    /**
     * Only resolver.getJavaElement runs with the project class loader as context. The resolver's
     * constructor already looks up the type, and it runs before that, as does the mapping of
     * parameter types.
     */
    private IMember getJavaElement() throws Exception {
      var tcl = new ThreadContextClassLoaderContext(ivyProject.getProjectClassLoader());
      var resolver = new JavaElementResolver(ivyProject.getProject(), hyperlink.ivyClass.getJavaClass());
      // Each parameter's Java class is kept in the same order. An empty parameter list gives an
      // empty array, which matches a method with no arguments.
      Class<?>[] methodParams = hyperlink.methodParameters.stream()
          .map(ivyClass -> ivyClass.getJavaClass())
          .toArray(Class<?>[]::new);
      return tcl.callInContext(() -> resolver.getJavaElement(hyperlink.methodName, methodParams));
    }
  }

  /**
   * Link to a script variable. Opening it moves within the same viewer instead of opening another
   * editor.
   */
  private static class VariableHyperlink implements IHyperlink {
    private final IvyScriptVariableHyperlink hyperlink;
    private final ITextViewer textViewer;

    public VariableHyperlink(IvyScriptVariableHyperlink hyperlink, ITextViewer textViewer) {
      this.hyperlink = hyperlink;
      this.textViewer = textViewer;
    }

    @Override
    public IRegion getHyperlinkRegion() {
      return getRegion(hyperlink.getHyperlinkRegion());
    }

    @Override
    public String getTypeLabel() {
      return hyperlink.variableName;
    }

    @Override
    public String getHyperlinkText() {
      return "Open Declaration";
    }

    @Override
    public void open() {
      // The declaration region's offset and length are used unchanged as viewer offsets to select
      // the declaration.
      var hyperlinkRegion = getRegion(hyperlink.declarationRegion);
      textViewer.setSelectedRange(hyperlinkRegion.getOffset(), hyperlinkRegion.getLength());
    }
  }

  private static final Logger LOGGER = Logger.getLogger(IvyScriptHyperlinkDetector.class);

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
    IvyScriptEditorModel model = getScriptingModel(textViewer);
    if (model == null) {
      return null;
    }

    // The full document text is analysed; the requested region contributes only its offset.
    final String scriptlet = textViewer.getDocument().get();
    if (StringUtils.isBlank(scriptlet)) {
      return null;
    }

    // The list holds both class and variable links, despite the variable name.
    List<IIvyScriptHyperlink> ivyClassHyperlinks = getHyperlinks(region, model, scriptlet);
    IHyperlink[] hyperlinks = toJfaceLink(textViewer, model, ivyClassHyperlinks);
    if (ArrayUtils.isEmpty(hyperlinks)) {
      return null;
    }
    return hyperlinks;
  }

  private IHyperlink[] toJfaceLink(ITextViewer textViewer, IvyScriptEditorModel model, List<IIvyScriptHyperlink> ivyClassHyperlinks) {
    return ivyClassHyperlinks.stream()
      .map(ivyLink -> {
        // Link kinds other than these two map to null and are filtered out below, so they are
        // dropped without notice.
        if (ivyLink instanceof IvyClassHyperlink) {
          return new TypeHyperlink(model.getIvyProject(), (IvyClassHyperlink)ivyLink);
        } else if (ivyLink instanceof IvyScriptVariableHyperlink) {
          return new VariableHyperlink((IvyScriptVariableHyperlink)ivyLink, textViewer);
        }
        return null;
      })
      .filter(Objects::nonNull)
      .toArray(IHyperlink[]::new);
  }

  @SuppressWarnings("restriction")
  private static List<IIvyScriptHyperlink> getHyperlinks(IRegion region,
      IvyScriptEditorModel model,
      final String scriptlet) {
    var visitor = new IvyScriptHyperlinksVisitor(model.getEngine().getClassRepository(), model.getEngine(), model.getContext());
    // A script exception is only logged. Whatever the visitor reports afterwards is still
    // returned, so a parse failure does not stop detection.
    try {
      visitor.check(scriptlet, region.getOffset());
    }
    catch (IvyScriptException ex) {
      LOGGER.warn("Failed to find hyperlink in scriptlet", ex);
    }
    return visitor.getIvyClassHyperlinks();
  }

  private static IvyScriptEditorModel getScriptingModel(ITextViewer textViewer) {
    // Only a SourceViewer gives access to its control here. Any other viewer, or control data of
    // another type, yields no model, and detection stops.
    if (textViewer instanceof SourceViewer) {
      Object model = ((SourceViewer)textViewer).getControl().getData("scriptModel");
      if (model instanceof IvyScriptEditorModel) {
        return (IvyScriptEditorModel)model;
      }
    }
    return null;
  }

  /**
   * The anonymous region reads through to the given HyperlinkRegion on every call instead of
   * copying its offset and length.
   */
  private static IRegion getRegion(HyperlinkRegion region) {
    return new IRegion() {
      @Override
      public int getOffset() {
        return region.getOffset();
      }

      @Override
      public int getLength() {
        return region.getLength();
      }
    };
  }
}
