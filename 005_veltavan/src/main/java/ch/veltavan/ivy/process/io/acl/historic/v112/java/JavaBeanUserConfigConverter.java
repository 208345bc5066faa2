/*
 * Turns the "userConfig" of six bean-based element types from a text value or an array of lines
 * into an object whose values are strings. The bean class in "config.javaClass" picks special
 * cases: classes in a fixed table store plain text under one key, and a two-line file intermediate
 * event bean config becomes "directory" and "eventId". Other content is read as JSON, with
 * non-text values kept as their JSON text, or as Java properties. When the result is empty,
 * "userConfig" stays removed.
 */
package ch.veltavan.ivy.process.io.acl.historic.v112.java;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JCondition;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.log.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class JavaBeanUserConfigConverter implements JsonConverter {

  private static final Logger LOGGER = Logger.getLogger(JavaBeanUserConfigConverter.class);
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static final Set<String> JAVA_BEAN_BASED = Set.of(
          "ProgramStart",
          "ProgramInterface",
          "WaitEvent",
          "ThirdPartyProgramStart",
          "ThirdPartyProgramInterface",
          "ThirdPartyWaitEvent");

  /**
   * For these bean classes, text config goes under one key. For example, TimerBean with "60" gives
   * {"time":"60"}.
   */
  private static final Map<String, String> BEAN_TO_KEY = Map.of(
      "ch.veltavan.ivy.process.eventstart.beans.TimerBean", "time",
      "ch.veltavan.ivy.process.eventstart.beans.FileStartEventBean", "directory",
      "ch.veltavan.ivy.process.eventstart.beans.AutoProcessStarterEventBean", "seconds",
      "ch.veltavan.ivy.process.extension.beans.Wait", "waitMs",
      "ch.ivy.addon.portalkit.util.CronByGlobalVariableTriggerStartEventBean", "variable"
  );

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.2.2");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
            .filter(JCondition.isType(JAVA_BEAN_BASED)).findElements().stream()
            .map(element -> element.get("config"))
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast)
            .forEach(JavaBeanUserConfigConverter::textConfigToObj);
  }

  private static void textConfigToObj(ObjectNode conf) {
    // The old value is removed first, so an empty result leaves no "userConfig" behind.
    JsonNode oldConfig = conf.remove("userConfig");
    ObjectNode userObj = replace(oldConfig, text(conf.get("javaClass")));
    if (!userObj.isEmpty()) {
      conf.set("userConfig", userObj);
    }
  }

  /**
   * Null, empty arrays and any node that is neither an array nor text all give an empty object.
   */
  private static ObjectNode replace(JsonNode oldConfig, String beanName) {
    var userObj = JsonNodeFactory.instance.objectNode();
    if (oldConfig instanceof ArrayNode arr) {
      if (arr.isEmpty()) {
        return userObj;
      }
      boolean isFileIntermediateEventBean = "ch.veltavan.ivy.process.intermediateevent.beans.FileIntermediateEventBean".equals(beanName);
      // The two fields are used only for exactly two lines. Other sizes fall through to the JSON
      // and property checks.
      if (isFileIntermediateEventBean && arr.size() == 2) {
        userObj.put("directory", arr.get(0).asText());
        userObj.put("eventId", arr.get(1).asText());
        return userObj;
      }
      // A one-line array is never treated as JSON, even if it starts with "{".
      boolean isJson = arr.size() > 1 && arr.get(0).asText().startsWith("{");
      if (isJson) {
        String json = readLines(arr);
        return parse(json);
      }
      List<JsonNode> items = new ArrayList<>();
      arr.forEach(items::add);
      // Every line must be a property line, or the object stays empty. For example, ["a=1","b"]
      // gives {}.
      boolean isProperty = items.stream()
                              .allMatch(JavaBeanUserConfigConverter::isPropertyLine);
      if (isProperty) {
        String props = readLines(arr);
        writeProperties(userObj, props);
      }
    } else if (oldConfig instanceof TextNode text) {
      String content = text.asText();
      String newConfKey = getNewConfigKey(beanName);
      // A mapped bean takes priority over JSON and property detection. Blank text gives an empty
      // object.
      if (newConfKey != null) {
        if (!StringUtils.isBlank(content)) {
          userObj.put(newConfKey, content);
        }
        return userObj;
      }
      boolean isJson = content.startsWith("{") && content.endsWith("}");
      if (isJson) {
        return parse(content);
      }
      // Unless the text was JSON, the raw text is also kept under "converted". For example, "a=1"
      // gives {"a":"1","converted":"a=1"}.
      if (isPropertyLine(text)) {
        writeProperties(userObj, content);
      }
      userObj.put("converted", content);
    }
    return userObj;
  }

  private static String getNewConfigKey(String beanName) {
    if (beanName == null) {
      return null;
    }
    return BEAN_TO_KEY.get(beanName);
  }

  /**
   * Returns null unless the node is text, which covers a missing or non-text "javaClass".
   */
  private static String text(JsonNode node) {
    String beanName = null;
    if (node instanceof TextNode txt) {
      beanName = txt.asText();
    }
    return beanName;
  }

  private static String readLines(ArrayNode arr) {
    List<String> lines = new ArrayList<>();
    arr.elements().forEachRemaining(line -> lines.add(line.asText()));
    return lines.stream().collect(Collectors.joining("\n"));
  }

  /**
   * Input that is not a JSON object fails the cast and is caught, giving an empty object. A value
   * such as {"n":5} becomes {"n":"5"}.
   */
  private static ObjectNode parse(String content) {
    try {
      ObjectNode json = (ObjectNode) MAPPER.readTree(content);
      // bring content to a known state -> keep all values as strings
      json.fieldNames().forEachRemaining(name -> {
        var value = json.get(name);
        if (value instanceof TextNode) {
          return;
        }
        String raw = value.toString();
        json.put(name, raw);
      });
      return json;
    } catch (Exception ex) {
      LOGGER.error("Failed to parse JSON from " + content);
      return JsonNodeFactory.instance.objectNode();
    }
  }

  private static boolean isPropertyLine(JsonNode node) {
    if (node instanceof TextNode txt) {
      String value = txt.asText();
      // Comment lines starting with "#" count as property lines, as do any lines containing "=".
      return value.startsWith("#") || value.contains("=");
    }
    return false;
  }

  private static void writeProperties(ObjectNode userObj, String props) {
    Properties map = createProperties(props);
    map.entrySet().forEach(et -> userObj.put(String.valueOf(et.getKey()), String.valueOf(et.getValue())));
  }

  private static Properties createProperties(String propertyString) {
    try {
      // Null or empty input skips Properties.load.
      if (propertyString == null || propertyString.length() == 0) {
        return new Properties();
      }
      try (StringReader reader = new StringReader(propertyString)) {
        Properties properties = new Properties();
        properties.load(reader);
        return properties;
      }
    } catch (Exception ex) {
      // fall back to empty properties
      LOGGER.warn("Could create a Properties object from the string: " + propertyString, ex);
      return new Properties();
    }
  }
}
