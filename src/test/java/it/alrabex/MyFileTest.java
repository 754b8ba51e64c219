/*
 * Checks how MyFile turns a name and Base64 content into JSON, both as written and with the flag
 * that percent-encodes values. The sample name holds quotes and a space and the content holds +, /
 * and =, which plain JSON and percent encoding treat differently.
 */
package it.alrabex;

import static org.junit.Assert.assertEquals;

import it.alrabex.models.MyFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFileTest {
    private final MyFile file = new MyFile("a \"b\".pdf", "aGk+/w==");

    @Test
    public void filesBecomeJson() throws Exception {
        assertEquals("a \"b\".pdf", file.toJSONObject(false).getString("fileName"));
        // With the flag, aGk+/w== becomes aGk%2B%2Fw%3D%3D: plus, slash and equals signs are all
        // escaped.
        assertEquals("aGk%2B%2Fw%3D%3D", file.toJSONObject(true).getString("fileContent_b64s"));

        // Without the flag the content stays as it is, the quotes in the name get backslashes, and
        // a space follows each colon and comma.
        assertEquals("{\"fileName\": \"a \\\"b\\\".pdf\", \"fileContent_b64s\": \"aGk+/w==\"}", file.toJSONString(false));
        JSONObject transcoded = new JSONObject(file.toJSONString(true));
        // In the encoded string a space becomes %20, not a plus sign, and a quote becomes %22.
        assertEquals("a%20%22b%22.pdf", transcoded.getString("fileName"));
        assertEquals("aGk%2B%2Fw%3D%3D", transcoded.getString("fileContent_b64s"));

        MyFile other = new MyFile("c.txt", "Yw==");
        JSONArray array = new JSONArray(MyFile.toJSONString(new MyFile[]{file, other}, true));
        assertEquals(2, array.length());
        assertEquals("c.txt", array.getJSONObject(1).getString("fileName"));
        // An empty array gives [].
        assertEquals("[]", MyFile.toJSONString(new MyFile[0], false));

        JSONArray objects = MyFile.toJSONArray(new MyFile[]{file, other}, false);
        assertEquals("a \"b\".pdf", objects.getJSONObject(0).getString("fileName"));
        assertEquals("Yw==", objects.getJSONObject(1).getString("fileContent_b64s"));
    }
}
