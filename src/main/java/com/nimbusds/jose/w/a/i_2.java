package com.nimbusds.jose.w.a;

import com.nimbusds.jose.w.a.k.a;
import com.nimbusds.jose.w.a.k.b;

import java.io.IOException;

/**
 * Writes values as JSON text through the writer registry.
 */
public class i_2 {

    /** The registry of writers, with the defaults. */
    public static final a WRITERS = new a();

    /** Appends the text escaped for a JSON string, without the quotes. */
    public static void a(String text, Appendable out, g_2 style) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20 || (c >= 0x7f && c <= 0x9f) || (c >= 0x2000 && c <= 0x20ff)) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
    }

    /**
     * Appends the value as JSON: null as null, else through the writer registered for its class,
     * then the first for a supertype, then the array or bean writer.
     */
    @SuppressWarnings("unchecked")
    public static void b(Object value, Appendable out, g_2 style) throws IOException {
        if (value == null) {
            out.append("null");
            return;
        }
        Class<?> type = value.getClass();
        b<Object> writer = WRITERS.b(type);
        if (writer == null) {
            writer = WRITERS.c(type);
        }
        if (writer == null) {
            writer = type.isArray() ? a.k : a.j;
        }
        writer.a(value, out, style);
    }
}
