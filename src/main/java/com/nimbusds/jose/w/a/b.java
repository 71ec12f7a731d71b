package com.nimbusds.jose.w.a;

/**
 * A value that gives its own JSON text.
 */
public interface b {

    /** This value as JSON text. */
    String e();
}
