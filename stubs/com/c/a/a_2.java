package com.c.a;

/** Stand-in for the house-ads client's settings entry (not served here): a() is its value. */
public class a_2 {

    private final String value;

    public a_2(String value) {
        this.value = value;
    }

    public String a() {
        return value;
    }
}
