/*
 * Loads 89 strings for one of five language IDs from a resource file of consecutive readUTF
 * entries into a static array shared by all instances. getString then returns them by index, 0 to
 * 88.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class StringTable {
    private static String[] strings = new String[89];
    private static int language = 0;

    public final void loadLanguage(int langID) {
        StringTable.language = langID;

       InputStream stream = null;
       String langFile = "";

		 try {
			 DataInputStream input = null;

			 switch (language) {
				 case 0:
					 langFile = "/DorteNor/content/lang/ru.lang";
					 stream = getClass().getResourceAsStream(langFile);
					 break;

				 case 1:
					 langFile = "/DorteNor/content/lang/gb.lang";
					 stream = getClass().getResourceAsStream(langFile);
					 break;

				 case 2:
					 langFile = "/DorteNor/content/lang/fr.lang";
					 stream = getClass().getResourceAsStream(langFile);
					 break;

				 case 3:
					 langFile = "/DorteNor/content/lang/it.lang";
					 stream = getClass().getResourceAsStream(langFile);
					 break;

				 case 4:
					 langFile = "/DorteNor/content/lang/es.lang";
					 stream = getClass().getResourceAsStream(langFile);
					 break;

			 }

			 // An ID outside 0..4 leaves stream null, so the first read throws and the catch runs.
			 input = new DataInputStream(stream);

			 for (int i = 0; i < strings.length; i++) {
				 strings[i] = input.readUTF();
			 }

			 input.close();
		 }
		 catch (Exception ex) {
			 // Any failure, even after some strings loaded, replaces all 89 entries with the error
			 // marker.
			 for (int i = 0; i < strings.length; i++) {
				 strings[i] = "<ERROR|LANG>";
			 }
		 }
    }

    public final String getString(int index) {
        return strings[index];
    }
}
