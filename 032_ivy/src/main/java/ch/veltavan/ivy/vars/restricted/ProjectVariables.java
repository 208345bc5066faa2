/*
 * Bundles variables, their keys and the root presentation node; the lists are stored as given, not
 * copied.
 */
package ch.veltavan.ivy.vars.restricted;

import java.util.List;

public class ProjectVariables {
    private final List<ProjectVar> vars;
    private final List<ProjectKey> keys;
    private final ProjectVarNode rootNode;

    /**
     * Empty immutable lists and no root node, so rootNode() returns null.
     */
    public ProjectVariables() {
        this(List.of(), List.of(), null);
    }

    public ProjectVariables(List<ProjectVar> vars, List<ProjectKey> keys, ProjectVarNode rootNode) {
        this.vars = vars;
        this.keys = keys;
        this.rootNode = rootNode;
    }

    public List<ProjectVar> vars() {
        return vars;
    }

    public List<ProjectKey> keys() {
        return keys;
    }

    public ProjectVarNode rootNode() {
        return rootNode;
    }
}
