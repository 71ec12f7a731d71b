package com.nimbusds.jose.shaded.json.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import net.minidev.json.JSONStreamAware;
import net.minidev.json.JSONStyle;
import net.minidev.json.reader.JsonWriterI;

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

    /** Writes the value through the writer that a new registry holds for its class. */
    @SuppressWarnings("unchecked")
    private static String write(Object value, JSONStyle style) throws IOException {
        StringBuilder out = new StringBuilder();
        JsonWriter registry = new JsonWriter();
        JsonWriterI<Object> writer = registry.getWrite(value.getClass());
        if (writer == null) {
            writer = registry.getWriterByInterface(value.getClass());
        }
        if (writer == null) {
            writer = value.getClass().isArray() ? JsonWriter.arrayWriter : JsonWriter.beansWriter;
        }
        writer.writeJSONString(value, out, style);
        return out.toString();
    }

    @Test
    public void writesEveryKindOfValue() throws IOException {
        JSONStyle style = new JSONStyle();
        assertEquals("\"A \\\"quoted\\\"\\nline\"", write("A \"quoted\"\nline", style));
        assertEquals("120", write(120, style));
        assertEquals("null", write(Double.POSITIVE_INFINITY, style));
        assertEquals("[\"faith\",null,2]", write(Arrays.asList("faith", null, 2L), style));
        assertEquals("[1,2]", write(new int[]{1, 2}, style));
        assertEquals("[true]", write(new boolean[]{true}, style));
        assertEquals("[\"x\",null]", write(new Object[]{"x", null}, style));
        assertEquals("\"BOOK\"", write(Kind.BOOK, style));
        assertEquals("{\"name\":\"Ada\",\"active\":true,\"visits\":3}", write(new Reader(), style));
        assertEquals("{\"own\":1}", write((JSONStreamAware) out -> out.append("{\"own\":1}"), style));
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("title", "Grace");
        book.put("pages", 120);
        book.put("missing", null);
        assertEquals("{\"title\":\"Grace\",\"pages\":120,\"missing\":null}", write(book, style));
    }

    @Test
    public void aPrivateBooleanWithoutAGetterIsLeftOut() throws IOException {
        assertEquals("{\"name\":\"Ada\"}", write(new Member(), new JSONStyle()));
    }

    @Test
    public void theStyleDropsNullsAndQuotesOnlyKeysThatNeedIt() throws IOException {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("plain_key", null);
        entry.put("with space", "\u0001");
        entry.put("name", "x");
        assertEquals("{\"with space\":\"\\u0001\",name:\"x\"}", write(entry, new JSONStyle(JSONStyle.FLAG_IGNORE_NULL | JSONStyle.FLAG_PROTECT_KEYS)));
        StringBuilder pair = new StringBuilder();
        JsonWriter.writeJSONKV("k", Collections.emptyList(), pair, new JSONStyle());
        assertEquals("\"k\":[]", pair.toString());
    }

    @Test
    public void exactWritersReplaceAndSupertypeWritersKeepTheirOrder() throws IOException {
        JsonWriter registry = new JsonWriter();
        JsonWriterI<String> shout = new JsonWriterI<String>() {
            @Override
            public <E extends String> void writeJSONString(E value, Appendable out, JSONStyle style) throws IOException {
                out.append(value.toUpperCase());
            }
        };
        registry.registerWriter(shout, String.class);
        assertSame(shout, registry.getWrite(String.class));
        assertNull(registry.getWrite(ArrayList.class));
        assertSame(JsonWriter.JSONIterableWriter, registry.getWriterByInterface(ArrayList.class));

        JsonWriterI<Object> late = new JsonWriterI<Object>() {
            @Override
            public <E> void writeJSONString(E value, Appendable out, JSONStyle style) {
            }
        };
        registry.registerWriterInterfaceLast(Iterable.class, late);
        assertSame(JsonWriter.JSONIterableWriter, registry.getWriterByInterface(ArrayList.class));
        assertNull(registry.getWriterByInterface(Thread.class));
        registry.registerWriterInterfaceLast(Thread.class, late);
        assertSame(late, registry.getWriterByInterface(Thread.class));
    }
}
