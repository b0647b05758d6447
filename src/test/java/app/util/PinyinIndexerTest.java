/*
 * Plain JUnit tests check the five-part result of buildSortIndex: full pinyin, initials, section
 * letter and two position lists. A name that starts with a digit keeps that digit in the pinyin
 * and is filed under #.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class PinyinIndexerTest {

    @Test
    public void buildsPinyinInitialsSectionAndPositions() {
        Object[] index = PinyinIndexer.buildSortIndex("李a");
        assertArrayEquals(new Object[]{"LIA", "LA", "L", List.of(0, 0, 1), List.of(0, 1)}, index);
    }

    @Test
    public void nonLetterStartGoesToHashSection() {
        Object[] index = PinyinIndexer.buildSortIndex("1号");
        assertEquals("1HAO", index[0]);
        assertEquals("1H", index[1]);
        assertEquals("#", index[2]);
    }
}
