// Stand-in for jsrt's SRTReader (the library is not served): parses SRT text, blocks of a number,
// a "HH:mm:ss,SSS --> HH:mm:ss,SSS" line and text lines, separated by blank lines.
package org.fredy.jsrt.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SRTReader {
    public static SRTInfo read(String srtText) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss,SSS");
        SRTInfo info = new SRTInfo();
        for (String block : srtText.replace("\r", "").trim().split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            if (lines.length < 2) continue;
            String[] times = lines[1].split("-->");
            if (times.length != 2) throw new SRTReaderException("Bad time line: " + lines[1]);
            List<String> text = new ArrayList<>();
            for (int i = 2; i < lines.length; i++) text.add(lines[i]);
            try {
                info.add(new SRT(Integer.parseInt(lines[0].trim()), format.parse(times[0].trim()),
                        format.parse(times[1].trim()), text));
            } catch (ParseException | NumberFormatException e) {
                throw new SRTReaderException("Bad entry: " + block);
            }
        }
        return info;
    }
}
