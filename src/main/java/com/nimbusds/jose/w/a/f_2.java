package com.nimbusds.jose.w.a;

import java.io.IOException;

/**
 * A value that writes its own JSON text in a given style.
 */
public interface f_2 extends e_2 {

    void c(Appendable out, g_2 style) throws IOException;
}
