/*
 * Orders map entries by treating each entry's key followed by its value as one continuous run of
 * characters and comparing those runs char by char. Values pass through ValueParseUtil.parseValue
 * with String as the target, and a null result reads as the empty string.
 */
package com.cyrenex.android.net.security;

import java.util.Comparator;
import java.util.Map;

public class MapEntryComparator<K, V> implements Comparator<Map.Entry<K, V>> {

	@Override
	public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
		// The very same entry object is equal to itself, with no conversion needed.
		if (o1 == o2) {
			return 0;
		}

		String key1 = o1.getKey().toString();
		Object rawValue1 = o1.getValue();
		rawValue1 = ValueParseUtil.parseValue(rawValue1, String.class);
		String key2 = o2.getKey().toString();
		Object rawValue2 = o2.getValue();
		rawValue2 = ValueParseUtil.parseValue(rawValue2, String.class);

		String value1 = rawValue1 == null ? "" : rawValue1.toString();
		String value2 = rawValue2 == null ? "" : rawValue2.toString();
		final int o2AllLen = key2.length() + value2.length();
		int index = 0;
		// One shared index walks o1's key, then o1's value, against o2's key-then-value. So
		// ("a","bc") and ("ab","c") both read as "abc" and compare as 0. If o2's text runs out
		// while o1 still has chars, o1 sorts after it.
		for (int i = 0; i < key1.length(); i++, index++) {
			char c1 = key1.charAt(i);
			char c2;
			if (index < key2.length()) {
				c2 = key2.charAt(index);
			} else if (index < key2.length() + value2.length()) {
				c2 = value2.charAt(index - key2.length());
			} else {
				return 1;
			}

			if (c1 > c2) {
				return 1;
			}

			if (c1 < c2) {
				return -1;
			}
		}

		for (int i = 0; i < value1.length(); i++, index++) {
			char c1 = value1.charAt(i);
			char c2;
			if (index < key2.length()) {
				c2 = key2.charAt(index);
			} else if (index < key2.length() + value2.length()) {
				c2 = value2.charAt(index - key2.length());
			} else {
				return 1;
			}
			if (c1 > c2) {
				return 1;
			}

			if (c1 < c2) {
				return -1;
			}
		}

		// All of o1 matched. A longer o2 then makes o1 sort first.
		if (index < o2AllLen) {
			return -1;
		} else if (index > o2AllLen) {
			return 1;
		}

		return 0;
	}
}
