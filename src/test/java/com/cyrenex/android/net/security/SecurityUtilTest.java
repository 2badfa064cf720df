package com.cyrenex.android.net.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.cyrenex.android.cache.CryptoUtil;
import com.cyrenex.android.net.UTDeviceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    /**
     * Passes only if the call throws a RuntimeException; the AssertionError from fail() is not
     * caught, so a call that returns fails the test.
     */
    private static void assertFails(Runnable call) {
        try {
            call.run();
            fail();
        } catch (RuntimeException expected) {
            // refused
        }
    }

    @Test
    public void stringUtilEncodesSplitsAndJoins() {
        byte[] bytes = {0, 1, (byte) 0xAB, (byte) 0xFF};
        // Uppercase, two digits per byte, leading zeros kept.
        assertEquals("0001ABFF", StringUtil.encodeHexStr(bytes));
        assertArrayEquals(bytes, StringUtil.decodeHexStr("0001ABFF"));
        // A non-hex digit and an odd length are both refused.
        assertFails(() -> StringUtil.decodeHexStr("0G"));
        assertFails(() -> StringUtil.decodeHexStr("ABC"));
        assertArrayEquals(bytes, StringUtil.decodeBase64Str(StringUtil.encodeBase64Str(bytes)));

        String data = "定位abcdefg";
        String[] cells = StringUtil.splitData2Store(data, 4, 5);
        // The last of the 4 cells is left empty.
        assertEquals("", cells[3]);
        assertEquals(data, StringUtil.joinStoreDatas(cells));
        // A lone space gives empty cells.
        assertEquals(Arrays.asList("", ""), Arrays.asList(StringUtil.splitData2Store(" ", 2, 4)));
        // Too few cells for the data is refused.
        assertFails(() -> StringUtil.splitData2Store(data, 2, 5));

        Map<String, Object> map = Collections.<String, Object>singletonMap("k", 1);
        assertEquals(1, JSON.parseObject(StringUtil.toJsonString(map)).getIntValue("k"));
        // Elements are joined with commas and the second argument takes the place of null.
        assertEquals("a,-,b", StringUtil.toString(new String[]{"a", null, "b"}, "-"));
    }

    @Test
    public void parseValueConvertsAcrossTypes() throws Exception {
        assertEquals(12, ValueParseUtil.parseValue("12", int.class));
        assertEquals(5, ValueParseUtil.parseValue(5L, int.class));
        // A nonzero number is true, true is 1L and 'T', and the char '7' gives the digit 7, not
        // its code.
        assertEquals(true, ValueParseUtil.parseValue(2, boolean.class));
        assertEquals(1L, ValueParseUtil.parseValue(true, long.class));
        assertEquals('T', ValueParseUtil.parseValue(true, char.class));
        assertEquals(7, ValueParseUtil.parseValue('7', int.class));
        // Splits on commas and drops empty parts: "a,,b" gives {"a", "b"}.
        assertArrayEquals(new String[]{"a", "b"}, (String[]) ValueParseUtil.parseValue("a,,b", String[].class));
        assertArrayEquals(new int[]{1, 2}, (int[]) ValueParseUtil.parseValue(Arrays.asList("1", "2"), int[].class));
        assertArrayEquals(new Integer[]{3, 4},
                (Integer[]) ValueParseUtil.parseValue(new String[]{"3", "4"}, Integer[].class));
        // A single value is wrapped in a one-element list.
        assertEquals(Collections.singletonList("x"), ValueParseUtil.parseValue("x", List.class));
        List<String> list = new ArrayList<>(Arrays.asList("x"));
        assertEquals(list, ValueParseUtil.parseValue(list, List.class));
        Date date = (Date) ValueParseUtil.parseValue("2020-01-02T03:04:05.000+0000", Date.class);
        // 1577934245000 ms is 2020-01-02T03:04:05Z; the text must carry milliseconds and an
        // offset.
        assertEquals(1577934245000L, date.getTime());
        assertFails(() -> ValueParseUtil.parseValue("2020-01-02", Date.class));
        // A target type with no conversion is refused.
        assertFails(() -> ValueParseUtil.parseValue("x", SecurityUtilTest.class));
    }

    @Test
    public void mapEntriesCompareByKeyThenValue() {
        // Entries compare as the key followed by the value. ("k", "5") ties with ("k5", ""),
        // ("ab", "") sorts before ("a", "c") because "ab" < "ac", and "a2" sorts after "a10".
        MapEntryComparator<String, Object> comparator = new MapEntryComparator<>();
        assertTrue(comparator.compare(new SimpleEntry<>("a", "2"), new SimpleEntry<>("a", "10")) > 0);
        assertTrue(comparator.compare(new SimpleEntry<>("ab", ""), new SimpleEntry<>("a", "c")) < 0);
        assertTrue(comparator.compare(new SimpleEntry<>("a", null), new SimpleEntry<>("a", "b")) < 0);
        assertTrue(comparator.compare(new SimpleEntry<>("ab", "c"), new SimpleEntry<>("a", "b")) > 0);
        assertEquals(0, comparator.compare(new SimpleEntry<>("k", "5"), new SimpleEntry<>("k5", "")));
    }

    @Test
    public void cryptoUtilSplitsEncryptsAndMakesIds() throws Exception {
        // Empty fields are dropped, including leading and trailing ones; "" gives an empty array.
        assertArrayEquals(new String[]{"a", "b"}, CryptoUtil.splitCsv(",a,,b,"));
        assertEquals(0, CryptoUtil.splitCsv("").length);

        String secret = CryptoUtil.encrypt("seed", "cleartext");
        // a fresh salt and IV each time, with no provider registered by the host
        assertNotEquals(secret, CryptoUtil.encrypt("seed", "cleartext"));
        assertEquals("cleartext", CryptoUtil.decrypt("seed", secret));
        // A wrong seed does not throw; it just gives different text.
        assertNotEquals("cleartext", CryptoUtil.decrypt("other", secret));

        String id = CryptoUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // The device id is Base64 of 16 bytes and differs from the subscriber id.
        assertEquals(16, android.util.Base64.decode(id, 0).length);
        assertNotEquals(id, CryptoUtil.getSubscriberId(RuntimeEnvironment.getApplication()));

        String utdid = new UTDeviceIdProvider().getDeviceId(RuntimeEnvironment.getApplication());
        // Separate provider instances return the same id.
        assertEquals(utdid, new UTDeviceIdProvider().getDeviceId(RuntimeEnvironment.getApplication()));
    }
}
