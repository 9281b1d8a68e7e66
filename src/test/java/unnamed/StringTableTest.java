/*
 * Checks that after loadLanguage(5) the table answers "<ERROR|LANG>" for both ids tried, 0 and 88.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringTableTest {

    @Test
    public void missingLanguageFileGivesErrorStrings() {
        StringTable table = new StringTable();
        table.loadLanguage(5);
        assertEquals("<ERROR|LANG>", table.getString(0));
        assertEquals("<ERROR|LANG>", table.getString(88));
    }
}
