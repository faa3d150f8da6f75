// Stand-in for jsrt's SRTInfo (the library is not served): the entries of one SRT text, in the
// order of their numbers.
package org.fredy.jsrt.api;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SRTInfo implements Iterable<SRT> {
    private final Map<Integer, SRT> entries = new TreeMap<>();

    public void add(SRT srt) {
        entries.put(srt.number, srt);
    }

    @Override
    public Iterator<SRT> iterator() {
        return entries.values().iterator();
    }
}
