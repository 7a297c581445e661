package cn.mr.venus.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 流工具类
 */
public class StreamUtils {

    /**
     * Reads the stream as UTF-8 text line by line and closes it. Lines are joined with "\n".
     */
    public static String convertInputStreamLineToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
