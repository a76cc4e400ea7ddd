/*
 * Wraps one private SharedPreferences file holding a uuid, a single pending purchase kept as item,
 * date and extra, and a comma-joined list of item codes. savBackup records a purchase before it is
 * sent, and savBackClear then moves its item into the list and drops all three backup keys in one
 * commit.
 */
package syronor.valroren.kreis.inapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 課金データの保存 (SharedPreferences of the given name): uuid, one unsent purchase and the
 * item codes already sent to the server.
 */
public class savePreData {
	private static final String UUID = "UUID";
	private static final String BACKUP_ITEM = "BACKUP_ITEM";
	private static final String BACKUP_DATE = "BACKUP_DATE";
	private static final String BACKUP_EXTRA = "BACKUP_EXTRA";
	private static final String UNLOCKED = "UNLOCKED";
	private static final String CHACK_FLAG = "CHACK_FLAG";

	SharedPreferences pref;

	public savePreData(Context context, String name) {
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String resUuid() {
		return pref.getString(UUID, "");
	}

	public void savUuid(String uuid) {
		pref.edit().putString(UUID, uuid).commit();
	}

	/**
	 * A second call overwrites the earlier backup, so only one pending purchase is ever kept.
	 */
	public void savBackup(String item, String date, String extra) {
		pref.edit().putString(BACKUP_ITEM, item).putString(BACKUP_DATE, date)
				.putString(BACKUP_EXTRA, extra).commit();
	}

	public String resBackup() {
		return pref.getString(BACKUP_ITEM, "");
	}

	public String resData() {
		return pref.getString(BACKUP_DATE, "");
	}

	// 送信済みの商品を解放済みに加えて、バックアップを消す
	public void savBackClear() {
		String unlocked = getUnlockedItems();
		String item = resBackup();
		if (!item.equals("")) {
			// Example: the list "a" with backup "b" becomes "a,b"; with no backup the list is
			// written back unchanged.
			unlocked = unlocked.equals("") ? item : unlocked + "," + item;
		}
		pref.edit().putString(UNLOCKED, unlocked).remove(BACKUP_ITEM).remove(BACKUP_DATE)
				.remove(BACKUP_EXTRA).commit();
	}

	public String getUnlockedItems() {
		return pref.getString(UNLOCKED, "");
	}

	public void savChackFlag(boolean flag) {
		pref.edit().putBoolean(CHACK_FLAG, flag).commit();
	}
}
