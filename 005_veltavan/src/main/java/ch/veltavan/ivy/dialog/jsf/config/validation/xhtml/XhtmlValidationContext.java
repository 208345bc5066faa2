package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocumentParser;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

/**
 * Context that gives the xhtml validation access to the document, the project,
 * the dialog and the EL type information of the validated file.
 */
public interface XhtmlValidationContext
{
  /**
   * Each presence check below is paired with its accessor: hasProject with project(), hasDialog
   * with dialog().
   */
  List<XmlNode> documentRoots();

  TypeRepository elTypes();

  JavaIndex javaIndex();

  boolean hasProject();

  ProjectModel project();

  boolean hasDialog();

  IProjectUserDialog dialog();

  String filePath();

  /**
   * Returns the EL context in which expressions of the given element are evaluated.
   */
  ElContext elContextFor(XmlElement domElement);

  XmlDocumentParser xmlParser();
}
