package com.nimbusds.jose.w.a.k;

import com.nimbusds.jose.w.a.g_2;

import java.io.IOException;

/**
 * Writes values of one type as JSON text.
 */
public interface b<T> {

    <E extends T> void a(E value, Appendable out, g_2 style) throws IOException;
}
