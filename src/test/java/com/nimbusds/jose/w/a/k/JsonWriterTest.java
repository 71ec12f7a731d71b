package com.nimbusds.jose.w.a.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.nimbusds.jose.w.a.e_2;
import com.nimbusds.jose.w.a.g_2;
import com.nimbusds.jose.w.a.i_2;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonWriterTest {

    enum Kind { BOOK }

    public static class Reader {
        public String name = "Ada";
        private boolean active = true;
        private int visits = 3;
        private String secret = "hidden";
        transient String skipped = "no";
        final String fixed = "no";

        public boolean isActive() {
            return active;
        }

        public int getVisits() {
            return visits;
        }
    }

    public static class Member {
        private boolean admin = true;
        public String name = "Ada";
    }

    private static String write(Object value, g_2 style) throws IOException {
        StringBuilder out = new StringBuilder();
        i_2.b(value, out, style);
        return out.toString();
    }

    @Test
    public void writesEveryKindOfValue() throws IOException {
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("title", "A \"quoted\"\nline");
        book.put("pages", 120);
        book.put("price", Double.POSITIVE_INFINITY);
        book.put("tags", Arrays.asList("faith", null, 2L));
        book.put("ids", new int[]{1, 2});
        book.put("flags", new boolean[]{true});
        book.put("items", new Object[]{"x", null});
        book.put("kind", Kind.BOOK);
        book.put("missing", null);
        book.put("reader", new Reader());
        book.put("aware", (e_2) out -> out.append("{\"own\":1}"));
        assertEquals("{\"title\":\"A \\\"quoted\\\"\\nline\",\"pages\":120,\"price\":null,\"tags\":[\"faith\",null,2],"
                + "\"ids\":[1,2],\"flags\":[true],\"items\":[\"x\",null],\"kind\":\"BOOK\",\"missing\":null,"
                + "\"reader\":{\"name\":\"Ada\",\"active\":true,\"visits\":3},\"aware\":{\"own\":1}}", write(book, new g_2()));
    }

    @Test
    public void aPrivateBooleanWithoutAGetterIsLeftOut() throws IOException {
        assertEquals("{\"name\":\"Ada\"}", write(new Member(), new g_2()));
    }

    @Test
    public void theStyleDropsNullsAndQuotesOnlyKeysThatNeedIt() throws IOException {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("plain_key", null);
        entry.put("with space", "\u0001");
        entry.put("name", "x");
        assertEquals("{\"with space\":\"\\u0001\",name:\"x\"}", write(entry, new g_2(true, false)));
        StringBuilder pair = new StringBuilder();
        a.f("k", Collections.emptyList(), pair, new g_2());
        assertEquals("\"k\":[]", pair.toString());
    }

    @Test
    public void exactWritersReplaceAndSupertypeWritersKeepTheirOrder() throws IOException {
        a registry = new a();
        b<String> shout = new b<String>() {
            @Override
            public <E extends String> void a(E value, Appendable out, g_2 style) throws IOException {
                out.append(value.toUpperCase());
            }
        };
        registry.e(shout, String.class);
        assertSame(shout, registry.b(String.class));
        assertNull(registry.b(ArrayList.class));
        assertSame(a.g, registry.c(ArrayList.class));

        b<Object> late = new b<Object>() {
            @Override
            public <E> void a(E value, Appendable out, g_2 style) {
            }
        };
        registry.a(Iterable.class, late);
        assertSame(a.g, registry.c(ArrayList.class));
        assertNull(registry.c(Thread.class));
        registry.a(Thread.class, late);
        assertSame(late, registry.c(Thread.class));
    }
}
