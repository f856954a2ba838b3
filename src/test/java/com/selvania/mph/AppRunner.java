package com.selvania.mph;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: starts the stand-ins, launches the manifest's launcher activity and prints
 * the screen; with -Dapp.script=FILE it then performs the lines of FILE and prints the screen
 * after each. Lines: click ID|TEXT, type ID|TEXT TEXT, pick [LIST_ID] ROW|TEXT, slide ID N, drag ID X1 X2,
 * back, wait MS, waitfor TEXT, prefs NAME [KEY VALUE], file NAME [SPEC] (makes a file, see TestFiles), cat NAME
 * (prints a file of external storage), intent ACTION [URI [TYPE]] (SEND: the URI as its stream; $STORAGE stands for
 * the external storage's path), newintent ACTION [URI], screenshot FILE.png, and the stand-ins' own lines (see
 * Stands.command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void run() throws Exception {
		Stands.start();
		Host host = Host.launch();
		System.out.println(host.screen());
		String script = System.getProperty("app.script");
		// Without a script, only the start screen is printed.
		if (script == null || script.isEmpty()) return;
		for (String line : Files.readAllLines(new File(script).toPath())) {
			line = line.trim();
			// Lines are trimmed first, so an indented "#" also marks a comment.
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			perform(host, line);
			System.out.println(host.screen());
		}
	}

	private static void perform(Host host, String line) throws Exception {
		// Only the first space splits; everything after the command word stays one argument.
		String[] w = line.split(" ", 2);
		String rest = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "click": host.click(rest); break;
		case "type": {
			String[] a = splitTarget(host, rest);
			host.type(a[0], a[1]);
			break;
		}
		case "pick": {
			String[] a = rest.split(" ", 2);
			// The first word is taken as a list id only when it names a view, so row text with
			// spaces works without one.
			if (a.length == 2 && isView(host, a[0])) host.pick(a[0], a[1]);
			else host.pick(null, rest);
			break;
		}
		case "slide": {
			String[] a = rest.split(" ");
			host.slide(a[0], Integer.parseInt(a[1]));
			break;
		}
		case "back": host.back(); break;
		case "drag": {
			String[] a = rest.split(" ");
			host.drag(a[0], Float.parseFloat(a[1]), Float.parseFloat(a[2]));
			break;
		}
		case "wait": host.waitMs(Long.parseLong(rest)); break;
		// waitfor waits at most 30 s.
		case "waitfor": host.waitFor(rest, 30000); break;
		case "intent":
		case "newintent": {
			// $STORAGE is replaced before the split, so it can stand inside the URI.
			List<String> a = Arrays.asList(
					rest.replace("$STORAGE", Environment.getExternalStorageDirectory().getPath()).split(" "));
			Intent intent = new Intent(a.get(0));
			// For SEND, the URI goes in as the stream extra, and only when a type is given. Other
			// actions take it as data, with the type if there is one.
			if (a.size() > 2 && a.get(0).equals(Intent.ACTION_SEND)) {
				intent.setType(a.get(2));
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(a.get(1)));
			} else if (a.size() > 2) intent.setDataAndType(Uri.parse(a.get(1)), a.get(2));
			else if (a.size() > 1) intent.setData(Uri.parse(a.get(1)));
			if (w[0].equals("intent")) host.deliver(intent);
			else host.newIntent(intent);
			break;
		}
		case "prefs": {
			String[] a = rest.split(" ");
			SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(a[0], 0);
			// A value such as "-3" is stored as an int. One beyond int range makes parseInt throw.
			if (a.length > 2) {
				// "prefs NAME KEY VALUE" stores VALUE (an int if it is a number) under KEY
				if (a[2].matches("-?\\d+")) prefs.edit().putInt(a[1], Integer.parseInt(a[2])).commit();
				else prefs.edit().putString(a[1], a[2]).commit();
			}
			System.out.println(prefs.getAll());
			break;
		}
		case "cat": // a file in external storage, as text
			System.out.println(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), rest).toPath())));
			break;
		case "file": {
			String[] a = rest.split(" ", 2);
			System.out.println("(made " + TestFiles.make(a[0], a.length > 1 ? a[1] : "") + ")");
			break;
		}
		case "screenshot": host.screenshot(new File(rest)); System.out.println("(saved " + rest + ")"); break;
		default:
			// Unknown commands are printed rather than thrown, so a script runs to its end.
			if (!Stands.command(host, w[0], rest)) System.out.println("(unknown line: " + line + ")");
		}
	}

	private static boolean isView(Host host, String what) {
		try {
			host.find(what);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** "ID TEXT" or "LABEL WORDS TEXT": the longest leading words that name a view are the target. */
	private static String[] splitTarget(Host host, String rest) {
		String[] words = rest.split(" ");
		// Tries the longest match first. n stops at 1, so at least one word stays as text; for
		// example, "File name a b" tries "File name a" first.
		for (int n = words.length - 1; n >= 1; n--) {
			String target = String.join(" ", Arrays.copyOfRange(words, 0, n));
			if (isView(host, target)) {
				return new String[] { target, String.join(" ", Arrays.copyOfRange(words, n, words.length)) };
			}
		}
		// When no leading words name a view, the first word is taken as the target anyway.
		return new String[] { words[0], words.length > 1 ? rest.substring(words[0].length() + 1) : "" };
	}
}
