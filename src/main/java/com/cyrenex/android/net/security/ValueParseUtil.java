/*
 * Converts a value of any runtime type to a requested target class. parseValue is the entry point.
 * It first handles null values, primitive targets and values already of the target type. It then
 * dispatches on the value's kind: parseStringValue for strings, a stream reader for byte[],
 * parseArrayValue for arrays and parseListValue for lists. Last, it can wrap a lone value into a
 * one-element array or collection. Array and list conversion call back into parseValue per
 * element, so nested values convert recursively.
 */
package com.cyrenex.android.net.security;

import android.util.Base64;

import com.cyrenex.android.cache.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ValueParseUtil {

    private static final int BUFFER_SIZE = 4096;

    private ValueParseUtil() {
    }

    /**
     * Scalar targets use each wrapper's valueOf, so a malformed number throws
     * NumberFormatException. Boolean.valueOf gives false for anything but "true" in any letter
     * case. A char target takes only the first char.
     */
    public static Object parseStringValue(String str, Class<?> type) {
        if (String.class.equals(type)) {
            return str;
        } else if (short.class.equals(type) || Short.class.equals(type)) {
            return Short.valueOf(str);
        } else if (int.class.equals(type) || Integer.class.equals(type)) {
            return Integer.valueOf(str);
        } else if (long.class.equals(type) || Long.class.equals(type)) {
            return Long.valueOf(str);
        } else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
            return Boolean.valueOf(str);
        } else if (float.class.equals(type) || Float.class.equals(type)) {
            return Float.valueOf(str);
        } else if (double.class.equals(type) || Double.class.equals(type)) {
            return Double.valueOf(str);
        } else if (byte.class.equals(type) || Byte.class.equals(type)) {
            return Byte.valueOf(str);
        } else if (char.class.equals(type) || Character.class.equals(type)) {
            return str.charAt(0);
        } else if (Date.class.isAssignableFrom(type)) {
            try {
                return DateUtil.parse(str);
            } catch (ParseException e) {
                throw new RuntimeException("解析Date默认值错误", e);
            }
        }

        // throws on an empty string
        str.charAt(0);
        // String[] targets are split by CryptoUtil.splitCsv. char[] and Character[] take each
        // char. byte[] and Byte[] decode the string as Base64. Any other component type yields
        // null.
        if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            if (String.class.equals(componentType)) {
                String[] result = CryptoUtil.splitCsv(str);
                return result;
            } else if (char.class.equals(componentType)) {
                return str.toCharArray();
            } else if (Character.class.equals(componentType)) {
                char[] characters = str.toCharArray();
                Character[] result = new Character[characters.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = characters[i];
                }
                return result;
            } else if (byte.class.equals(componentType)) {
                return Base64.decode(str, Base64.DEFAULT);
            } else if (Byte.class.equals(componentType)) {
                byte[] bytes = Base64.decode(str, Base64.DEFAULT);
                Byte[] result = new Byte[bytes.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = bytes[i];
                }
                return result;
            }
            return null;
        } else if (Map.class.isAssignableFrom(type)) {
            return null;
        } else if (type.isAssignableFrom(String.class)) {
            // java.lang.CharSequence
            return str;
        }
        // Reached when no rule above applies. Supertypes of String, such as Object or
        // CharSequence, have already returned the string itself.
        return null;
    }

    /**
     * parse value
     */
    public static Object parseValue(Object value, Class<?> type) {
        // A null value gives null for every target, primitive ones included.
        if (value == null) {
            return null;
        }

        if (type.isPrimitive()) {
            // Numbers narrow by the usual Java conversions, so 300 to byte gives 44 and 2.9 to int
            // gives 2. For a boolean target, the result is true only when the int value is above
            // zero, so -1 and 0.5 both give false.
            if (Number.class.isInstance(value)) {
                if (short.class.equals(type)) {
                    return ((Number) value).shortValue();
                } else if (int.class.equals(type)) {
                    return ((Number) value).intValue();
                } else if (long.class.equals(type)) {
                    return ((Number) value).longValue();
                } else if (float.class.equals(type)) {
                    return ((Number) value).floatValue();
                } else if (double.class.equals(type)) {
                    return ((Number) value).doubleValue();
                } else if (byte.class.equals(type)) {
                    return ((Number) value).byteValue();
                } else if (char.class.equals(type)) {
                    return (char) ((Number) value).intValue();
                } else if (boolean.class.equals(type)) {
                    return ((Number) value).intValue() > 0;
                }
            }

            // A Character goes through its one-char string, so '7' to int gives 7, while 'x'
            // throws NumberFormatException.
            if (Character.class.isInstance(value)) {
                return parseStringValue(String.valueOf(value), type);
            }

            if (Boolean.class.isInstance(value)) {
                if (boolean.class.equals(type)) {
                    return value;
                }

                // true maps to 1 and false to 0 for numeric targets, and to 'T' or 'F' for char.
                short b = (Boolean.TRUE.equals(value)) ? (short) (1) : (short) (0);
                if (short.class.equals(type)) {
                    return b;
                } else if (int.class.equals(type)) {
                    return (int) b;
                } else if (long.class.equals(type)) {
                    return (long) b;
                } else if (float.class.equals(type)) {
                    return (float) b;
                } else if (double.class.equals(type)) {
                    return (double) b;
                } else if (byte.class.equals(type)) {
                    return (byte) b;
                } else if (char.class.equals(type)) {
                    return (Boolean.TRUE.equals(value)) ? 'T' : 'F';
                }
            }
        } else if (type.isInstance(value)) {
            // A value already of the target type is returned as is, except for the exact
            // interfaces Collection, List, Set and Map. Those get a new shallow copy that keeps
            // iteration order, so adding to or removing from the result leaves the input
            // untouched.
            if (Collection.class.equals(type)) {
                return new ArrayList<>((Collection<?>) value);
            } else if (List.class.equals(type)) {
                return new ArrayList<>((List<?>) value);
            } else if (Set.class.equals(type)) {
                return new LinkedHashSet<>((Set<?>) value);
            } else if (Map.class.equals(type)) {
                return new LinkedHashMap<>((Map<?, ?>) value);
            } else {
                // no need parse value
                return value;
            }
        }

        // A primitive target with a String, array or List value also lands here, because the
        // isInstance branch is not tried for primitives.
        Object type_value = null;
        if (value instanceof String) {
            type_value = parseStringValue((String) value, type);
        } else if (value instanceof InputStream) {
            // Only a byte[] target reads the stream. It reads 4096-byte chunks until read returns
            // -1 and leaves the stream open, so closing it stays with the caller.
            if (type.equals(byte[].class)) {
                InputStream is = (InputStream) value;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = is.read(buffer)) >= 0) {
                        baos.write(buffer, 0, read);
                    }
                    return baos.toByteArray();
                } catch (IOException e) {
                    throw new IllegalArgumentException("read input stream error:" + e.getMessage(), e);
                } finally {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        // skip
                    }
                }
            }
        } else if (value.getClass().isArray()) {
            type_value = parseArrayValue(value, type);
        } else if (value instanceof List<?>) {
            type_value = parseListValue((List<?>) value, type);
        }

        // Fallback when nothing converted the value, including a null from parseStringValue. A
        // value matching the component type becomes a one-element array, so Integer 5 to Integer[]
        // gives {5}. List, Set and Collection targets get a one-element ArrayList or HashSet.
        // Other targets throw unless the class name starts with "java", in which case null is
        // returned.
        if (type_value == null) {
            if (type.isArray()) {
                Class<?> componentType = type.getComponentType();
                if (componentType.isInstance(value)) {
                    Object array = Array.newInstance(componentType, 1);
                    Array.set(array, 0, value);
                    return array;
                }
            } else if (Collection.class.isAssignableFrom(type)) {
                Collection<Object> c = null;
                if (List.class.equals(type)) {
                    c = new ArrayList<>();
                } else if (Set.class.equals(type)) {
                    c = new HashSet<>();
                } else if (Collection.class.equals(type)) {
                    c = new ArrayList<>();
                }

                if (c != null) {
                    c.add(value);
                    return c;
                }
            } else if (!type.getName().startsWith("java")) {
                throw new RuntimeException("Unimplemented");
            }
        }

        return type_value;
    }

    /**
     * Converts an array into an array, a collection or a single element. The Object[] branch
     * recurses into parseValue for each element.
     */
    private static Object parseArrayValue(Object array, Class<?> type) {
        int length = Array.getLength(array);

        if (type.isArray()) {
            Class<?> typeComponentType = type.getComponentType();
            Class<?> componentType = array.getClass().getComponentType();
            // Matching component types return the input array itself, not a copy.
            if (typeComponentType.equals(componentType)) {
                return array;
            } else if (typeComponentType.isInstance(componentType)) {
                Object targetArray = Array.newInstance(typeComponentType, length);
                System.arraycopy(array, 0, targetArray, 0, length);
                return targetArray;
            } else if (componentType.equals(String.class)) {
                Object targetArray = Array.newInstance(typeComponentType, length);
                for (int i = 0; i < length; i++) {
                    Array.set(targetArray, i, parseStringValue((String) Array.get(array, i), typeComponentType));
                }
                return targetArray;
            } else if (componentType.equals(Object.class)) {
                Object targetArray = Array.newInstance(typeComponentType, length);
                for (int i = 0; i < length; i++) {
                    Array.set(targetArray, i, parseValue(Array.get(array, i), typeComponentType));
                }
                return targetArray;
            }
        } else if (Collection.class.isAssignableFrom(type)) {
            // Elements are copied without conversion, with primitives boxed by Array.get. Any
            // other collection class, ArrayList itself for one, yields null.
            Collection<Object> arraylist = null;
            if (List.class.equals(type)) {
                arraylist = new ArrayList<>();
            } else if (Set.class.equals(type)) {
                arraylist = new HashSet<>();
            } else if (Collection.class.equals(type)) {
                arraylist = new ArrayList<>();
            }

            if (arraylist != null) {
                for (int i = 0; i < length; i++) {
                    arraylist.add(Array.get(array, i));
                }
            }

            return arraylist;
        }

        // A one-element array unwraps to its element when the target is its component type or a
        // supertype of it. For example, int[]{5} to int gives a boxed 5. All other cases give
        // null.
        if (length == 1) {
            Class<?> cType = array.getClass().getComponentType();
            if (type.equals(cType)) {
                return Array.get(array, 0);
            } else if (type.isAssignableFrom(cType)) {
                return Array.get(array, 0);
            }
        }

        return null;
    }

    /**
     * Array targets convert each list element with parseValue into a new array of the list's size.
     * Collection targets copy elements without conversion, and any other collection class gives
     * null.
     */
    private static Object parseListValue(List<?> list, Class<?> type) {
        int length;
        if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            length = list.size();
            Object array = Array.newInstance(componentType, length);
            for (int i = 0; i < length; i++) {
                Array.set(array, i, parseValue(list.get(i), componentType));
            }
            return array;

        } else if (Collection.class.isAssignableFrom(type)) {
            length = list.size();
            Collection<Object> arraylist = null;
            if (List.class.equals(type)) {
                arraylist = new ArrayList<>();
            } else if (Set.class.equals(type)) {
                arraylist = new HashSet<>();
            } else if (Collection.class.equals(type)) {
                arraylist = new ArrayList<>();
            }

            if (arraylist != null) {
                for (int i = 0; i < length; i++) {
                    arraylist.add(list.get(i));
                }
            }

            return arraylist;
        }

        // Targets that are neither arrays nor collections are not converted from a list here.
        return null;
    }
}
