/*
 * Reads assignment lines from a script field of a process root object and returns them as maps of
 * one side to the other. The field is found by its aspect name on the object's class, and each
 * line of the form left=right; becomes one entry. The two public getters read different aspects
 * and swap which side becomes the key.
 */
package ch.veltavan.ivy.richdialog.config.databinding;

import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DataBindingReader {
  private static final Logger LOGGER = Logger.getClassLogger(DataBindingReader.class);

  /**
   * Group 1 is the text before the first '=' and group 2 runs to the first ';', so a=b; gives a
   * and b.
   */
  private static final Pattern ASSIGNMENT_INSTR = Pattern.compile("([^=]+)=([^;]+);?");
  private static final String NEWLINE = "\\r?\\n";
  private final ZObject process;

  public DataBindingReader(ZObject process) {
    this.process = process;
  }

  public DataBindingReader(IProcess process) {
    this(process.getModRootZObject());
  }

  public Map<String, String> getDownBindings() {
    // The right side is the key and the left side the value, so x=y maps y to x.
    return getBindings(Aspects.RD_UI_2_RDDATA_ACTION, 2, 1);
  }

  public Map<String, String> getUpBindings() {
    return getBindings(Aspects.RD_RDDATA_2_UI_ACTION, 1, 2);
  }

  private Map<String, String> getBindings(String aspectName, int viewKeyIndex, int dataKeyIndex) {
    Map<String, String> bindings = new HashMap<String, String>();
    String bindingScript = getAspect(aspectName);
    if (StringUtils.isNotBlank(bindingScript)) {
      for (String binding : bindingScript.split(NEWLINE)) {
        Matcher matcher = ASSIGNMENT_INSTR.matcher(binding);
        if (matcher.matches()) {
          // A repeated key keeps the value from the later line.
          bindings.put(matcher.group(viewKeyIndex), matcher.group(dataKeyIndex));
        } else if (StringUtils.isNotBlank(binding)) {
          LOGGER.error("Could not segment databinding ''{0}'' from process ''{1}''",
              new Exception(), binding, process.getName());
        }
      }
      return bindings;
    }
    return bindings;
  }

  private String getAspect(String aspectName) {
    ZField field = process.getZClass().fieldWithAspect(aspectName);
    // With no field for the aspect this yields null, and the caller then returns an empty map.
    return field == null ? null : process.getField().getText(field);
  }

}
