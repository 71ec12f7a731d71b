package com.nimbusds.jose.w.a;

/**
 * Bean helpers: the getter names of a field.
 */
public class h_2 {

    /** "name" gives "getName". */
    public static String a(String field) {
        return "get" + capitalized(field);
    }

    /** "name" gives "isName", the getter of a boolean field. */
    public static String b(String field) {
        return "is" + capitalized(field);
    }

    private static String capitalized(String field) {
        return field.isEmpty() ? field : Character.toUpperCase(field.charAt(0)) + field.substring(1);
    }
}
