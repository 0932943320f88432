// Stand-in for Mojang's libraries (datafixerupper, authlib): plain, only the members this project calls.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
