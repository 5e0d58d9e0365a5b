import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garbevel.magicacademy.free.Main;

import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Test helpers: the start as Android does it, the engine's threads, and the native callbacks seen. */
class Game {
	/**
	 * Synchronized because the shadowed native callbacks can run on threads other than the test's,
	 * such as the inventory and consume results.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	static Main start() {
		// Cleared first: the list is static, so one test's callbacks would otherwise show up in
		// the next.
		calls.clear();
		Context app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(Main.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the UI thread run until the condition holds, while other threads work. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about 10 s, after which the assertion fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A call as the native game makes it, from its own thread. */
	static <T> FutureTask<T> fromEngine(Callable<T> call) {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		return task;
	}

	/** The dialog that shows now, once it shows. */
	static AlertDialog dialog() throws InterruptedException {
		// Checks isShowing too, because a dismissed dialog stays the latest one until another is
		// built.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) throws InterruptedException {
		dialog().getButton(button).performClick();
		// Idles so that work posted by the click runs before the test reads any result.
		idle();
	}

	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Depth first, with the root ahead of its children.
	 */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
