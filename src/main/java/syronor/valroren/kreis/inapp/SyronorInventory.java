/*
 * Parses the server's comma-separated item answer into an ordered map from item code to points,
 * then reports whether a code is listed and whether its points are above zero. For
 * "a=100=0,b=200=50" only b is consumable.
 */
package syronor.valroren.kreis.inapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's item list ("code=pay=point", comma-separated). Items with points are consumable.
 */
public class SyronorInventory {
	Map<String, Integer> points = new LinkedHashMap<String, Integer>();

	public SyronorInventory(String answer) {
		if (answer == null || answer.equals("ERR")) {
			return;
		}
		for (String entry : answer.split(",")) {
			String[] item = entry.split("=");
			// Entries without exactly three fields, such as "a=100", are skipped; a third field
			// that is not a whole number makes Integer.parseInt throw NumberFormatException.
			if (item.length == 3) {
				points.put(item[0], Integer.parseInt(item[2]));
			}
		}
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	public boolean exists(String sku) {
		return points.containsKey(sku);
	}

	public boolean isConsumable(String sku) {
		return exists(sku) && points.get(sku) > 0;
	}

	public List<String> getConsumableItems() {
		List<String> items = new ArrayList<String>();
		for (String sku : points.keySet()) {
			if (isConsumable(sku)) {
				items.add(sku);
			}
		}
		return items;
	}
}
