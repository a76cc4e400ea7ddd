/*
 * Runs the game inside Robolectric and prints what each screen shows. main hands its arguments to
 * the JUnit test through the example.form property. start() registers a browser, a mail app and a
 * billing service, then launches the game. Each form line goes to run(), which puts the game's
 * calls on their own thread through game(). Meanwhile the main thread's pump() advances the looper
 * and passes each activity the app starts to launch(); launch() answers dialogs and hands results
 * back to the game. points() and launch() both lock frame, so an answer and the close of a dialog
 * always fall between two polls.
 */
package syronor.valroren.kreis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.valroren.plugin.plugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import jp.syronor.activation.ActivationError;
import jp.syronor.activation.AuspActivation;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: does the Unity game's part (calls from its own thread, polling
 * syronor_point_dialog) and Android's where Robolectric leaves it (launching the activities the
 * app starts and handing their results back), and prints what each screen shows.
 * One form a line from standard input, or a single form from the arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * The arguments are joined with spaces; with no arguments the property is empty, and the test
	 * then reads forms from standard input. Each failure's trace is printed, and the process then
	 * ends with status 0.
	 */
	public static void main(String[] args) {
		System.setProperty("example.form", String.join(" ", args));
		for (Failure f : JUnitCore.runClasses(Example.class).getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(0);
	}

	public Application app;
	public BillingUnityActivity game;
	public ActivityController<BillingUnityActivity> gameController;
	public Activity current; // the activity launched last
	public Intent outside; // the last intent started for another app
	/**
	 * The list row (for list dialogs) or the button (0 for positive, anything else for negative)
	 * that launch() chooses for the next spcAlertDialog; run() resets it to 0 for each form.
	 */
	public int pick;
	final Object frame = new Object(); // one frame of the game's polling
	/**
	 * How many dialogs, toasts and Unity log lines screen() has already printed, so that each call
	 * prints only the new ones.
	 */
	int dialogsShown, toastsShown, unityLines;

	@Test
	public void run() throws Exception {
		// The device and game are set up once, and every form then runs against the same game
		// activity.
		start();
		String form = System.getProperty("example.form", "");
		if (!form.isEmpty()) {
			run(form);
		} else {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null;) {
				// Blank lines are skipped, and each line is trimmed before it is split.
				if (!line.isBlank()) run(line.trim());
			}
		}
	}

	/** The device (a browser, a mail app, Play's billing service), then the game from its launcher intent. */
	public void start() {
		app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		// the device: a browser and a mail app, and Play's billing service
		ComponentName browser = new ComponentName("com.example.browser", "Browser");
		// The browser gets a VIEW filter for http and https in the DEFAULT category, so the game's
		// implicit web intents resolve to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		ComponentName mailer = new ComponentName("com.example.mail", "Mail");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailer);
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		mail.addDataScheme("mailto");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailer, mail);
		// With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
		// for an intent that no registered activity matches.
		shadowOf(app).checkActivities(true);
		// This has the same action and package that IabHelper.startSetup binds to, so its
		// bindService connects to the binder that PlayBillingStandIn provides.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn());

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(pkg);
		// setup() takes the game through create, start and resume; getLaunchIntentForPackage needs
		// a launcher activity in the manifest, or launcher is null.
		gameController = Robolectric.buildActivity(BillingUnityActivity.class, launcher).setup();
		game = gameController.get();
		System.out.println("started " + launcher.getComponent().getClassName());
	}

	void run(String line) throws Exception {
		System.out.println("> " + line);
		// For example, "dialog list 2" gives a = {"dialog", "list", "2"}: pick becomes 2, a
		// three-row list is shown and row 2 is clicked.
		String[] a = line.split("\\s+");
		pick = 0;
		switch (a[0]) {
		case "dialog":
			pick = a.length > 2 ? Integer.parseInt(a[2]) : 0;
			game(() -> {
				switch (a[1]) {
				case "list":
					spcAlertDialog.ItemTable(new String[] {"Row 0", "Row 1", "Row 2"}, 3);
					spcAlertDialog.dialog("List", "Return");
					break;
				case "wait":
					spcAlertDialog.dialog_pause("Please wait", "Connecting...");
					break;
				default:
					// Any word other than list or wait gives a two-button dialog: "ok" chooses
					// DMODE_OK, "end" DMODE_END, and anything else DMODE_NOR.
					spcAlertDialog.dialog_normal("Question", "Continue?", "Yes", "No",
							a[1].equals("ok") ? spcAlertDialog.DMODE_OK
									: a[1].equals("end") ? spcAlertDialog.DMODE_END : spcAlertDialog.DMODE_NOR);
				}
				// The start is only recorded here; pump() on the main thread picks it up and runs
				// launch(), while this thread polls every 50 ms until dialog_pause_stop_ctrl(0)
				// returns 0.
				game.startActivity(new Intent(game, spcAlertDialog.class));
				while (spcAlertDialog.dialog_pause_stop_ctrl(0) != 0) Thread.sleep(50);
				return "result_ans " + spcAlertDialog.result_ans + ", application_finish " + spcAlertDialog.application_finish;
			});
			break;
		case "buy":
			// This parse runs on the main thread, outside game(), so a missing or non-numeric
			// argument throws out of run() and ends the test.
			pick = Integer.parseInt(a[1]);
			boolean ja = a.length > 2 && a[2].equals("ja");
			// The locale and english_mode are set before the game thread starts, so the purchase
			// flow reads them already set; "ja" picks Japanese, and anything else picks English.
			Locale.setDefault(ja ? Locale.JAPAN : Locale.US);
			BillingUnityActivity.english_mode = !ja; // as the game sets it
			game(() -> {
				game.syronor_point_buy();
				return points();
			});
			break;
		case "check":
			game(() -> {
				game.syronor_point_chk();
				return points();
			});
			break;
		case "items":
			game(() -> "item_code_get " + game.item_code_get() + ", kakintbl "
					+ Arrays.toString(BillingUnityActivity.kakintbl) + ", kakin_setumei_tbl "
					+ Arrays.toString(BillingUnityActivity.kakin_setumei_tbl));
			break;
		case "web":
			game(() -> "jump_web_page2 " + game.jump_web_page2(a[1], a.length > 2 ? a[2] : ""));
			break;
		case "crack":
			// one of the project's own certificates, made by ./run
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] {new Signature(Files.readAllBytes(Paths.get(".store/server.crt")))};
			game(() -> "crack_chk " + game.crack_chk());
			break;
		case "info":
			game(() -> "model_name_get " + game.model_name_get() + ", xplay_chk " + game.xplay_chk()
					+ ", xplay_key_chk " + game.xplay_key_chk() + ", isEnglishMode " + game.isEnglishMode()
					+ ", ver_str_get " + game.ver_str_get());
			break;
		case "storage":
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Each registration gives a path's total, free and available block counts: the data
			// directory has 1000000 blocks with 400000 free, and external storage has 4000000 with
			// 3000000 free.
			ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 400000, 400000);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 3000000, 3000000);
			game(() -> {
				plugin p = new plugin();
				String sd = p.get_sdcard_path();
				return "get_sdcard_path " + sd + ", get_mem_path " + p.get_mem_path()
						+ ", sdcard_read_chk " + p.sdcard_read_chk() + ", sdcard_write_chk " + p.sdcard_write_chk()
						+ ", getAvailableSize " + call(p, "getAvailableSize", Environment.getDataDirectory().getPath())
						+ ", getAllSize " + call(p, "getAllSize", Environment.getDataDirectory().getPath())
						+ ", get_empty_mem_chk " + call(p, "get_empty_mem_chk", Long.parseLong(a[1]), Integer.parseInt(a[2]));
			});
			break;
		case "error":
			// The info is the rest of the line after the code: "error 12 no licence" gives code 12
			// and info "no licence". The dialog is shown straight from the main thread.
			ActivationError error = new ActivationError().setCode(Integer.parseInt(a[1]))
					.setInfo(line.replaceFirst("^error\\s+\\S+\\s*", "")).setVisible(true);
			error.getDialog(game).show();
			System.out.println("ActivationError code " + error.code + ", visible " + error.visible);
			break;
		case "news":
			game(() -> { game.showNews(Integer.parseInt(a[1]), Integer.parseInt(a[2])); return null; });
			views();
			break;
		case "ad":
			game(() -> { game.showAdMbo(); return null; });
			views();
			break;
		case "hide":
			game(() -> { game.hideEverything(); return null; });
			views();
			break;
		case "mail":
			game(() -> { game.sendMail(a[1]); return null; });
			break;
		case "kddi":
			// The KDDI activity is launched directly from the main thread, with no game call
			// running.
			launch(new Intent(game, AuspActivation.class));
			break;
		default:
			System.out.println("unknown form");
		}
		// Every form ends by printing the dialogs, toasts and Unity lines it produced that were
		// not printed yet.
		screen();
	}

	/**
	 * Runs on the game thread; each poll takes the frame lock, so launch() cannot answer a dialog
	 * in the middle of a poll. It repeats every 50 ms until syronor_point_dialog returns -1.
	 */
	public String points() throws InterruptedException {
		while (true) {
			synchronized (frame) {
				if (game.syronor_point_dialog() == -1) break;
			}
			Thread.sleep(50);
		}
		return "syronor_point_dialog -1, user_syronor_point_add_get " + game.user_syronor_point_add_get();
	}

	/**
	 * Takes the first method with that name declared in the object's own class, whatever its
	 * parameters; inherited methods are not searched. invoke unboxes the boxed Long and Integer
	 * arguments.
	 */
	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true); // as the game's JNI calls do
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs the job on the game's own thread while the main thread does Android's part. */
	public String game(Callable<String> job) throws Exception {
		// A one-element array lets the lambda store its result; an exception from the job becomes
		// the text "exception …" instead of escaping the thread.
		String[] result = new String[1];
		Thread thread = new Thread(() -> {
			try {
				result[0] = job.call();
			} catch (Exception e) {
				result[0] = "exception " + e;
			}
		});
		thread.start();
		while (thread.isAlive()) {
			pump();
		}
		// One last pump after the thread ends handles intents the job started just before it
		// returned; a null result, as from the void calls, prints nothing.
		pump();
		if (result[0] != null) System.out.println(result[0]);
		return result[0];
	}

	public void pump() throws Exception {
		// The looper's clock advances 20 ms and the real thread sleeps 20 ms, so queued messages
		// run and the game thread moves on between drains.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// Intents for this package are launched in turn, and launch() itself pumps while it
			// waits. Implicit intents and those for other packages are only recorded in outside
			// and printed, after the screen so far.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				launch(next);
			} else {
				screen();
				outside = next;
				System.out.println("started intent " + next.getAction() + " " + next.getData()
						+ (next.getExtras() != null ? " " + next.getExtras() : ""));
			}
		}
	}

	@SuppressWarnings("unchecked")
	void launch(Intent intent) throws Exception {
		// The activity class is loaded from the intent's component name, so the intent must be
		// explicit and the class must be on the classpath.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("launched " + cls.getSimpleName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		Activity activity = controller.get();
		current = activity;
		shadowOf(Looper.getMainLooper()).idle();
		screen();
		boolean closed = false;
		if (activity instanceof spcAlertDialog) {
			synchronized (frame) { // the answer and the close fall between two of the game's frames
				// In mode 0 the chosen list row is clicked; in mode 2 the positive button is
				// pressed when pick is 0, otherwise the negative one; in any other mode nothing is
				// pressed before the activity is destroyed.
				if (spcAlertDialog.mode == 0) {
					System.out.println("picked row " + pick);
					spcAlertDialog.listview.performItemClick(null, pick, pick);
					pick = 0; // later dialogs: the first button
				} else if (spcAlertDialog.mode == 2) {
					Button button = ShadowAlertDialog.getLatestAlertDialog().getButton(
							pick == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
					System.out.println("pressed " + button.getText());
					button.performClick();
					shadowOf(Looper.getMainLooper()).idle(); // the click is handled in a message
				} else {
					System.out.println("left the screen");
				}
				controller.pause().stop().destroy();
				closed = true;
			}
		}
		// Other activities are pumped until they finish. For AuspActivation the loop is skipped,
		// so its first screen is printed and it stays open.
		while (!closed && !activity.isFinishing() && !(activity instanceof AuspActivation)) {
			pump();
		}
		shadowOf(Looper.getMainLooper()).idle();
		screen();
		// Any result is handed back with the intent that started the activity, so the game's
		// onActivityResult gets the request code it used.
		int code = shadowOf(activity).getResultCode();
		Intent data = shadowOf(activity).getResultIntent();
		// An activity is destroyed here only if it finished on its own and launch() has not
		// already closed it.
		if (!closed && activity.isFinishing()) controller.pause().stop().destroy();
		if (data != null) {
			System.out.println(cls.getSimpleName() + " result RESPONS " + data.getStringExtra("RESPONS") + ", uid "
					+ new syronor.valroren.kreis.inapp.savePreData(app, app.getPackageName()).resUuid());
			shadowOf(game).receiveResult(intent, code, data);
		}
	}

	/** Prints the dialogs, toasts and Unity messages that are new since the last call. */
	void screen() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog d = dialogs.get(dialogsShown);
			StringBuilder s = new StringBuilder("dialog \"" + shadowOf(d).getTitle() + "\"");
			if (d instanceof AlertDialog) {
				s.append(" \"").append(shadowOf((AlertDialog) d).getMessage()).append("\"");
				// A button with empty text is treated as absent.
				for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					if (((AlertDialog) d).getButton(b) != null && ((AlertDialog) d).getButton(b).getText().length() > 0)
						s.append(" [").append(((AlertDialog) d).getButton(b).getText()).append("]");
				}
			}
			System.out.println(s);
			// The list's rows are printed only while a list dialog (mode 0) is still showing.
			if (spcAlertDialog.mode == 0 && spcAlertDialog.listview != null && d.isShowing()) {
				for (int i = 0; i < spcAlertDialog.listview.getAdapter().getCount(); i++)
					System.out.println("  row " + i + ": " + spcAlertDialog.listview.getAdapter().getItem(i));
			}
		}
		for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++) {
			System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		// Only messages logged under the Unity tag are printed, in the order they were logged.
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		for (; unityLines < unity.size(); unityLines++) {
			System.out.println(unity.get(unityLines).msg);
		}
	}

	/** Prints the views over the game: the news pop-up and the banner. */
	void views() {
		ViewGroup content = game.findViewById(android.R.id.content);
		// Only WebView and TextView children are printed; the pop-up's position comes from its
		// FrameLayout margins.
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof WebView) {
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
				System.out.println("news pop-up at " + p.leftMargin + "," + p.topMargin + " visible " + (v.getVisibility() == View.VISIBLE)
						+ " url " + shadowOf((WebView) v).getLastLoadedUrl());
			} else if (v instanceof TextView) {
				System.out.println("banner \"" + ((TextView) v).getText() + "\" visible " + (v.getVisibility() == View.VISIBLE));
			}
		}
	}
}
