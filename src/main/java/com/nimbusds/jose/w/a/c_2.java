package com.nimbusds.jose.w.a;

/**
 * A value that gives its own JSON text in a given style.
 */
public interface c_2 extends b {

    String d(g_2 style);
}
