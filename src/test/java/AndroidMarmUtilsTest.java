/*
 * Tests the engine's utility calls against a started Main: string resources looked up by name, a
 * blocking dialog, the wake lock, finishing the activity, shared values with their defaults,
 * display density, and the manifest's version and package.
 */
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;

import com.garbevel.magicacademy.free.Main;

import java.util.concurrent.FutureTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidMarmUtilsTest {
	Main main;
	AndroidMarmUtils utils = new AndroidMarmUtils();

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void stringResourceByName() {
		assertEquals("Magic Academy", utils.GetStringResource("app_name"));
		// A name with no string resource throws rather than returning an empty string.
		assertThrows(Resources.NotFoundException.class, () -> utils.GetStringResource("no_such_string"));
	}

	@Test
	public void dialogBoxBlocksTheEngineUntilAButton() throws Exception {
		// The call waits off the main thread, so the test can press a button meanwhile; positive
		// answers 0 and negative answers 1.
		FutureTask<Integer> yes = Game.fromEngine(() -> utils.DialogBox("Quit", "Quit the game?", "Yes", "No"));
		assertEquals("Quit", shadowOf(Game.dialog()).getTitle().toString());
		Game.press(BUTTON_POSITIVE);
		assertEquals(0, (int) yes.get());

		FutureTask<Integer> no = Game.fromEngine(() -> utils.DialogBox("Quit", "Quit the game?", "Yes", "No"));
		Game.press(BUTTON_NEGATIVE);
		assertEquals(1, (int) no.get());

		FutureTask<Integer> ok = Game.fromEngine(() -> utils.DialogBox("", "Saved", "OK", ""));
		// An empty cancel label hides the negative button, and an empty title stays empty.
		assertEquals(View.GONE, Game.dialog().getButton(BUTTON_NEGATIVE).getVisibility());
		assertEquals("", shadowOf(Game.dialog()).getTitle().toString());
		Game.press(BUTTON_POSITIVE);
		assertEquals(0, (int) ok.get());
	}

	@Test
	public void wakeLockIsHeldUntilUnlock() {
		utils.MarmUtilsWakeLock();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		utils.MarmUtilsWakeUnlock();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void activityFinish() {
		utils.MarmUtilsActivityFinish();
		assertTrue(main.isFinishing());
	}

	@Test
	public void sharedValuesAndMissingKeys() {
		utils.MarmUtilsSetSharedInt("level", 7);
		utils.MarmUtilsSetSharedString("name", "Merlin");
		assertEquals(7, utils.MarmUtilsGetSharedInt("level"));
		assertEquals("Merlin", utils.MarmUtilsGetSharedString("name"));
		// Missing keys answer 0 for ints and the empty string for strings.
		assertEquals(0, utils.MarmUtilsGetSharedInt("name_missing"));
		assertEquals("", utils.MarmUtilsGetSharedString("level_missing"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dpiOfTheDisplay() {
		assertEquals(240, utils.MarmUtilGetXDPI());
		assertEquals(240, utils.MarmUtilGetYDPI());
	}

	@Test
	public void versionAndPackageFromTheManifest() {
		// Both values come from the app's manifest as Robolectric loads it.
		assertEquals("1.0", utils.MarmUtilsGetVersionString());
		assertEquals("com.garbevel.magicacademy.free", utils.MarmUtilsGetPackageName());
	}
}
