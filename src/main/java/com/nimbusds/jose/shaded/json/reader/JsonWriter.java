/*
 * Registry that picks a JSON writer for a value's class and holds the standard writers. Exact
 * classes map to writers in a HashMap, while supertypes sit in an ordered list that is scanned for
 * the first entry accepting the class. The constructor calls init, which fills both structures, so
 * every new instance starts with the defaults. Each writer emits its punctuation through JSONStyle
 * hooks, so quoting, separators and null skipping come from the style passed in. Nested values go
 * back through JSONValue.writeJSONString, and writeJSONKV is shared by the map writer and the bean
 * writer.
 */
package com.nimbusds.jose.shaded.json.reader;

import net.minidev.json.JSONAware;
import net.minidev.json.JSONAwareEx;
import net.minidev.json.JSONStreamAware;
import net.minidev.json.JSONStreamAwareEx;
import net.minidev.json.JSONStyle;
import net.minidev.json.JSONUtil;
import net.minidev.json.JSONValue;
import net.minidev.json.reader.JsonWriterI;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Registry of JSON writers. Exact classes are looked up in data; supertypes are looked up in the
 * ordered list writerInterfaces, where the earliest matching registration wins.
 */
public class JsonWriter {

    /**
     * Keyed by exact class. getWrite(Class) matches only the class itself, never a subclass.
     */
    private HashMap<Class<?>, JsonWriterI<?>> data = new HashMap<Class<?>, JsonWriterI<?>>();

    /**
     * Kept in registration order, so getWriterByInterface(Class) returns the first entry whose type
     * accepts the class.
     */
    private LinkedList<WriterByInterface> writerInterfaces = new LinkedList<WriterByInterface>();

    /**
     * Without init, neither getWrite nor getWriterByInterface would find anything.
     */
    public JsonWriter() {
        init();
    }

