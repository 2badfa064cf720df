/*
 * Static text helpers for null-aware equality, joining, hex and Base64 conversion, UTF-8 byte
 * conversion, object-to-text and JSON output. The store helpers work as a pair. splitData2Store
 * cuts the UTF-8 bytes of a string into fixed-width cells, each held as an ISO-8859-1 string, so
 * every byte becomes exactly one char. joinStoreDatas turns such cells back into bytes in order
 * and decodes the whole as UTF-8.
 */
package com.cyrenex.android.net.security;

import android.util.Base64;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Collection;

public class StringUtil {

	/**
	 * ISO-8859-1 maps each of the 256 byte values to one char and back, so raw bytes can ride
	 * inside a String unchanged.
	 */
	public static final String CHARSET_STORE_NAME = "ISO-8859-1";
	public static final String CHARSET_MEMORY_NAME = "UTF-8";

	public static final Charset CHARSET_STORE = Charset.forName(CHARSET_STORE_NAME);
	public static final Charset CHARSET_MEMORY = Charset.forName(CHARSET_MEMORY_NAME);

	public static final String CHARSET_NAME_UTF8 = "UTF-8";

	public static final Charset CHARSET_UTF8 = Charset.forName(CHARSET_NAME_UTF8);

	private StringUtil() {
		super();
	}

	/**
	 * 判断两个字符串是否相等<br/>
	 * null值为相等
	 */
	public static boolean equals(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}

		if (str1 == null && str2 != null) {
			return false;
		}

		if (str1 != null && str2 == null) {
			return false;
		}

