/*
 * Works through spcAlertDialog's static state. Each test sets up a list or a normal dialog with
 * static calls, starts the activity, answers it and destroys it. It then reads the answer and the
 * flags from static fields. dialog_pause_stop_ctrl is polled the way the game polls it.
 */
package syronor.valroren.kreis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dialog activity's list, normal and END dialogs and its polling control. */
@RunWith(RobolectricTestRunner.class)
public class spcAlertDialogTest {
	ActivityController<spcAlertDialog> show() {
		return Robolectric.buildActivity(spcAlertDialog.class).setup();
	}

	AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void aListPickAnswersItsRowAndThePollingCountsDown() {
		// Three rows are set before the activity starts; picking position 2 leaves result_ans at 2
		// once the activity is destroyed.
		spcAlertDialog.ItemTable(new String[] {"a", "b", "c"}, 3);
		spcAlertDialog.dialog("List", "Return");
		ActivityController<spcAlertDialog> c = show();
		// While the dialog is open, the poll returns 1.
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
		assertEquals("b", spcAlertDialog.listview.getAdapter().getItem(1));
		spcAlertDialog.listview.performItemClick(null, 2, 2);
		c.pause().stop().destroy();
		assertEquals(2, spcAlertDialog.result_ans);
		int[] polls = new int[4];
		for (int i = 0; i < 4; i++) polls[i] = spcAlertDialog.dialog_pause_stop_ctrl(0);
		// After the answer, the poll returns 1 three more times before it reports 0.
		assertEquals("[1, 1, 1, 0]", java.util.Arrays.toString(polls));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void aLargeScreenUsesTheLargeList() {
		spcAlertDialog.ItemTable(new String[] {"a"}, 1);
		spcAlertDialog.dialog("List", "Return");
		ActivityController<spcAlertDialog> c = show();
		// On a large landscape screen draw_bai is 1 and the list uses the R.id.Blist view; the
		// negative button then answers DMODE_ANS.
		assertEquals(1, spcAlertDialog.draw_bai);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Blist));
		press(AlertDialog.BUTTON_NEGATIVE);
		c.pause().stop().destroy();
		assertEquals(spcAlertDialog.DMODE_ANS, spcAlertDialog.result_ans);
	}

	@Test
	public void normalDialogsAnswerByButtonAndEndModeMarksTheFinish() {
		spcAlertDialog.dialog_normal("T", "M", "Yes", "No", spcAlertDialog.DMODE_OK);
		ActivityController<spcAlertDialog> c = show();
		assertEquals("M", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// In DMODE_OK the negative button is hidden and the positive one answers 0; in DMODE_NOR
		// the negative one answers 1.
		assertEquals(View.GONE, press(AlertDialog.BUTTON_POSITIVE).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		c.pause().stop().destroy();
		assertEquals(0, spcAlertDialog.result_ans);

		spcAlertDialog.dialog_normal("T", "M", "Yes", "No", spcAlertDialog.DMODE_NOR);
		c = show();
		press(AlertDialog.BUTTON_NEGATIVE);
		c.pause().stop().destroy();
		assertEquals(1, spcAlertDialog.result_ans);

		spcAlertDialog.dialog_normal("T", "M", "Yes", "No", spcAlertDialog.DMODE_END);
		c = show();
		press(AlertDialog.BUTTON_POSITIVE);
		c.pause().stop().destroy();
		// In DMODE_END the positive button sets application_finish and returns normal_dialog_mode
		// to DMODE_ANS.
		assertEquals(1, spcAlertDialog.application_finish);
		assertEquals(spcAlertDialog.DMODE_ANS, spcAlertDialog.normal_dialog_mode);
	}

	@Test
	public void leavingWithoutAnAnswerGivesMinus3AndASecondInstanceCloses() {
		spcAlertDialog.dialog_pause("Wait", "...");
		ActivityController<spcAlertDialog> c = show();
		assertEquals(1, spcAlertDialog.create_flg);
		// A second instance started while one is showing finishes at once; create_flg marks the
		// open instance.
		assertEquals(true, show().get().isFinishing());
		Robolectric.buildActivity(spcAlertDialog.class).create().destroy(); // on a device a closed duplicate is only destroyed
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
		// Closing without pressing any button gives the answer -3.
		c.pause().stop().destroy();
		assertEquals(-3, spcAlertDialog.result_ans);
	}
}
