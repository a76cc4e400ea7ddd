package syronor.valroren.kreis;

import android.app.Activity;
import android.content.Intent;

import syronor.valroren.kreis.inapp.syronorBillingV3Act;

/**
 * V3課金: a purchase runs in syronorBillingV3Act (request code 0), whose answer comes back in
 * the program's onActivityResult; a point check works as in BillingMain.
 */
public class BillingV3Main extends BillingMain {
	public BillingV3Main(Activity a, String dlData) {
		super(a, dlData);
	}

	@Override
	public void start_Billing(String item) {
		if (item.equals("")) {
			point_check();
		} else {
			Intent intent = new Intent(act, syronorBillingV3Act.class);
			intent.putExtra("SYRONOR_ITEM_ID", item);
			act.startActivityForResult(intent, 0);
		}
	}
}
