package com.nimbusds.jose.w.a;

import java.io.IOException;

/**
 * A value that writes its own JSON text.
 */
public interface e_2 {

    void a(Appendable out) throws IOException;
}
