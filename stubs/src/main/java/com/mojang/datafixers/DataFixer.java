// Stand-in for Mojang's libraries (datafixerupper, authlib): plain, only the members this project calls.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    /** Upgrades data of the type from one data version to another. */
    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
