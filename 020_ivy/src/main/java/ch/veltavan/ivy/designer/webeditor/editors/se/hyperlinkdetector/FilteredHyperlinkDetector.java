/*
 * Wraps hyperlink detectors so that links whose Java target cannot be resolved are dropped, and
 * the resolvable Java links that remain get a more specific label. detectHyperlinks asks the
 * wrapped detector and filters its result with isValidJavaElementHyperlink. refineHyperlinks then
 * replaces each surviving ITestHyperlink in the array with a RefinedHyperlink carrying the
 * document text under the link. Links of any other type pass through unchanged, and wrap builds
 * one wrapper per detector in the same order.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.hyperlinkdetector;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.core.PackageFragmentRoot;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetectorExtension;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetectorExtension2;
import org.eclipse.jst.jsf.ui.internal.jspeditor.ITestHyperlink;

/**
 * Wrapper for an {@link IHyperlinkDetector} which filters hyperlinks that
 * lead to elements that don't exist
 *
 */
public class FilteredHyperlinkDetector implements IHyperlinkDetector, IHyperlinkDetectorExtension, IHyperlinkDetectorExtension2
{
  /**
   * Delegate that produces the raw hyperlinks and receives the forwarded extension calls.
   */
  private final IHyperlinkDetector hyperlinkDetector;

  public static IHyperlinkDetector[] wrap(IHyperlinkDetector[] hyperlinkDetectors)
  {
    IHyperlinkDetector[] hyperlinkDetectorsWrapper = new IHyperlinkDetector[hyperlinkDetectors.length];
    for (int index = 0; index < hyperlinkDetectors.length; index ++)
    {
      hyperlinkDetectorsWrapper[index] = new FilteredHyperlinkDetector(hyperlinkDetectors[index]);
    }
    return hyperlinkDetectorsWrapper;
  }

  public FilteredHyperlinkDetector(IHyperlinkDetector hyperlinkDetector)
  {
    this.hyperlinkDetector = hyperlinkDetector;
  }

  @Override
  public int getStateMask()
  {
    // Only a delegate implementing IHyperlinkDetectorExtension2 has a state mask; for any other
    // the wrapper throws UnsupportedOperationException.
    if (hyperlinkDetector instanceof IHyperlinkDetectorExtension2)
    {
      return ((IHyperlinkDetectorExtension2) hyperlinkDetector).getStateMask();
    }
    throw new UnsupportedOperationException("This hyperlink detector doesn't support state mask");
  }

  @Override
  public void dispose()
  {
    // Disposal is forwarded only when the delegate supports it; otherwise this is a no-op.
    if (hyperlinkDetector instanceof IHyperlinkDetectorExtension)
    {
      ((IHyperlinkDetectorExtension) hyperlinkDetector).dispose();
    }
  }

  @Override
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
  {
    IHyperlink[] detectHyperlinks = hyperlinkDetector.detectHyperlinks(textViewer, region, canShowMultipleHyperlinks);
    return filterUnknownTargetHyperlinks(textViewer, detectHyperlinks);
  }

  /**
   * Returns null instead of an empty array when nothing survives, including when the delegate
   * returned null, since null tells the caller there are no hyperlinks. The zero-length array
   * passed to toArray makes it allocate one of the right size.
   */
  private IHyperlink[] filterUnknownTargetHyperlinks(ITextViewer textViewer, IHyperlink[] detectHyperlinks)
  {
    IHyperlink[] filteredHyperlinks = new IHyperlink[0];
    if (detectHyperlinks != null)
    {
      filteredHyperlinks = Arrays.asList(detectHyperlinks)
          .stream().filter(this::isValidJavaElementHyperlink)
          .collect(Collectors.toList())
          .toArray(filteredHyperlinks);
    }
    if (filteredHyperlinks.length > 0)
    {
      refineHyperlinks(textViewer, filteredHyperlinks);
      return filteredHyperlinks;
    }

    return null;
  }

  private void refineHyperlinks(ITextViewer textViewer, IHyperlink[] filteredHyperlinks) {
    // Entries are replaced in place, so the order of the filtered links stays unchanged.
    for (int index=0; index<filteredHyperlinks.length; index++)
    {
      IHyperlink hyperlink = filteredHyperlinks[index];
      if (hyperlink instanceof ITestHyperlink)
      {
        try
        {
          // A region outside the document raises BadLocationException, which leaves that entry as
          // it was.
          IRegion region = hyperlink.getHyperlinkRegion();
          IDocument document = textViewer.getDocument();
          if (document != null)
          {
            // Text covered by the link region, e.g. a link over firstName yields firstName.
            String property = document.get(region.getOffset(), region.getLength());
            // Blank text keeps the original hyperlink and its label.
            if (StringUtils.isNotBlank(property))
            {
              filteredHyperlinks[index] = new RefinedHyperlink(hyperlink, property);
            }
          }
        }
        catch (BadLocationException e)
        {
          //ignore
        }
      }
    }
  }
  
  private boolean isValidJavaElementHyperlink(IHyperlink hyperlink)
  {
    // An ITestHyperlink survives only if it resolves to a Java element; all other hyperlink types
    // are kept.
    if (hyperlink instanceof ITestHyperlink)
    {
      if (((ITestHyperlink) hyperlink).determineJavaElement() != null)
      {
        return true;
      }
      return false;
    }

    return true;
  }
  
  /**
   * Decorator that keeps the region, type label and open behaviour of the wrapped link and changes
   * only its text. It is only built for ITestHyperlink instances, which keeps the cast in
   * getHyperlinkText valid.
   */
  private static final class RefinedHyperlink implements IHyperlink
  {
    private static final String OPEN_PROPERTY_MESSAGE = "Open property {0} in {1}";
    private static final String OPEN_JAVA_ELEMENT_MESSAGE = "Open {0}";
    private static final String SRC_DATA_CLASSES_FOLDER = "src_dataClasses";

    private final IHyperlink fHyperlink;
    private final String fProperty;

    private RefinedHyperlink(IHyperlink hyperlink, String property)
    {
      this.fHyperlink = hyperlink;
      this.fProperty = property;
    }

    @Override
    public IRegion getHyperlinkRegion()
    {
      return fHyperlink.getHyperlinkRegion();
    }

    @Override
    public String getTypeLabel()
    {
      return fHyperlink.getTypeLabel();
    }

    @Override
    public String getHyperlinkText()
    {
      IJavaElement javaElement = ((ITestHyperlink) fHyperlink).determineJavaElement();
      if (javaElement != null)
      {
        IJavaElement packageFragmentRoot = javaElement.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
        // The special labels apply only to elements below a package fragment root named
        // src_dataClasses; elsewhere, or when the element no longer resolves, the wrapped link's
        // own text is used.
        if ((packageFragmentRoot instanceof PackageFragmentRoot) && SRC_DATA_CLASSES_FOLDER.equals(packageFragmentRoot.getElementName()))
        {
          if (javaElement instanceof IMethod)
          {
            // For a method the parent is its declaring type, e.g. the text firstName on a method
            // of Person gives Open property firstName in Person.
            String className = javaElement.getParent().getElementName();
            return MessageFormat.format(OPEN_PROPERTY_MESSAGE, fProperty, className);
          }
          else
          {
            // Any other element, such as a type, is labelled with its own name, e.g. Open Person.
            return MessageFormat.format(OPEN_JAVA_ELEMENT_MESSAGE, javaElement.getElementName());
          }
        }
      }

      return fHyperlink.getHyperlinkText();
    }

    @Override
    public void open()
    {
      fHyperlink.open();
    }
  }
}
