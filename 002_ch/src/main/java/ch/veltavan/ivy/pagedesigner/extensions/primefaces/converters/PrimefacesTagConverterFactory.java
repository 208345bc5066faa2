/*
 * Maps the local name of a PrimeFaces tag to an encoder class, creates that encoder, and wraps it
 * in a tag converter chosen by the same name. Names with a dedicated converter get it, and other
 * mapped names get the default converter. Unmapped names, and names whose encoder cannot be
 * constructed, fall back to a converter that shows a placeholder. Tags with no local name after
 * the colon yield null. The map is filled once in the static block and only read afterwards.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.autocomplete.PAutoCompleteEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button.PButtonEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button.PCommandButtonEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button.PCommandLinkEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.button.PLinkEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.calendar.PCalendarEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable.PDataTableEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.fieldset.PFieldsetEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.graphicimage.PGraphicImageEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input.PInputTextEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input.PInputTextareaEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.input.PPasswordEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.output.POutputLabelEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.outputPanel.POutputPanelEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panel.PPanelEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid.PPanelGridEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.progressbar.PProgressBarEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectBooleanCheckboxEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectManyCheckboxEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectOneMenuEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectOneRadioEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spacer.PSpacerEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spinner.PSpinnerEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView.PTabEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView.PTabViewEncoder;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.converter.IConverterFactory;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.w3c.dom.Element;

/**
 * Converter factory for PrimeFaces library tags
 * 
 */
public class PrimefacesTagConverterFactory implements IConverterFactory
{
  private static final Logger LOGGER = Logger.getLogger(PrimefacesTagConverterFactory.class);

  /**
   * Keys are tag names without their namespace prefix. Values are encoder classes that are
   * instantiated anew for each converter, so no encoder instance is shared between elements.
   */
  private static final Map<String, Class<? extends IComponentEncoder>> ENCODER_MAP;

  static
  {
    ENCODER_MAP = new HashMap<String, Class<? extends IComponentEncoder>>();
    ENCODER_MAP.put("calendar", PCalendarEncoder.class);
    ENCODER_MAP.put("spinner", PSpinnerEncoder.class);
    // container
    ENCODER_MAP.put("panel", PPanelEncoder.class);
    ENCODER_MAP.put("outputPanel", POutputPanelEncoder.class);
    ENCODER_MAP.put("panelGrid", PPanelGridEncoder.class);
    ENCODER_MAP.put("dataTable", PDataTableEncoder.class);

    // buttons
    ENCODER_MAP.put("button", PButtonEncoder.class);
    ENCODER_MAP.put("commandButton", PCommandButtonEncoder.class);
    ENCODER_MAP.put("commandLink", PCommandLinkEncoder.class);
    ENCODER_MAP.put("link", PLinkEncoder.class);

    ENCODER_MAP.put("inputText", PInputTextEncoder.class);
    ENCODER_MAP.put("inputTextarea", PInputTextareaEncoder.class);
    ENCODER_MAP.put("password", PPasswordEncoder.class);
    ENCODER_MAP.put("selectBooleanCheckbox", PSelectBooleanCheckboxEncoder.class);
    ENCODER_MAP.put("selectManyCheckbox", PSelectManyCheckboxEncoder.class);
    ENCODER_MAP.put("selectOneRadio", PSelectOneRadioEncoder.class);
    ENCODER_MAP.put("selectOneMenu", PSelectOneMenuEncoder.class);

    ENCODER_MAP.put("outputLabel", POutputLabelEncoder.class);
    ENCODER_MAP.put("progressBar", PProgressBarEncoder.class);
    ENCODER_MAP.put("graphicImage", PGraphicImageEncoder.class);

    ENCODER_MAP.put("tabView", PTabViewEncoder.class);
    ENCODER_MAP.put("tab", PTabEncoder.class);

    ENCODER_MAP.put("spacer", PSpacerEncoder.class);
    ENCODER_MAP.put("fieldset", PFieldsetEncoder.class);

    ENCODER_MAP.put("autoComplete", PAutoCompleteEncoder.class);
  }

  @Override
public ITagConverter createConverter(Element element, int mode)
  {
    // Takes everything after the first colon, e.g. "p:tabView" gives "tabView"; a tag with no
    // colon gives an empty string, and so does "p:".
    String tagWithoutPrefix = StringUtils.substringAfter(element.getTagName(), ":");
    if (StringUtils.isBlank(tagWithoutPrefix))
    {
      // Tags without a local name get null here, rather than the placeholder converter returned
      // for unmapped names.
      return null;
    }
    // The lookup is case-sensitive, so "p:TabView" finds no entry and ends in the placeholder
    // converter.
    Class<? extends IComponentEncoder> encoderClass = ENCODER_MAP.get(tagWithoutPrefix);
    if (encoderClass != null)
    {
      try
      {
        // The encoder is built before the switch so every converter branch receives one; a failure
        // here skips the switch entirely.
        IComponentEncoder componentEncoder = createEncoder(encoderClass, element);
        // Every case label is also a map key. A mapped name without a case here, e.g. "spinner",
        // gets the default converter.
        switch (tagWithoutPrefix)
        {
        case "selectOneRadio":
          return new PrimefacesSelectOneRadioTagConverter(element, componentEncoder);
        case "selectManyCheckbox":
          return new PrimefacesManyCheckboxTagConverter(element, componentEncoder);
        case "panel":
          return new PrimefacesPanelTagConverter(element, componentEncoder);  
        case "tab":
          return new PrimefacesTabTagConverter(element, componentEncoder);
        case "dataTable":
          return new PrimefacesDataTableTagConverter(element, componentEncoder);
        case "fieldset":
          return new PrimefacesFieldsetTagConverter(element, componentEncoder);
        case "tabView":
          return new PrimefacesTabViewTagConverter(element, componentEncoder);
        case "outputLabel":
          return new PrimefacesOutputLabelTagConverter(element, componentEncoder);
        case "panelGrid":
          return new PrimefacesPanelGridTagConverter(element, componentEncoder);
        case "outputPanel":
          return new PrimefacesOutputPanelTagConverter(element, componentEncoder);
        default:
          return new DefaultPrimefacesTagConverter(element, componentEncoder);
        }
      }
      catch (InstantiationException | InvocationTargetException | NoSuchMethodException
              | IllegalAccessException e)
      {
        // Reflection failures are logged, not rethrown, and control falls through to the
        // placeholder converter below.
        LOGGER.error("Create new encoder failed", e);
      }
    }
    // Reached for unmapped tag names and after a failed encoder construction.
    return new UnknownTagConverter(element);
  }

  @Override
public String getSupportedURI()
  {
    // Namespace URI this factory reports as supported; the prefix used in a page does not matter,
    // since only the part after the colon is matched.
    return "http://primefaces.org/ui";
  }

  /**
   * Needs a no-argument constructor on the encoder class. A missing one raises
   * NoSuchMethodException and an inaccessible one IllegalAccessException, and the caller handles
   * both.
   */
  private IComponentEncoder createEncoder(Class<? extends IComponentEncoder> encoderClass,
          Element element) throws InstantiationException, IllegalAccessException, InvocationTargetException,
          NoSuchMethodException
  {
    IComponentEncoder encoder = encoderClass.getDeclaredConstructor().newInstance();
    // Components that need the source element get the host element injected before the encoder is
    // returned, so they hold the element this converter is created for.
    if (encoder.getComponent() instanceof IRequiredElementComponent)
    {
      IRequiredElementComponent requiredElementComponent = (IRequiredElementComponent) encoder.getComponent();
      requiredElementComponent.setRequiredElement(element);
    }
    return encoder;
  }
}
