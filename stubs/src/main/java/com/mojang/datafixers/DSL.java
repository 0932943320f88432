// Stand-in for Mojang's libraries (datafixerupper, authlib): plain, only the members this project calls.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
