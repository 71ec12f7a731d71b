package com.nimbusds.jose.w.a.k;

import com.nimbusds.jose.w.a.c_2;
import com.nimbusds.jose.w.a.e_2;
import com.nimbusds.jose.w.a.f_2;
import com.nimbusds.jose.w.a.g_2;
import com.nimbusds.jose.w.a.h_2;
import com.nimbusds.jose.w.a.i_2;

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
 * Registry of JSON writers. Exact classes are looked up in a_4; supertypes are looked up in the
 * ordered list b, where the earliest matching registration wins.
 */
public class a {

    /**
     * Keyed by exact class. b(Class) matches only the class itself, never a subclass.
     */
    private HashMap<Class<?>, b<?>> a_4 = new HashMap<Class<?>, b<?>>();

    /**
     * Kept in registration order, so c(Class) returns the first entry whose type accepts the
     * class.
     */
    private LinkedList<x> b = new LinkedList<x>();

    /**
     * The defaults are registered at construction, so a new instance can already write strings,
     * numbers, arrays, maps and iterables.
     */
    public a() {
        d();
    }

    public static final b<e_2> c =
            new b<e_2>() {
                @Override public <E extends e_2> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    e.a(appendable);
                }
            };


    /**
     * Unlike c, this passes options on to the value.
     */
    public static final b<f_2> d =
            new b<f_2>() {
                @Override public <E extends f_2> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    e.c(appendable, options);
                }
            };

    public static final b<c_2> e =
            new b<c_2>() {
                @Override public <E extends c_2> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    appendable.append(e.d(options));
                }
            };

    public static final b<com.nimbusds.jose.w.a.b> f =
            new b<com.nimbusds.jose.w.a.b>() {
                @Override public <E extends com.nimbusds.jose.w.a.b> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    appendable.append(e.e());
                }
            };

    /**
     * An empty iterable gets only options.c and options.d. Each element is wrapped in options.e
     * (first) or options.a (later) before, and options.b after.
     */
    public static final b<Iterable<? extends Object>> g =
            new b<Iterable<? extends Object>>() {
                @Override public <E extends Iterable<? extends Object>> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    options.c(appendable);

                    boolean first = true;

                    for (Object o : e) {
                        if (first) {
                            first = false;
                            options.e(appendable);
                        } else {
                            options.a(appendable);
                        }

                        // Null elements are written as a bare "null" without dispatching. The
                        // Object[] writer k passes them to i_2.b instead.
                        if (o == null) {
                            appendable.append("null");
                        } else {
                            i_2.b(o, appendable, options);
                        }

                        options.b(appendable);
                    }

                    options.d(appendable);
                }
            };

    @SuppressWarnings("unchecked") public static final b<Enum<?>> h =
            new b<Enum<?>>() {
                @Override public <E extends Enum<?>> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    options.p(appendable, e.name());
                }
            };

    /**
     * Entries come in the map's own iteration order.
     */
    public static final b<Map<String, ? extends Object>> i =
            new b<Map<String, ? extends Object>>() {
                @Override public <E extends Map<String, ? extends Object>> void a(E map, Appendable appendable, g_2 options) throws IOException {
                    options.n(appendable);

                    boolean first = true;

                    for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
                        Object value = entry.getValue();

                        // When options.g() is set, null values are dropped. Skipped entries do not
                        // use up the first slot, so no separator is left behind.
                        if (value == null && options.g()) {
                            continue;
                        }

                        if (first) {
                            options.l(appendable);
                            first = false;
                        } else {
                            options.m(appendable);
                        }

                        a.f(entry.getKey().toString(), value, appendable, options);
                    }

                    options.o(appendable);
                }
            };

    /**
     * Reflection writer. Only non-transient, non-static, non-final fields are written, walking
     * from the runtime class up to, but not including, Object.
     */
    public static final b<Object> j =
            new b<Object>() {
                @Override
                public <E> void a(E e, Appendable appendable, g_2 options) {
                    try {
                        Class<?> clazz = e.getClass();

                        options.n(appendable);

                        // false means nothing has been written yet. Each later field is preceded
                        // by options.m, so three fields give x m y m z.
                        boolean first = false;

                        while (clazz != Object.class) {
                            for (Field field : clazz.getDeclaredFields()) {
                                int modifiers = field.getModifiers();
                                if ((modifiers & Modifier.TRANSIENT) > 0 ||
                                        (modifiers & Modifier.STATIC) > 0 ||
                                        (modifiers & Modifier.FINAL) > 0) {
                                    continue;
                                }

                                Object value;

                                if ((modifiers & Modifier.PUBLIC) > 0) {
                                    value = field.get(e);
                                } else {
                                    // Non-public fields are read through a no-arg getter declared
                                    // on the same class. Inherited getters are not seen by
                                    // getDeclaredMethod.
                                    String getter = h_2.a(field.getName());
                                    Method method = null;

                                    try {
                                        method = clazz.getDeclaredMethod(getter);
                                    } catch (Exception ignored) {
                                        // ignore...
                                    }

                                    if (method == null) {
                                        Class<?> type = field.getType();

                                        if (type == boolean.class || type == Boolean.class) {
                                            getter = h_2.b(field.getName());
                                            try {
                                                method = clazz.getDeclaredMethod(getter);
                                            } catch (Exception ignored) {
                                                // ignore...
                                            }
                                        }
                                    }

                                    // A field with no getter is left out of the output rather than
                                    // failing.
                                    if (method == null) {
                                        continue;
                                    }

                                    value = method.invoke(e);
                                }

                                if (value != null || !options.g()) {
                                    if (first) {
                                        options.m(appendable);
                                    } else {
                                        first = true;
                                    }

                                    a.f(field.getName(), value, appendable, options);
                                }
                            }

                            // Fields come in getDeclaredFields order, subclass fields before
                            // superclass fields.
                            clazz = clazz.getSuperclass();
                        }

                        options.o(appendable);
                    } catch (Exception e1) {
                        // Checked reflection and IO failures surface as RuntimeException, so a
                        // caller never sees an IOException from this writer.
                        throw new RuntimeException(e1);
                    }
                }
            };

    /**
     * The value must be an Object[]; primitive arrays have their own exact-class entries in d().
     * Elements are separated by options.m only, not by the hooks used for Iterable.
     */
    public static final b<Object> k =
            new b<Object>() {
                @Override
                public <E> void a(E e, Appendable appendable, g_2 options) throws IOException {
                    options.c(appendable);

                    boolean first = false;

                    for (Object o : (Object[]) e) {
                        if (first) {
                            options.m(appendable);
                        } else {
                            first = true;
                        }

                        i_2.b(o, appendable, options);
                    }

                    options.d(appendable);
                }
            };


    /**
     * Writes one key/value pair. A null key becomes a bare "null". The key is quoted and escaped
     * only when options.h(key) is true; otherwise it is appended exactly as given.
     */
    @SuppressWarnings("unchecked") public static void f(String key, Object value, Appendable appendable, g_2 options) throws IOException {

        if (key == null) {
            appendable.append("null");
        } else if (!options.h(key)) {
            appendable.append(key);
        } else {
            appendable.append('\"');
            i_2.a(key, appendable, options);
            appendable.append('\"');
        }

        options.k(appendable);

        // String values go through options.p rather than i_2.b.
        if (value instanceof String) {
            options.p(appendable, (String) value);
        } else {
            i_2.b(value, appendable, options);
        }

        options.j(appendable);
    }

    /**
     * Appended last, so it loses to any earlier registration whose type also matches.
     */
    @SuppressWarnings("unchecked") public void a(Class<?> type, b<?> serializer) {
        b.addLast(new x(type, serializer));
    }

    @SuppressWarnings("unchecked") public b b(Class type) {
        return a_4.get(type);
    }

    /**
     * Returns null when no registered supertype matches.
     */
    @SuppressWarnings("unchecked") public b c(Class<?> type) {
        for (x entry : b) {
            if (entry.a.isAssignableFrom(type)) {
                return entry.b;
            }
        }

        return null;
    }

    public void d() {
        e(new b<String>() {
            @Override
            public void a(String e, Appendable appendable, g_2 options) throws IOException {
                options.p(appendable, e);
            }
        }, String.class);

        e(new b<Boolean>() {
            @Override
            public void a(Boolean e, Appendable appendable, g_2 options) throws IOException {
                appendable.append(e.toString());
            }
        }, Boolean.class);

        // Infinite and NaN values are written as null because JSON has no literal for them.
        e(new b<Double>() {
            @Override
            public void a(Double e, Appendable appendable, g_2 options) throws IOException {
                if (e.isInfinite() || e.isNaN()) {
                    appendable.append("null");
                    return;
                }

                appendable.append(e.toString());
            }
        }, Double.class);

        // Written as the quoted, escaped Date.toString().
        e(new b<Date>() {
            @Override
            public void a(Date e, Appendable appendable, g_2 options) throws IOException {
                appendable.append('"');
                i_2.a(e.toString(), appendable, options);
                appendable.append('"');
            }
        }, Date.class);

        e(new b<Float>() {
            @Override
            public void a(Float e, Appendable appendable, g_2 options) throws IOException {
                if (e.isInfinite() || e.isNaN()) {
                    appendable.append("null");
                    return;
                }

                appendable.append(e.toString());
            }
        }, Float.class);


        // One writer is shared by Integer, Long, Byte, Short and BigInteger; each is written with
        // its toString().
        e(new b<Number>() {
            @Override
            public void a(Number e, Appendable appendable, g_2 options) throws IOException {
                appendable.append(e.toString());
            }
        }, Integer.class, Long.class, Byte.class, Short.class, BigInteger.class);

        e(new b<Boolean>() {
            @Override
            public void a(Boolean e, Appendable appendable, g_2 options) throws IOException {
                appendable.append(e.toString());
            }
        }, Boolean.class);

        e(new b<Boolean>() {
            @Override
            public void a(Boolean e, Appendable appendable, g_2 options) throws IOException {
                appendable.append(e.toString());
            }
        }, Boolean.class);


        // An empty array gives only options.c and options.d; {1,2} gives 1, options.m, 2 between
        // them.
        e(new b<int[]>() {
            @Override
            public void a(int[] e, Appendable appendable, g_2 options) throws IOException {
                options.c(appendable);

                boolean first = false;

                for (int val : e) {
                    if (first) {
                        options.m(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Integer.toString(val));
                }

                options.d(appendable);
            }
        }, int[].class);

        e(new b<short[]>() {
            @Override
            public void a(short[] e, Appendable appendable, g_2 options) throws IOException {
                options.c(appendable);

                boolean first = false;

                for (short val : e) {
                    if (first) {
                        options.m(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Short.toString(val));
                }

                options.d(appendable);
            }
        }, short[].class);

        e(new b<long[]>() {
            @Override
            public void a(long[] e, Appendable appendable, g_2 options) throws IOException {
                options.c(appendable);

                boolean first = false;

                for (long val : e) {
                    if (first) {
                        options.m(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Long.toString(val));
                }

                options.d(appendable);
            }
        }, long[].class);


        e(new b<float[]>() {
            @Override
            public void a(float[] e, Appendable appendable, g_2 options) throws IOException {
                options.c(appendable);

                boolean first = false;

                for (float val : e) {
                    if (first) {
                        options.m(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Float.toString(val));
                }

                options.d(appendable);
            }
        }, float[].class);

        e(new b<double[]>() {
            @Override
            public void a(double[] e, Appendable appendable, g_2 options) throws IOException {
                options.c(appendable);

                boolean first = false;

                for (double val : e) {
                    if (first) {
                        options.m(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Double.toString(val));
                }

                options.d(appendable);
            }
        }, double[].class);


        e(new b<boolean[]>() {
            @Override
            public void a(boolean[] e, Appendable appendable, g_2 options) throws IOException {
                options.c(appendable);

                boolean first = false;

                for (boolean val : e) {
                    if (first) {
                        options.m(appendable);
                    } else {
                        first = true;
                    }

                    appendable.append(Boolean.toString(val));
                }

                options.d(appendable);
            }
        }, boolean[].class);

        // Order matters for c(): a class that is both an f_2 and an e_2 gets d, and a class that
        // is both a Map and an Iterable gets the map writer.
        a(f_2.class, d);
        a(e_2.class, c);
        a(c_2.class, e);
        a(com.nimbusds.jose.w.a.b.class, f);
        a(Map.class, i);
        a(Iterable.class, g);
        a(Enum.class, h);
    }

    /**
     * HashMap.put means a later call for the same class replaces the earlier writer.
     */
    public <T> void e(b<T> serializer, Class<?>... classes) {
        for (Class<?> any : classes) {
            a_4.put(any, serializer);
        }
    }

    /**
     * One entry of the ordered supertype list: the type a and its writer b.
     */
    static class x {
        public Class<?> a;
        public b<?> b;

        public x(Class<?> type, b<?> serializer) {
            this.a = type;
            this.b = serializer;
        }
    }
}
