package ch.veltavan.ivy.richdialog.config.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * SourceFileCreator creates a java source file from a java template file.
 */
public class PanelSourceFileCreator implements IPanelSourceFileCreater
{
  private static final String PANEL_SOURCE_TEMPLATE = "PanelSource.javatemplate"; //$NON-NLS-1$
  private static final String TEMPLATE_KEY_PACKAGE = "<%=typePackage%>"; //$NON-NLS-1$
  private static final String TEMPLATE_KEY_TYPE_NAME = "<%=typeName%>"; //$NON-NLS-1$
  private static final String TEMPLATE_KEY_SUPERTYPE_NAME = "<%=superTypeName%>"; //$NON-NLS-1$
  private static final String TEMPLATE_KEY_SUPERTYPE_CLASSNAME = "<%=superTypeClassName%>"; //$NON-NLS-1$

  private String fPackage;
  private String fTypeName;
  private String fSuperTypeName;
  private String fSuperTypeClassName;
  private String fTemplate;

  /**
   * Private so that instances come only from the static create factory, typed as the interface.
   */
  private PanelSourceFileCreator(String typePackage, String typeName,
          String superTypeName, String superTypeClassName)
  {
    fPackage = typePackage;
    fTypeName = typeName;
    fSuperTypeName = superTypeName;
    fSuperTypeClassName = superTypeClassName;
    fTemplate = PANEL_SOURCE_TEMPLATE;
  }
  
  public static IPanelSourceFileCreater create(String typePackage, String typeName,
          String superTypeName, String superTypeClassName)
  {
    return new PanelSourceFileCreator(typePackage, typeName, superTypeName, superTypeClassName);
  }

  /**
   * Creates the given source file from the panel source template.
   * 
   * @param srcFile the source file to create
   * @param monitor a progress monitor, or <code>null</code> if no progress monitoring is required
   * @throws ResourceDataModelException if the template cannot be read or the file cannot be written
   */
  @Override
  public void create(IFile srcFile, IProgressMonitor monitor) throws ResourceDataModelException
  {
    InputStream templateIs = null;
    InputStream contentIs = null;
    
    // The monitor may be null, so a non-null one is substituted before it is passed to the file
    // creation.
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    
    try {
      // read template and replace placeholders
      templateIs = getClass().getResourceAsStream(fTemplate);
      // The template is read and the file written with the platform default charset, so both use
      // the same encoding.
      String template = IOUtils.toString(templateIs, Charset.defaultCharset());
      // replace substitutes each key and value literally, so values may contain any character.
      // Each later key is also matched against text already substituted.
      String content = template.replace(TEMPLATE_KEY_PACKAGE, fPackage)
          .replace(TEMPLATE_KEY_TYPE_NAME, fTypeName)
          .replace(TEMPLATE_KEY_SUPERTYPE_NAME, fSuperTypeName)
          .replace(TEMPLATE_KEY_SUPERTYPE_CLASSNAME, fSuperTypeClassName);
      contentIs = IOUtils.toInputStream(content, Charset.defaultCharset());
      
      // create source file
      srcFile.create(contentIs, true, monitor);
    } catch (IOException ex) {
      throw new ResourceDataModelException("Could not read template file", ex);
    } catch (CoreException ex) {
      throw new ResourceDataModelException("Could not write panel source file", ex);
    } finally {
      // Both streams are closed whichever step failed; a stream never opened is still null here.
      IOUtils.closeQuietly(templateIs);
      IOUtils.closeQuietly(contentIs);
    }
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return new StringBuilder("SourceFileCreator for [").append(fPackage).append(".").append(fTypeName)
        .append(" extends ").append(fSuperTypeClassName).append("]").toString();
  }
}
