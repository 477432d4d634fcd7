package com.c.a;

/** Stand-in for the house-ads client's request status (not served here). */
public enum c {
    NO_SERVER
}
