/*
 * Stand-in for the platform: the property of a field, known by its name.
 */
package kd.bos.entity.property;

public class FieldProp {

    private final String name;

    public FieldProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
