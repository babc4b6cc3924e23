/*
 * Stand-in for the Android device that hosts the app: here Robolectric runs it. It starts the app
 * as Android does, from the manifest's launcher activity, keeps the activity stack (starts the
 * activities the app asks for, ends the finished ones, hands back results) and lets the screens be
 * used: typing, clicks, spinner entries, the options menu, tabs, Back, turning the device (which
 * makes the top activity anew from its saved state), and QR texts handed to the QR view as its
 * camera would. As a program it also runs the partner service stand-in and reads
 * commands from the console; tests drive it through the same methods.
 */
package com.valrorex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	private static final String COMMANDS = "commands: type <id> <text> | click <id> [n] | pick <id> <n> | menu <id> | tab <n> | scan <text>"
			+ " | back | rotate | quit   (ids as in the layouts, e.g. click signin, click button1 for a dialog's first button)";

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final boolean forResult;

		Screen(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
			this.controller = controller;
			this.intent = intent;
			this.forResult = forResult;
		}
	}

	/** The activity stack, its top last. */
	private final List<Screen> screens = new ArrayList<>();
	private int toastsShown = 0;
	private int hitsLogged = 0;

	public static void main(String[] args) {
		JUnitCore.main(AppHost.class.getName());
	}

	@Test
	public void run() throws Exception {
		PartnerService service = PartnerService.start();
		try {
			launch();
			System.out.println(COMMANDS);
			System.out.println(screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
				String[] word = line.trim().split("\\s+", 3);
				try {
					switch (word[0]) {
					case "type":
						type(word[1], word.length > 2 ? word[2] : "");
						break;
					case "click":
						click(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 0);
						break;
					case "pick":
						pick(word[1], Integer.parseInt(word[2]));
						break;
					case "menu":
						menu(word[1]);
						break;
					case "tab":
						tab(Integer.parseInt(word[1]));
						break;
					case "scan":
						System.out.println(scan(word[1]) ? "read" : "not read: the camera preview is stopped");
						break;
					case "back":
						back();
						break;
					case "rotate":
						rotate();
						break;
					default:
						System.out.println(COMMANDS);
					}
				} catch (RuntimeException e) {
					System.out.println("? " + e);
				}
				if (screens.isEmpty()) {
					System.out.println("the app has closed");
					break;
				}
				System.out.println(screen());
			}
		} finally {
			service.stop();
		}
	}

	/** Starts the manifest's launcher activity and waits out the splash. */
	public Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
		Activity splash = top();
		for (int i = 0; i < 100 && top() == splash; i++) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
		}
		return top();
	}

	public Activity top() {
		return screens.get(screens.size() - 1).controller.get();
	}

	/**
	 * Lets the app finish what it started: waits for its threads, runs what they handed to the
	 * main thread, and moves the activity stack, until nothing is left to do.
	 */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean again = true;
		while (again) {
			for (Thread thread : appThreads()) {
				try {
					thread.join(10000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			looper.idle();
			// a thread that ended during idle has left its result in the queue
			again = moveScreens() || !appThreads().isEmpty() || !looper.isIdle();
		}
	}

	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getClass().getName().startsWith("com.valrorex.app.")) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/**
	 * Intent flags such as clear-top or new-task are not read here: every started activity is
	 * pushed on top, and only finished ones leave. Android, by contrast, may clear or reuse
	 * activities according to these flags.
	 */
	private void open(Intent intent, boolean forResult) {
		Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.pause();
		}
		try {
			Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screens.add(new Screen(Robolectric.buildActivity(activity, intent).setup(), intent, forResult));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
	}

	/** Starts the activities the app asked for and ends the finished ones; says whether any moved. */
	private boolean moveScreens() {
		boolean moved = false;
		ShadowActivity.IntentForResult started;
		while (!screens.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			open(started.intent, started.requestCode >= 0);
			moved = true;
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen screen = screens.get(i);
			if (!screen.controller.get().isFinishing()) {
				continue;
			}
			boolean wasTop = i == screens.size() - 1;
			screens.remove(i);
			if (wasTop) {
				screen.controller.pause();
				if (!screens.isEmpty()) {
					ActivityController<? extends Activity> below = screens.get(screens.size() - 1).controller;
					if (screen.forResult) {
						ShadowActivity finished = shadowOf(screen.controller.get());
						// The result reaches the activity below before it restarts, whereas
						// Android delivers onActivityResult after onStart, just before onResume.
						shadowOf(below.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
					}
					below.restart().resume();
				}
				screen.controller.stop();
			}
			screen.controller.destroy();
			moved = true;
		}
		return moved;
	}

	/** The views with this id, in the dialogs and popups over the top activity first. */
	private List<View> find(String idName) {
		Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(idName, "id", "android");
		}
		List<View> found = new ArrayList<>();
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			collect(windows.get(i), id, found);
		}
		if (found.isEmpty()) {
			throw new IllegalArgumentException("no view " + idName + " on the screen");
		}
		return found;
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** The top activity's window, then the dialogs and popups that are open. */
	private List<View> windows() {
		List<View> decors = new ArrayList<>();
		for (Screen screen : screens) {
			decors.add(screen.controller.get().getWindow().getDecorView());
		}
		List<View> windows = new ArrayList<>();
		windows.add(top().getWindow().getDecorView());
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (!decors.contains(root) && root.isShown()) {
				windows.add(root);
			}
		}
		return windows;
	}

	public <T extends View> T view(String idName) {
		@SuppressWarnings("unchecked")
		T view = (T) find(idName).get(0);
		return view;
	}

	public void type(String idName, String text) {
		this.<EditText>view(idName).setText(text);
		settle();
	}

	public void click(String idName) {
		click(idName, 0);
	}

	public void click(String idName, int index) {
		find(idName).get(index).performClick();
		settle();
	}

	/** Picks entry n of the spinner, as a tap on it and one on the entry do. */
	public void pick(String idName, int position) {
		this.<Spinner>view(idName).setSelection(position);
		settle();
	}

	public void menu(String idName) {
		Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		shadowOf(top()).clickMenuItem(id != 0 ? id : android.R.id.home);
		settle();
	}

	public void tab(int position) {
		top().getActionBar().setSelectedNavigationItem(position);
		// the pager scrolls to the page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
	}

	/** Hands a decoded QR text to the QR view; says whether it was read. */
	public boolean scan(String text) {
		boolean read = this.<QRCodeReaderView>view("qrdecoderview").decoded(text);
		settle();
		return read;
	}

	public void back() {
		// Back goes straight to the top activity even while a dialog is showing; Android delivers
		// the key to the focused dialog first, which a cancelable dialog answers by closing.
		top().onBackPressed();
		settle();
	}

	/** Turns the device: the top activity is made anew from the state it saved. */
	public void rotate() {
		// The activity is re-created with the same configuration, unlike a real rotation, which
		// also switches the orientation and so may pick other layout resources.
		screens.get(screens.size() - 1).controller.recreate();
		settle();
	}

	/** What the screen shows: texts with their view ids, tabs, menu, and the latest new toast and the analytics hits since last time. */
	public String screen() {
		StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
		ActionBar bar = top().getActionBar();
		if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			out.append("tab: ").append(bar.getSelectedTab().getText()).append('\n');
		}
		Menu menu = shadowOf(top()).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				out.append("menu: ").append(menu.getItem(i).getTitle()).append('\n');
			}
		}
		for (View window : windows()) {
			dump(window, out);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		if (toastsShown < toasts.size()) {
			toastsShown = toasts.size();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		for (; hitsLogged < hits.size(); hitsLogged++) {
			out.append("analytics: ").append(hits.get(hitsLogged).msg).append('\n');
		}
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view instanceof TextView && (id.length() > 0 || ((TextView) view).length() > 0)) {
			String box = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "(x) " : "( ) ") : "";
			out.append(id).append(box).append(((TextView) view).getText()).append('\n');
		} else if (id.length() > 0) {
			out.append(id).append(view.getClass().getSimpleName()).append('\n');
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
