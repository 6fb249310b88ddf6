/*
 * Loads a classpath resource named by the caller, reads it into one string and parses it as a JSON
 * object. Read failures and parse failures are both rethrown as NullPointerException carrying the
 * file name, so callers get either a parsed object or an unchecked exception.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHelper
{
    
    private static String readStream(InputStream is) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine strips each line terminator and a newline is re-added, so the text keeps its
        // line breaks; try-with-resources closes the reader and the stream it wraps.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        }
        return sb.toString();
    }
    
    
    @NonNull
    public static JSONObject getJSONDataFromFile(String fileName) {
        JSONObject json;
        
        try {
            // The resource is resolved through this class's class loader, so fileName is a
            // classpath path rather than a file-system path.
            json = new JSONObject(readStream(FileHelper.class.getClassLoader().getResourceAsStream(fileName)));
        } catch (IOException e) {
            throw new NullPointerException("File reading error - " + fileName);
        } catch (JSONException e) {
            throw new NullPointerException("JSON parsing error - " + fileName);
        }
        
        return json;
    }
}
