package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A sorted map that also keeps its keys in a list, so an entry can be reached by its index in
 * key order.
 */
public class DoubleTreeMap<K, V> extends TreeMap<K, V> {

	public final List<K> keys = new ArrayList<K>();

	@Override
	public V put(K key, V value) {
		if (!containsKey(key)) {
			// The number of smaller keys is the new key's place in the sorted list.
			keys.add(headMap(key).size(), key);
		}
		return super.put(key, value);
	}
}
