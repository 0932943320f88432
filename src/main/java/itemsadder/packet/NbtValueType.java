package itemsadder.packet;

/**
 * The type of the value an {@link NbtMatchRule} compares.
 */
public enum NbtValueType {
    String,
    Int,
    Double,
    Float,
    Byte,
    Short
}
