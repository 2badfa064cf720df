/*
 * Stand-in for the UTDID device-id holder (com.a.a.c.a_2 of the maker's obfuscated jar):
 * e() gives the id that b.a(Context) made.
 */
package com.a.a.c;

public final class a_2 {

    private final String id;

    a_2(String id) {
        this.id = id;
    }

    public String e() {
        return id;
    }
}
