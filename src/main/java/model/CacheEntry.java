/*
 * Pairs a name with a mutable, initially empty map of byte arrays keyed by string.
 */
package model;

import java.util.HashMap;
import java.util.Map;

public class CacheEntry {
    public String name;
    public Map<String, byte[]> blobs = new HashMap<String, byte[]>();
}
