package it.alrabex.models;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFile {
    public String fileName;
    public String fileContent_b64s;

    public MyFile(String fN, String fC_B64s){ fileName = fN; fileContent_b64s = fC_B64s; }

    //hint: use boolean transcode==true when this needs immediate encoding via Uri!!!

    public JSONObject toJSONObject (boolean transcode) throws JSONException {
        JSONObject retJSON = new JSONObject();
        // Uri.encode percent-escapes the value, e.g. "a b.pdf" becomes "a%20b.pdf". The '+', '/'
        // and '=' characters of Base64 are escaped as well.
        retJSON.put("fileName", transcode ? Uri.encode(fileName) : fileName);
        retJSON.put("fileContent_b64s", transcode ? Uri.encode(fileContent_b64s) : fileContent_b64s);
        return retJSON;
    }

    public String toJSONString (boolean transcode) {
        // JSONObject.quote escapes quotes and backslashes that a file name may contain; the Base64
        // content (Uri.encode'd with transcode set) holds neither, so it goes inside plain quotes.
        return "{\"fileName\": " + JSONObject.quote(transcode ? Uri.encode(fileName) : fileName) + ", \"fileContent_b64s\": \"" + (transcode ? Uri.encode(fileContent_b64s) : fileContent_b64s) + "\"}";
    }

    /**
     * A comma goes only between elements, and an empty array yields "[]".
     */
    public static String toJSONString (MyFile[] files, boolean transcode) { //called statically!!!
        StringBuilder retBuffer = new StringBuilder();
        retBuffer.append("[");
        for (int u=0; u<files.length; u++) {
            retBuffer.append(files[u].toJSONString(transcode));
            if (u<files.length-1) retBuffer.append(",");
        }
        retBuffer.append("]");
        return retBuffer.toString();
    }

    /**
     * Unlike toJSONString, JSONArray and JSONObject handle the quoting of the values here.
     */
    public static JSONArray toJSONArray ( MyFile[] files, boolean transcode ) throws JSONException {
        JSONArray retA = new JSONArray();
        for (int u=0; u<files.length; u++) {
            retA.put(files[u].toJSONObject(transcode));
        }
        return retA;
    }
}
