package com.selvania.mph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of running the app on Robolectric: an activity stack that starts the activities
 * the app asks for, hands results back and resumes the one below, and the user's actions (click,
 * type, pick, back, wait) on the top screen or its top dialog. Used by AppRunner and the tests.
 */
public class Host {
	/**
	 * "stopped" records that onStop has run, so pop() and end() neither pause a stopped activity
	 * nor stop it twice.
	 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
		boolean stopped;
	}

	static {
		// A spinner fires its listener once per change, as on a device (Robolectric's shadow also
		// calls it at once on every setSelection).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * The last entry is the top activity.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/**
	 * How many toasts screen() has already reported; each toast is listed only once.
	 */
	private int toastsSeen = 0;
	/** The result that an activity started by another app (deliver, start) handed back, if any. */
	public Intent resultToCaller;

	/** Starts the manifest's launcher activity. */
	public static Host launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts an activity with an intent, as another app or the launcher would. */
	public static Host start(Intent intent) {
		Host host = new Host();
		host.open(intent, -1);
		host.settle();
		return host;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (Entry e : stack) list.add(e.controller.get());
		return list;
	}

	/**
	 * The newest dialog that is still showing, skipping dialogs whose owner is finishing, or null.
	 */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity owner = shown.get(i).getOwnerActivity(); // a finished screen's windows go with it
			if (shown.get(i).isShowing() && (owner == null || !owner.isFinishing())) return shown.get(i);
		}
		return null;
	}

	/**
	 * An explicit component wins; otherwise the first activity of this app's own package that
	 * matches, or null.
	 */
	private ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) return intent.getComponent();
		Application app = RuntimeEnvironment.getApplication();
		for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(intent, 0)) {
			if (ri.activityInfo.packageName.equals(app.getPackageName())) {
				return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		ComponentName cn = resolve(intent);
		// Intents for other apps start nothing; the stack stays as it was.
		if (cn == null) {
			System.out.println("(intent for another app, not handled here: " + intent + ")");
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + cn, e);
		}
		// With CLEAR_TOP the nearest instance of the class from the top is reused. Everything
		// above it is popped without results and destroyed only after the target has resumed.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) {
					List<Entry> gone = new ArrayList<Entry>();
					while (stack.size() > i + 1) gone.add(pop());
					Entry target = stack.get(i);
					if (target.stopped) target.controller.restart();
					target.stopped = false;
					target.controller.newIntent(intent).resume();
					for (Entry g : gone) end(g);
					return;
				}
			}
		}
		Activity below = top();
		// The top activity is paused before the new one is created, then stopped once the new one
		// is up, in the order a device uses.
		if (below != null) stack.get(stack.size() - 1).controller.pause();
		Entry e = new Entry();
		e.requestCode = requestCode;
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		e.controller.create();
		// The entry stays on the stack, and settle() pops it on its next round because it is
		// finishing.
		if (e.controller.get().isFinishing()) {
			e.stopped = true; // as on a device, a screen that finishes in onCreate goes straight to onDestroy
		} else {
			e.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		}
		// A below activity that is already finishing is left paused; settle() does not pop it
		// while it is not on top.
		if (below != null && !below.isFinishing()) {
			// The new entry is last, so size - 2 is the activity below it.
			stack.get(stack.size() - 2).controller.stop();
			stack.get(stack.size() - 2).stopped = true;
		}
	}

	/** Takes the top activity off the stack and pauses it; end() stops it once the one below has resumed. */
	private Entry pop() {
		Entry e = stack.remove(stack.size() - 1);
		Activity a = e.controller.get();
		// finish() makes isFinishing() true, which dialog() relies on to hide this activity's
		// dialogs.
		if (!a.isFinishing()) a.finish();
		if (!e.stopped) e.controller.pause();
		return e;
	}

	private static void end(Entry e) {
		if (!e.stopped) e.controller.stop();
		e.controller.destroy();
	}

	/** Runs the main looper and follows what the app asked for: started and finished activities. */
	public void settle() {
		// The 100-round cap stops an app that keeps starting or finishing activities from hanging
		// the test.
		for (int round = 0; round < 100; round++) {
			// Posted work runs first, so starts and finishes it causes are seen in this same
			// round.
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top == null) return;
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			// A pending start is handled before a finish, so an activity that starts another and
			// then finishes opens the new one first.
			if (next != null) {
				shadowOf(top).clearNextStartedActivities();
				open(next.intent, next.requestCode);
				continue;
			}
			if (top.isFinishing() || top.isDestroyed()) {
				int resultCode = shadowOf(top).getResultCode();
				Intent data = shadowOf(top).getResultIntent();
				Entry gone = pop();
				// Only activities started from outside (request code -1) set resultToCaller. An
				// earlier value stays until another non-cancelled result replaces it.
				if (gone.requestCode < 0 && resultCode != Activity.RESULT_CANCELED) {
					resultToCaller = data;
				}
				Activity below = top();
				if (below != null) {
					if (gone.requestCode >= 0) {
						// onActivityResult reaches the activity below before it restarts and
						// resumes, as on a device.
						shadowOf(below).callOnActivityResult(gone.requestCode, resultCode, data);
					}
					stack.get(stack.size() - 1).controller.restart().resume();
					stack.get(stack.size() - 1).stopped = false;
				}
				// The finished activity is stopped and destroyed only after the one below has
				// resumed.
				end(gone);
				continue;
			}
			return;
		}
	}

	/** Lets background threads work for ms milliseconds while the main looper's clock follows. */
	public void waitMs(long ms) {
		// Real time passes so background threads make progress, and the looper clock moves 20 ms
		// per step; waitMs(100) is about 5 steps.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// If interrupted, waiting stops early, with no error.
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
		}
	}

	/** Waits (at most ms) until the screen shows the text. */
	public boolean waitFor(String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Each check calls screen(), which marks toasts as seen; a toast found here will not
			// appear in a later screen().
			if (screen().contains(text)) return true;
			waitMs(100);
		}
		// One last look after the deadline, so text that arrives in the final step still counts.
		return screen().contains(text);
	}

	private View root() {
		// While a dialog shows, lookups and row picks go to the dialog, not the activity under it.
		Dialog d = dialog();
		if (d != null) return d.getWindow().getDecorView();
		Activity a = top();
		return a == null ? null : a.getWindow().getDecorView();
	}

	/** A view of the top window, by id name or by its text or description; "ID/N" is child N of view ID. */
	public View find(String what) {
		View root = root();
		// For example "directory_buttons/3" is the fourth child of the view with id
		// directory_buttons.
		if (what.matches("\\w+/\\d+")) {
			String[] a = what.split("/");
			return ((ViewGroup) find(a[0])).getChildAt(Integer.parseInt(a[1]));
		}
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(what, "id", RuntimeEnvironment.getApplication().getPackageName());
		// An id name is tried first and must be in the top window; otherwise the text search runs,
		// so a text that equals an id name finds the view with that id.
		if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
		View v = findText(root, what);
		// The error shows the whole screen dump, which also marks any new toast as seen.
		if (v == null) throw new IllegalArgumentException("no view '" + what + "' on the screen:\n" + screen());
		return v;
	}

	private static View findText(View v, String what) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// Text, content description and hint must match exactly, not as a substring.
		if (v instanceof TextView && what.contentEquals(((TextView) v).getText())) return v;
		if (v.getContentDescription() != null && what.contentEquals(v.getContentDescription())) return v;
		if (v instanceof EditText && ((EditText) v).getHint() != null && what.contentEquals(((EditText) v).getHint())) return v;
		// Lists are not searched; their rows are reached through pick().
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), what);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static AdapterView<?> firstList(View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// The first visible list in depth-first order.
		if (v instanceof AdapterView) return (AdapterView<?>) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> f = firstList(g.getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	public void click(String what) {
		View v = find(what);
		View clickable = v;
		// Walks up to the nearest ancestor with a click listener, so clicking a label inside a
		// clickable layout clicks the layout.
		while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
			clickable = (View) clickable.getParent();
		}
		View target = clickable.hasOnClickListeners() ? clickable : v;
		if (!target.isEnabled()) {
			// A disabled target does nothing, and the looper is not run.
			System.out.println("(" + what + " is disabled: nothing happens)");
			return;
		}
		target.performClick();
		settle();
	}

	public void type(String what, String text) {
		((EditText) find(what)).setText(text);
		settle();
	}

	/** Picks a row of a list or a spinner, by number (from 0) or by its text. */
	public void pick(String list, String row) {
		AdapterView<?> av = list == null ? firstList(root()) : (AdapterView<?>) find(list);
		if (av == null) throw new IllegalArgumentException("no list on the screen:\n" + screen());
		int pos = -1;
		// A row given as digits is always a position, so a row whose text is only digits can only
		// be picked by its index.
		if (row.matches("\\d+")) {
			pos = Integer.parseInt(row);
		} else {
			for (int i = 0; i < av.getCount(); i++) {
				// The first row whose text contains the given string wins.
				if (rowText(av, i).contains(row)) {
					pos = i;
					break;
				}
			}
		}
		if (pos < 0 || pos >= av.getCount()) throw new IllegalArgumentException("no row '" + row + "':\n" + screen());
		if (av instanceof Spinner) {
			// The static property makes a spinner's listener fire once for this change.
			av.setSelection(pos);
		} else {
			Adapter ad = av.getAdapter();
			// A new row view is built for the click; the row shown on screen is not the one
			// clicked.
			View rowView = ad.getView(pos, null, (ViewGroup) av);
			av.performItemClick(rowView, pos, ad.getItemId(pos));
		}
		settle();
	}

	/** Moves a seek bar to a position, as a user's drag would. */
	public void slide(String what, int progress) {
		((SeekBar) find(what)).setProgress(progress);
		settle();
	}

	/** Drags across a view at half its height, from fraction x1 to x2 of its width (a slider's thumb). */
	public void drag(String what, float x1, float x2) {
		View v = find(what);
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The touch starts at fraction x1 of the width, moves in 10 steps 10 ms apart, and lifts
		// 110 ms after the start. For a 400 px view from 0 to 0.25 that is 10, 20 … 100 px.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 * v.getWidth(), y, 0));
		for (int i = 1; i <= 10; i++) {
			float x = (x1 + (x2 - x1) * i / 10) * v.getWidth();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2 * v.getWidth(), y, 0));
		settle();
	}

	public void back() {
		Dialog d = dialog();
		if (d != null) {
			// A showing dialog takes the back press before the activity does.
			d.onBackPressed();
		} else if (top() != null) {
			// the key itself, as a device sends it: onKeyDown first, then onBackPressed unless handled
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** Hands an intent to the top activity, as a new intent (an NFC tag's, for instance). */
	public void newIntent(Intent intent) {
		// The activity is paused, gets the intent, and resumes, as on a device.
		stack.get(stack.size() - 1).controller.pause().newIntent(intent).resume();
		settle();
	}

	/** Starts an activity with an intent on top of the stack, as another app would. */
	public void deliver(Intent intent) {
		open(intent, -1);
		settle();
	}

	public void screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		// createBitmap rejects a zero size, so an unlaid-out window gives a 1x1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// The dialog is drawn centred; a 900 px dialog on a 1080 px screen starts 90 px in.
			canvas.translate(Math.max(0, (root.getWidth() - dv.getWidth()) / 2),
					Math.max(0, (root.getHeight() - dv.getHeight()) / 2));
			dv.draw(canvas);
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** What the screen shows: the top activity, its views, the top dialog and the latest toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
		if (a != null) dump(a.getWindow().getDecorView(), sb, "  ");
		Dialog d = dialog();
		if (d != null) {
			sb.append("== dialog ").append(d.getClass().getSimpleName()).append('\n');
			dump(d.getWindow().getDecorView(), sb, "  ");
		}
		if (resultToCaller != null) {
			sb.append("== result to the calling app: ").append(resultToCaller.getData()).append('\n');
		}
		// A toast is listed only on the first call after it appears.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			sb.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static String idName(View v) {
		// Views without an id, or with an id that has no resource name, show no name; otherwise
		// the name ends with a space.
		if (v.getId() == View.NO_ID) return "";
		try {
			return v.getResources().getResourceEntryName(v.getId()) + " ";
		} catch (Exception e) {
			return "";
		}
	}

	private static String rowText(AdapterView<?> av, int i) {
		View row = av.getAdapter().getView(i, null, (ViewGroup) av);
		StringBuilder sb = new StringBuilder();
		texts(row, sb);
		// A row with no visible text falls back to the adapter item's toString().
		return sb.length() > 0 ? sb.toString() : String.valueOf(av.getAdapter().getItem(i));
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Texts in a row are joined with " | ".
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	private static void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String state = v.isEnabled() ? "" : " [disabled]";
		if (v instanceof CompoundButton) state += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
		if (v instanceof Spinner) {
			Spinner s = (Spinner) v;
			// A spinner is one line showing its selected row; its children are not dumped.
			sb.append(indent).append("Spinner ").append(idName(v)).append("= ")
					.append(s.getCount() > 0 ? rowText(s, s.getSelectedItemPosition()) : "(empty)")
					.append(" (").append(s.getCount()).append(" choices)").append(state).append('\n');
			return;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(idName(v))
					.append(av.getAdapter() == null ? 0 : av.getCount()).append(" rows").append(state).append('\n');
			// Rows are listed as "index: text", the form the tests wait for.
			for (int i = 0; av.getAdapter() != null && i < av.getCount(); i++) {
				sb.append(indent).append("  ").append(i).append(": ").append(rowText(av, i)).append('\n');
			}
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String hint = t instanceof EditText && t.getText().length() == 0 && t.getHint() != null
					? " (hint: " + t.getHint() + ")" : "";
			// A text view is listed only if it has text, is editable or is clickable.
			if (t.getText().length() > 0 || t instanceof EditText || v.hasOnClickListeners()) {
				sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(idName(v))
						.append('"').append(t.getText()).append('"').append(hint).append(state).append('\n');
			}
		} else if (v instanceof ImageView) {
			if (v.hasOnClickListeners()) {
				sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(idName(v))
						.append(v.getContentDescription() == null ? "" : "\"" + v.getContentDescription() + "\"")
						.append(state).append('\n');
			}
		} else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			// Pages are shown counting from 1, while getCurrentItem() counts from 0.
			sb.append(indent).append("ViewPager ").append(idName(v)).append("page ")
					.append(((ViewPager) v).getCurrentItem() + 1).append(" of ")
					.append(((ViewPager) v).getAdapter().getCount()).append('\n');
		} else if (v instanceof WebView) {
			sb.append(indent).append("WebView ").append(idName(v)).append(((WebView) v).getUrl()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent);
		}
	}
}
