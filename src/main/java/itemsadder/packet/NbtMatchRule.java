package itemsadder.packet;

/**
 * A value expected at an NBT path: the path's keys lead through nested compounds to the last
 * key, whose value must be of the given type and equal the given value.
 */
public class NbtMatchRule {
    private final String[] path;
    private final NbtValueType valueType;
    private final Object value;

    public NbtMatchRule(NbtValueType valueType, Object value, String... path) {
        this.path = path;
        this.valueType = valueType;
        this.value = value;
    }

    public String[] getPath() {
        return path;
    }

    public NbtValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }
}