		return str1.equals(str2);
	}

	/**
	 * (1)将多个DStore(顺序的ISO-8859-1字符串)连接为一个UTF-8字符串, 用于将存储的数据转换为编码使用<br/>
	 * (2)注意 不要将UTF-8表示的字符串乱码再做本操作<br/>
	 */
	public static String joinStoreDatas(String... storeDatas) {
		// Cells must be passed in their original order. They are concatenated as bytes before
		// decoding, so a UTF-8 character cut across two cells comes back whole. Null and empty
		// cells add nothing.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2000);
		try {
			for (String d : storeDatas) {
				if (d != null && d.length() != 0) {
					baos.write(d.getBytes(CHARSET_STORE_NAME));

				}
			}
			return new String(baos.toByteArray(), CHARSET_MEMORY_NAME);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 将一段UTF-8字符串拆分为多个DStore(顺序的ISO-8859-1字符串), 用于将data转存储为单个字符串
	 */
	public static String[] splitData2Store(String data, int storeCellCount,
	                                       int storeCellWidth) {
		String[] result = new String[storeCellCount];

		// Whitespace-only data counts as blank here, so it comes back as all-empty cells rather
		// than as its own bytes.
		if (isBlank(data)) {
			for (int i = 0; i < storeCellCount; i++) {
				result[i] = "";
			}
			return result;
		}

		try {
			byte[] bytes = data.getBytes(StringUtil.CHARSET_NAME_UTF8);
			// The limit is checked on the encoded byte count, not the char count, so non-ASCII
			// text fills cells faster.
			if (bytes.length > storeCellCount * storeCellWidth) {
				throw new IllegalArgumentException(
						"data length is out of store max length " + storeCellCount
								+ " * " + storeCellWidth + ", data length:"
								+ bytes.length);
			}

			// Example: 6 bytes, 3 cells of width 4. Cell 0 takes bytes 0-3. Cell 1 reaches the end
			// and takes bytes 4-5. Cell 2 is set to the empty string.
			for (int i = 0; i < storeCellCount; i++) {
				if (bytes.length <= (i + 1) * storeCellWidth) {
					result[i] = new String(bytes, i * storeCellWidth, bytes.length
							- i * storeCellWidth, StringUtil.CHARSET_STORE_NAME);
					for (int j = i + 1; j < storeCellCount; j++) {
						result[j] = "";
					}
					break;
				} else {
					result[i] = new String(bytes, i * storeCellWidth, storeCellWidth,
							StringUtil.CHARSET_STORE_NAME);
				}
			}

			return result;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * null, empty or whitespace-only
	 */
	private static boolean isBlank(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Join
	 */
	public static String join(Collection<String> c, String s) {
		// The separator goes only between elements, so an empty input yields "" and a single
		// element comes back without it.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String v : c) {
			if (first) {
				first = false;
			} else {
				sb.append(s);
			}
			sb.append(v);
		}
		return sb.toString();
	}

	/**
	 * Join
	 */
	public static String join(String[] args, String s) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String v : args) {
			if (first) {
				first = false;
			} else {
				sb.append(s);
			}
			sb.append(v);
		}
		return sb.toString();
	}

	public static String encodeHexStr(byte[] data) {
		if (data == null) {
			return null;
		}
		// Each byte becomes two output chars. Masking before the shift stops a negative byte from
		// sign-extending, so 0xAB (-85) gives 'A' then 'B'.
		char[] result = new char[data.length << 1];
		for (int i = 0; i < data.length; i++) {
			result[i << 1] = digital[((data[i] & 0xf0) >> 4)];
			result[(i << 1) + 1] = digital[(data[i] & 0x0f)];

		}
		return new String(result);
	}

	public static final char[] digital = "0123456789ABCDEF".toCharArray();

	public static byte[] decodeHexStr(String hex) {
		if (hex == null) {
			return null;
		}
		char[] chars = hex.toCharArray();
		// Only uppercase hex digits are accepted. An odd length throws before any decoding.
		if (chars.length % 2 != 0) {
			throw new RuntimeException("hex str length must can mod 2, str:" + hex);
		}
		byte[] data = new byte[chars.length / 2];
		for (int i = 0; i < chars.length; i++) {
			int b = 0;
			char c = chars[i];
			if (c >= '0' && c <= '9') {
				b = (c - '0') << 4;
			} else if (c >= 'A' && c <= 'F') {
				b = (c - 'A' + 10) << 4;
			} else {
				throw new RuntimeException("unsport hex str:" + hex);
			}
			// The loop index is advanced here to consume the low nibble, so i is now odd and i / 2
			// is the output slot. "0A" gives 0 << 4 | 10 = 10 in slot 0.
			i++;
			c = chars[i];
			if (c >= '0' && c <= '9') {
				b |= (c - '0');
			} else if (c >= 'A' && c <= 'F') {
				b |= (c - 'A' + 10);
			} else {
				throw new RuntimeException("unsport hex str:" + hex);
			}
			data[i / 2] = (byte) b;
		}
		return data;
	}

	public static String encodeBase64Str(byte[] data) {
		if (data == null) {
			return null;
		}
		// With Base64.DEFAULT, the Android codec wraps long output into lines and ends it with a
		// newline.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static byte[] decodeBase64Str(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			return Base64.decode(base64, Base64.DEFAULT);
		} catch (RuntimeException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/*
	 * =====================================Object/String/Bytes转换操作<br/>
	 * Object <--> String <---> bytes
	 */

	/**
	 * UTF-8
	 */
	public static String toString(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, CHARSET_NAME_UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * object to string
	 */
	public static String toString(Object o, String nullValue) {
		// Arrays are read by reflection, so primitive arrays work too. Arrays and collections join
		// their elements' toString with a bare comma and use nullValue for null elements, so
		// int[]{1, 2} gives "1,2".
		if (o == null) {
			return nullValue;
		} else if (o.getClass().isArray()) {
			StringBuilder sb = new StringBuilder();
			int length = Array.getLength(o);
			boolean first = true;
			for (int i = 0; i < length; i++) {
				Object subO = Array.get(o, i);
				if (!first) {
					sb.append(',');
				} else {
					first = false;
				}
				sb.append(subO == null ? nullValue : subO.toString());
			}
			return sb.toString();
		} else if (o instanceof Collection<?>) {
			StringBuilder sb = new StringBuilder();
			Collection<?> c = (Collection<?>) o;
			boolean first = true;
			for (Object subO : c) {
				if (!first) {
					sb.append(',');
				} else {
					first = false;
				}
				sb.append(subO == null ? nullValue : subO.toString());
			}
			return sb.toString();
		} else {
			return o.toString();
		}
	}

	/**
	 * bytes to string with the given charset
	 */
	public static String toString(byte[] data, String charset) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * UTF-8
	 */
	public static byte[] toBytes(String str) {
		if (str == null) {
			return null;
		}
		try {
			return str.getBytes(CHARSET_NAME_UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * java object to json string
	 */
	public static String toJsonString(Object object) {
		SerializeWriter out = new SerializeWriter();
		try {
			JSONSerializer serializer = new JSONSerializer(out);
			// Fields keep their declared order instead of being sorted, enums are written through
			// toString, and transient fields are left out.
			serializer.config(SerializerFeature.SortField, false);
			serializer.config(SerializerFeature.WriteEnumUsingToString, true);
			serializer.config(SerializerFeature.SkipTransientField, true);
			serializer.write(object);
			return out.toString();
		} finally {
			out.close();
		}
	}

	public static boolean contains(String[] ss, String s) {
		for (String tmp : ss) {
			// Elements are checked in order, and the search stops at the first one equal to s.
			if (tmp.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * SimpleDateFormat pattern with a literal T between date and time, three millisecond digits
	 * and a numeric zone offset from Z.
	 */
	public static final String DEFAULT_DATA_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
}
