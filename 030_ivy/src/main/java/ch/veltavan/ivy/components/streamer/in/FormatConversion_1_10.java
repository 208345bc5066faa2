/*
 * Rewrites text values from older files for the newer format, handling its own cases and passing
 * everything else to its superclass. A task-switch field's "taskData" text is parsed as
 * properties, and each role entry gets a numeric type entry derived from its value. The table is
 * then written back as text. A program-interface field's "outerBean" value is swapped for another
 * class name. Each rewritten text is offered to the superclass chain again.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatConversion_1_10 extends FormatConversion_1_11 {
    
    private ZClass taskSwitchZClass;
    private ZClass piZClass;
    /**
     * Matches ""#"" followed by a plus sign with optional spaces around it; group 1 is the rest,
     * e.g. ""#"" + in.user gives in.user.
     */
    private Pattern pattern = Pattern.compile("\"\"#\"\" *\\+ *(.*)");
    
    public FormatConversion_1_10(AbstractFileInParser parser) {
        super(parser);
        taskSwitchZClass = ClassFinderAssistant.getInstance().taskSwitchZClass;
        piZClass = ClassFinderAssistant.getInstance().programInterfaceZClass;
    }
    
    /**
     * Only two cases are handled here: a non-empty taskData text of a task-switch field, or this
     * exact outerBean value. Anything else, and a null or failed conversion, reaches the
     * superclass unchanged.
     */
    SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText) {
        if (field.getZClass() == taskSwitchZClass && subFieldId.equals("taskData") && oldText != null && oldText.length() != 0) {
            try {
                String newText = transformProp(oldText);
                if (newText != null)
                    return textCmd(field, subFieldId, newText);
            } catch (Exception ex) {
                // With assertions disabled the failure is silent and the old text falls through to
                // the superclass call below.
                assert false : Arrays.toString(new Object[] {"Cannot transform task properties", ex});
            }
        } else if (field.getZClass() == piZClass && "outerBean".equals(subFieldId) && "\"veltavan.cs.webapp.pi.BeanShellScript\"".equals(oldText)) {
            return textCmd(field, subFieldId, "\"veltavan.cs.webapp.pi.outerBeans.BeanShellScript\"");
        }
        return super.textCommandReplacement(field, subFieldId, oldText);
    }
    
    /**
     * Later conversions in the chain still see the new text; only if none of them claims it is a
     * plain text command built.
     */
    private SpecsCommand textCmd(ZField field, String aspect, String text) {
        SpecsCommand comm = super.textCommandReplacement(field, aspect, text);
        if (comm != null)
            return comm;
        else
            return new ZFTextCommand(field, aspect, text, getZFacade());
    }

    private String transformProp(String propText) throws IOException {
        Properties prop = readTaskProperties(propText);
        // The loop walks a separate key set, so entries can be added and removed inside it without
        // disturbing the iteration.
        Iterator keys = getRelevantKeys(prop).iterator();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            String role = prop.getProperty(key, "");
            if (key.endsWith(".ROL")) { // assignedRole
                // Derived keys keep the prefix with its dot, e.g. "t1.ROL" gives "t1.AUT" and
                // "t1.TYPE"; the .AUT entry is removed whatever its value.
                final String autoKey = key.substring(0, key.length() - 3) + "AUT";
                final String typeKey = key.substring(0, key.length() - 3) + "TYPE";
                String autoSkip = prop.getProperty(autoKey, "0");
                prop.remove(autoKey);
                // An auto-start flag of "1" wins and leaves the role as it is. Otherwise a value
                // without a dot, including an empty or missing role, is fixed (0). A pattern match
                // is cut to its captured part with type 3, and any other value gets type 2.
                if ("1".equals(autoSkip)) {
                    prop.put(typeKey, String.valueOf(ROLE_AUTO_START));
                } else if (role.indexOf('.') == -1) {// a role display name
                    prop.put(typeKey, String.valueOf(ROLE_FIXED));
                } else {
                    Matcher matcher = pattern.matcher(role);
                    if (matcher.matches()) {
                        String dispName = matcher.group(1);
                        prop.put(key, dispName);
                        prop.put(typeKey, String.valueOf(USER_FROM_ATTR));
                    } else {
                        prop.put(typeKey, String.valueOf(ROLE_FROM_ATTR));
                    }
                }
            } else if (key.endsWith(".EXROL")) { // exclusiveInRole
                // "t1.EXROL" gives "t1.EXTYPE"; "__NONE" drops the role entry and stores -1,
                // otherwise the .ROL rules apply without the auto-start case.
                final String extypeKey = key.substring(0, key.length() - 5) + "EXTYPE";
                if ("__NONE".equals(role)) {
                    prop.remove(key);
                    prop.put(extypeKey, String.valueOf(DELETE_TASK));
                } else if (role.indexOf('.') == -1) {// a role display name
                    prop.put(extypeKey, String.valueOf(ROLE_FIXED));
                } else {
                    Matcher matcher = pattern.matcher(role);
                    if (matcher.matches()) {
                        String dispName = matcher.group(1);
                        prop.put(key, dispName);
                        prop.put(extypeKey, String.valueOf(USER_FROM_ATTR));
                    } else {
                        prop.put(extypeKey, String.valueOf(ROLE_FROM_ATTR));
                    }
                }
            }
        }
        return writeTaskProperties(prop);
    }
    
    private Properties readTaskProperties(String propText) throws IOException {
        StringReader reader = new StringReader(propText);
        Properties props = new Properties();
        props.load(reader);
        return props;
    }
    
    private String writeTaskProperties(Properties properties) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // store adds this comment and a timestamp line and writes entries in table order, so
            // the key order may differ from the input.
            properties.store(stream, "Transformed by FormatConversionOneTen");
        } catch (Exception ex) { // should be unreachable
            assert false : "Problem with deserialization of property string: " + ex;
        }
        return stream.toString();
    }
    
    /**
     * Collects every .ROL and .EXROL key, plus the .ROL key matching each .AUT key even where the
     * table has none, e.g. "t2.AUT" adds "t2.ROL"; the set merges duplicates.
     */
    private HashSet<String> getRelevantKeys(Properties prop) {
        HashSet<String> keys = new HashSet<String>();
        Iterator iter = prop.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            if (key.endsWith(".ROL") || key.endsWith(".EXROL")) {
                keys.add(key);
            } else if (key.endsWith(".AUT")) {
                keys.add(key.substring(0, key.length() - 3) + "ROL");
            }
        }
        return keys;
    }

    /**
     * Numeric values written into the TYPE and EXTYPE entries.
     */
    private static final int DELETE_TASK = -1;
    private static final int ROLE_FIXED = 0;
    private static final int ROLE_AUTO_START = 1;
    private static final int ROLE_FROM_ATTR = 2;
    private static final int USER_FROM_ATTR = 3;

}