    public static final JsonWriterI<JSONStreamAware> JSONStreamAwareWriter =
            new JsonWriterI<JSONStreamAware>() {
                // Options are ignored; the value writes itself in its own format.
                @Override public <E extends JSONStreamAware> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    e.writeJSONString(appendable);
                }
            };


    /**
     * Unlike JSONStreamAwareWriter, this passes options on to the value.
     */
    public static final JsonWriterI<JSONStreamAwareEx> JSONStreamAwareExWriter =
            new JsonWriterI<JSONStreamAwareEx>() {
                @Override public <E extends JSONStreamAwareEx> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    e.writeJSONString(appendable, options);
                }
            };

    public static final JsonWriterI<JSONAwareEx> JSONJSONAwareExWriter =
            new JsonWriterI<JSONAwareEx>() {
                @Override public <E extends JSONAwareEx> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    // The full text is built in memory by toJSONString(options) and then appended
                    // in one call.
                    appendable.append(e.toJSONString(options));
                }
            };

    public static final JsonWriterI<JSONAware> JSONJSONAwareWriter =
            new JsonWriterI<JSONAware>() {
                @Override public <E extends JSONAware> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    // Options are ignored, so the value's own toJSONString decides its formatting.
                    appendable.append(e.toJSONString());
                }
            };

    /**
     * An empty iterable gets only options.arrayStart and options.arrayStop. Each element is
     * wrapped in options.arrayfirstObject (first) or options.arrayNextElm (later) before, and
     * options.arrayObjectEnd after.
     */
    public static final JsonWriterI<Iterable<? extends Object>> JSONIterableWriter =
            new JsonWriterI<Iterable<? extends Object>>() {
                @Override public <E extends Iterable<? extends Object>> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    options.arrayStart(appendable);

                    boolean first = true;

                    // Iterates the value's own iterator once; a value that can be iterated only
                    // once is used up by this call.
                    for (Object o : e) {
                        if (first) {
                            first = false;
                            options.arrayfirstObject(appendable);
                        } else {
                            options.arrayNextElm(appendable);
                        }

                        // Null elements are written as a bare "null" without dispatching. The
                        // Object[] writer arrayWriter passes them to JSONValue.writeJSONString
                        // instead.
                        if (o == null) {
                            appendable.append("null");
                        } else {
                            JSONValue.writeJSONString(o, appendable, options);
                        }

                        options.arrayObjectEnd(appendable);
                    }

                    options.arrayStop(appendable);
                }
            };

    @SuppressWarnings("unchecked") public static final JsonWriterI<Enum<?>> EnumWriter =
            new JsonWriterI<Enum<?>>() {
                @Override public <E extends Enum<?>> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    // Writes name(), not toString() or the ordinal: a constant RED becomes the
                    // string RED, quoted as the style's writeString decides.
                    options.writeString(appendable, e.name());
                }
            };

    public static final JsonWriterI<Map<String, ? extends Object>> JSONMapWriter =
            new JsonWriterI<Map<String, ? extends Object>>() {
                @Override public <E extends Map<String, ? extends Object>> void writeJSONString(E map, Appendable appendable, JSONStyle options) throws IOException {
                    options.objectStart(appendable);

                    boolean first = true;

                    for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
                        Object value = entry.getValue();

                        // When options.ignoreNull() is set, null values are dropped. Skipped
                        // entries do not use up the first slot, so no separator is left behind.
                        if (value == null && options.ignoreNull()) {
                            continue;
                        }

                        if (first) {
                            options.objectFirstStart(appendable);
                            first = false;
                        } else {
                            options.objectNext(appendable);
                        }

                        // The key is turned into text with toString() here, so a null map key
                        // throws at this point before writeJSONKV's null branch.
                        writeJSONKV(entry.getKey().toString(), value, appendable, options);
                    }

                    options.objectStop(appendable);
                }
            };

    public static final JsonWriterI<Object> beansWriter =
            new JsonWriterI<Object>() {
                @Override
                public <E> void writeJSONString(E e, Appendable appendable, JSONStyle options) {
                    try {
                        // Uses the runtime class, so a subclass's fields are included even when
                        // the declared type is a parent class.
                        Class<?> clazz = e.getClass();

                        options.objectStart(appendable);

                        // false means nothing has been written yet. Each later field is preceded
                        // by options.objectNext.
                        boolean first = false;

                        // Goes from the concrete class up to but not including Object, so a
                        // class's own fields are written before inherited ones.
                        while (clazz != Object.class) {
                            for (Field field : clazz.getDeclaredFields()) {
                                int modifiers = field.getModifiers();
                                // Transient, static and final fields are never written, whatever
                                // their visibility.
                                if ((modifiers & Modifier.TRANSIENT) > 0 ||
                                        (modifiers & Modifier.STATIC) > 0 ||
                                        (modifiers & Modifier.FINAL) > 0) {
                                    continue;
                                }

                                Object value;

                                // Public fields are read directly, without looking for a getter.
                                if ((modifiers & Modifier.PUBLIC) > 0) {
                                    value = field.get(e);
                                } else {
                                    String getter = JSONUtil.getGetterName(field.getName());
                                    Method method = null;

                                    try {
                                        // getDeclaredMethod looks only at the class being walked,
                                        // so a getter inherited from elsewhere or declared in a
                                        // subclass is not found for this field.
                                        method = clazz.getDeclaredMethod(getter);
                                    } catch (Exception ignored) {
                                        // ignore...
                                    }

                                    if (method == null) {
                                        Class<?> type = field.getType();

                                        // Only boolean fields fall back to the "is" name, for
                                        // example isActive for a field named active.
                                        if (type == boolean.class || type == Boolean.class) {
                                            getter = JSONUtil.getIsName(field.getName());
                                            try {
                                                method = clazz.getDeclaredMethod(getter);
                                            } catch (Exception ignored) {
                                                // ignore...
                                            }
                                        }
                                    }

                                    // A non-public field with no matching getter is left out
                                    // silently.
                                    if (method == null) {
                                        continue;
                                    }

                                    value = method.invoke(e);
                                }

                                // A null value is written as a key with a null value unless the
                                // style ignores nulls.
                                if (value != null || !options.ignoreNull()) {
                                    if (first) {
                                        options.objectNext(appendable);
                                    } else {
                                        first = true;
                                    }

                                    writeJSONKV(field.getName(), value, appendable, options);
                                }
                            }

                            clazz = clazz.getSuperclass();
                        }

                        options.objectStop(appendable);
                    } catch (Exception e1) {
                        // Reflection errors, and IOExceptions from the appendable, are wrapped
                        // because this method declares no checked exceptions.
                        throw new RuntimeException(e1);
                    }
                }
            };

    /**
     * The value must be an Object[]; primitive arrays have their own exact-class entries in
     * init(). Elements are separated by options.objectNext only, not by the hooks used for
     * Iterable.
     */
    public static final JsonWriterI<Object> arrayWriter =
            new JsonWriterI<Object>() {
                @Override
                public <E> void writeJSONString(E e, Appendable appendable, JSONStyle options) throws IOException {
                    options.arrayStart(appendable);

                    boolean first = false;

                    // A value that is not an Object[], such as a primitive array, fails here with
                    // ClassCastException.
                    for (Object o : (Object[]) e) {
                        if (first) {
                            options.objectNext(appendable);
                        } else {
                            first = true;
                        }

                        // Null elements are left to JSONValue.writeJSONString, unlike the Iterable
                        // writer, which writes them itself.
                        JSONValue.writeJSONString(o, appendable, options);
                    }

                    options.arrayStop(appendable);
                }
            };


    /**
     * Writes one key/value pair. A null key becomes a bare "null". The key is quoted and escaped
     * only when options.mustProtectKey(key) is true; otherwise it is appended exactly as given.
     */
    @SuppressWarnings("unchecked") public static void writeJSONKV(String key, Object value, Appendable appendable, JSONStyle options) throws IOException {

        if (key == null) {
            appendable.append("null");
        } else if (!options.mustProtectKey(key)) {
            appendable.append(key);
        } else {
            appendable.append('\"');
            JSONValue.escape(key, appendable, options);
            appendable.append('\"');
        }

        // The style writes whatever separates a key from its value.
        options.objectEndOfKey(appendable);

        // String values go through options.writeString rather than JSONValue.writeJSONString.
        if (value instanceof String) {
            options.writeString(appendable, (String) value);
        } else {
            JSONValue.writeJSONString(value, appendable, options);
        }

        // The style's hook after each pair runs even when the value is null.
        options.objectElmStop(appendable);
    }

    @SuppressWarnings("unchecked") public void registerWriterInterfaceLast(Class<?> type, JsonWriterI<?> serializer) {
        // Added at the end, so it is checked only after every earlier entry, including those from
        // init.
        writerInterfaces.addLast(new WriterByInterface(type, serializer));
    }

    @SuppressWarnings("unchecked") public JsonWriterI getWrite(Class type) {
        // Returns null for any class without its own entry, so callers must fall back, for example
        // to getWriterByInterface.
        return data.get(type);
    }

    @SuppressWarnings("unchecked") public JsonWriterI getWriterByInterface(Class<?> type) {
        for (WriterByInterface entry : writerInterfaces) {
            // isAssignableFrom accepts subtypes, for example a HashMap matches the Map.class
            // entry.
            if (entry._interface.isAssignableFrom(type)) {
                return entry._writer;
            }
        }

        // Null means no supertype entry matches, so the caller has to choose another writer.
        return null;
    }

    public void init() {
        registerWriter(new JsonWriterI<String>() {
            @Override
            public void writeJSONString(String e, Appendable appendable, JSONStyle options) throws IOException {
                // Quoting and escaping are left entirely to the style.
                options.writeString(appendable, e);
            }
        }, String.class);

        registerWriter(new JsonWriterI<Boolean>() {
            @Override
            public void writeJSONString(Boolean e, Appendable appendable, JSONStyle options) throws IOException {
                appendable.append(e.toString());
            }
        }, Boolean.class);

        // Infinite and NaN values are written as null because JSON has no literal for them.
        registerWriter(new JsonWriterI<Double>() {
            @Override
            public void writeJSONString(Double e, Appendable appendable, JSONStyle options) throws IOException {
                if (e.isInfinite() || e.isNaN()) {
                    appendable.append("null");
                    return;
                }

                // Double.toString may use exponent form, for example 1e10 becomes 1.0E10, which is
                // a valid JSON number.
                appendable.append(e.toString());
            }
        }, Double.class);

        registerWriter(new JsonWriterI<Date>() {
            @Override
            public void writeJSONString(Date e, Appendable appendable, JSONStyle options) throws IOException {
                // Date.toString() is written as an escaped, quoted string, in that method's
                // default format rather than as a timestamp.
                appendable.append('"');
                JSONValue.escape(e.toString(), appendable, options);
                appendable.append('"');
            }
        }, Date.class);

        registerWriter(new JsonWriterI<Float>() {
            @Override
            public void writeJSONString(Float e, Appendable appendable, JSONStyle options) throws IOException {
                if (e.isInfinite() || e.isNaN()) {
                    appendable.append("null");
                    return;
                }

                appendable.append(e.toString());
            }
        }, Float.class);


        // One writer serves all five classes; toString gives plain decimal digits, so BigInteger
        // values of any size are written in full.
        registerWriter(new JsonWriterI<Number>() {
            @Override
            public void writeJSONString(Number e, Appendable appendable, JSONStyle options) throws IOException {
                appendable.append(e.toString());
            }
        }, Integer.class, Long.class, Byte.class, Short.class, BigInteger.class);

        registerWriter(new JsonWriterI<Boolean>() {
            @Override
            public void writeJSONString(Boolean e, Appendable appendable, JSONStyle options) throws IOException {
                appendable.append(e.toString());
            }
        }, Boolean.class);

        registerWriter(new JsonWriterI<Boolean>() {
            @Override
            public void writeJSONString(Boolean e, Appendable appendable, JSONStyle options) throws IOException {
                appendable.append(e.toString());
            }
        }, Boolean.class);


        // An empty array gives only options.arrayStart and options.arrayStop; {1,2} gives 1,
        // options.objectNext, 2 between them.
        registerWriter(new JsonWriterI<int[]>() {
            @Override
            public void writeJSONString(int[] e, Appendable appendable, JSONStyle options) throws IOException {
                options.arrayStart(appendable);

                boolean first = false;

                for (int val : e) {
                    if (first) {
                        options.objectNext(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Integer.toString(val));
                }

                options.arrayStop(appendable);
            }
        }, int[].class);

        registerWriter(new JsonWriterI<short[]>() {
            @Override
            public void writeJSONString(short[] e, Appendable appendable, JSONStyle options) throws IOException {
                options.arrayStart(appendable);

                boolean first = false;

                for (short val : e) {
                    if (first) {
                        options.objectNext(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Short.toString(val));
                }

                options.arrayStop(appendable);
            }
        }, short[].class);

        registerWriter(new JsonWriterI<long[]>() {
            @Override
            public void writeJSONString(long[] e, Appendable appendable, JSONStyle options) throws IOException {
                options.arrayStart(appendable);

                boolean first = false;

                for (long val : e) {
                    if (first) {
                        options.objectNext(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Long.toString(val));
                }

                options.arrayStop(appendable);
            }
        }, long[].class);


        registerWriter(new JsonWriterI<float[]>() {
            @Override
            public void writeJSONString(float[] e, Appendable appendable, JSONStyle options) throws IOException {
                options.arrayStart(appendable);

                boolean first = false;

                for (float val : e) {
                    if (first) {
                        options.objectNext(appendable);
                    } else {
                        first = true;
                    }

                    // Each element goes through Float.toString, so, for example, 1.5f becomes 1.5.
                    appendable.append(Float.toString(val));
                }

                options.arrayStop(appendable);
            }
        }, float[].class);

        registerWriter(new JsonWriterI<double[]>() {
            @Override
            public void writeJSONString(double[] e, Appendable appendable, JSONStyle options) throws IOException {
                options.arrayStart(appendable);

                boolean first = false;

                for (double val : e) {
                    if (first) {
                        options.objectNext(appendable);
                    } else {
                        first = true;
                    }

                    // Each element goes through Double.toString, with the same exponent form as
                    // the boxed Double writer.
                    appendable.append(Double.toString(val));
                }

                options.arrayStop(appendable);
            }
        }, double[].class);


        registerWriter(new JsonWriterI<boolean[]>() {
            @Override
            public void writeJSONString(boolean[] e, Appendable appendable, JSONStyle options) throws IOException {
                options.arrayStart(appendable);

                boolean first = false;

                for (boolean val : e) {
                    if (first) {
                        options.objectNext(appendable);
                    } else {
                        first = true;
                    }

                    // Each element is written as the bare literal true or false.
                    appendable.append(Boolean.toString(val));
                }

                options.arrayStop(appendable);
            }
        }, boolean[].class);

        // Order matters for getWriterByInterface(): a class that is both a JSONStreamAwareEx and a
        // JSONStreamAware gets JSONStreamAwareExWriter, and a class that is both a Map and an
        // Iterable gets the map writer.
        registerWriterInterfaceLast(JSONStreamAwareEx.class, JSONStreamAwareExWriter);
        registerWriterInterfaceLast(JSONStreamAware.class, JSONStreamAwareWriter);
        registerWriterInterfaceLast(JSONAwareEx.class, JSONJSONAwareExWriter);
        registerWriterInterfaceLast(JSONAware.class, JSONJSONAwareWriter);
        registerWriterInterfaceLast(Map.class, JSONMapWriter);
        registerWriterInterfaceLast(Iterable.class, JSONIterableWriter);
        registerWriterInterfaceLast(Enum.class, EnumWriter);
    }

    /**
     * Each class is stored in the map, so registering a class again replaces its earlier writer;
     * with no classes given, nothing changes.
     */
    public <T> void registerWriter(JsonWriterI<T> serializer, Class<?>... classes) {
        for (Class<?> any : classes) {
            data.put(any, serializer);
        }
    }

    /**
     * One entry of the ordered supertype list: the type and its writer.
     */
    static class WriterByInterface {
        /**
         * Matched with isAssignableFrom, so it can be an interface, an abstract class or a
         * concrete class.
         */
        public Class<?> _interface;
        public JsonWriterI<?> _writer;

        /**
         * Stores both values as given, with no null check.
         */
        public WriterByInterface(Class<?> type, JsonWriterI<?> serializer) {
            this._interface = type;
            this._writer = serializer;
        }
    }
}
