package itemsadder.packet;

import java.lang.reflect.Modifier;

/**
 * The access of a member, for looking members up by their shape rather than their name.
 */
enum AccessLevel {
    PUBLIC,
    PROTECTED,
    PACKAGE_PRIVATE,
    PRIVATE;

    public static AccessLevel of(int modifiers) {
        if (Modifier.isPublic(modifiers))
            return PUBLIC;
        if (Modifier.isProtected(modifiers))
            return PROTECTED;
        if (Modifier.isPrivate(modifiers))
            return PRIVATE;
        return PACKAGE_PRIVATE;
    }
}
