package com.nimbusds.jose.w.a;

import java.io.IOException;

/**
 * The JSON writing style: the marks around and between arrays, objects, keys and values. The plain
 * style writes strict JSON: every key and string is quoted and escaped, and null values are kept.
 */
public class g_2 {

    private final boolean dropNulls;
    private final boolean quoteAllKeys;

    public g_2() {
        this(false, true);
    }

    /**
     * @param dropNulls    leave out object entries whose value is null
     * @param quoteAllKeys quote every key; when false, a key of letters, digits and '_' that does
     *                     not start with a digit is written bare
     */
    public g_2(boolean dropNulls, boolean quoteAllKeys) {
        this.dropNulls = dropNulls;
        this.quoteAllKeys = quoteAllKeys;
    }

    /** Between two array elements. */
    public void a(Appendable out) throws IOException {
        out.append(',');
    }

    /** After an array element. */
    public void b(Appendable out) throws IOException {
    }

    /** Array start. */
    public void c(Appendable out) throws IOException {
        out.append('[');
    }

    /** Array end. */
    public void d(Appendable out) throws IOException {
        out.append(']');
    }

    /** Before the first array element. */
    public void e(Appendable out) throws IOException {
    }

    /** Whether object entries with a null value are left out. */
    public boolean g() {
        return dropNulls;
    }

    /** Whether the key must be quoted. */
    public boolean h(String key) {
        return quoteAllKeys || !key.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    /** After an object entry's value. */
    public void j(Appendable out) throws IOException {
    }

    /** Between an object entry's key and its value. */
    public void k(Appendable out) throws IOException {
        out.append(':');
    }

    /** Before the first object entry. */
    public void l(Appendable out) throws IOException {
    }

    /** Between two object entries. */
    public void m(Appendable out) throws IOException {
        out.append(',');
    }

    /** Object start. */
    public void n(Appendable out) throws IOException {
        out.append('{');
    }

    /** Object end. */
    public void o(Appendable out) throws IOException {
        out.append('}');
    }

    /** A string value, quoted and escaped. */
    public void p(Appendable out, String value) throws IOException {
        out.append('"');
        i_2.a(value, out, this);
        out.append('"');
    }
}
