/*
 * Tests greeplatform against the platform SDK classes, after initializeGree has returned 0 in
 * startInitialised. What reaches the server is read from the "GreeServer" log tag, and dialogs,
 * toasts and started activities are read through Robolectric shadows. Most calls act only once
 * authorizeGree has signed in.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.garbevel.magicacademy.free.Main;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.*;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.TermsOfUse;
import net.talveren.asdk.api.ui.AsyncErrorDialog;
import net.talveren.asdk.core.tou.LatestTermsOfUse;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class greeplatformTest {
	Main main;
	greeplatform gree = new greeplatform();

	@Before
	public void startInitialised() {
		main = Game.start();
		assertEquals(0, gree.initializeGree("app-7", "key", "secret", false));
	}

	@Test
	public void initializeKeepsTheAppAndTheProductionOptions() {
		assertEquals("app-7", GreePlatform.getOption("applicationId"));
		assertEquals("production", GreePlatform.getOption("developmentMode"));
		// With no loader activity, initializeGree returns 1.
		LoaderActivity.m_Activity = null;
		assertEquals(1, gree.initializeGree("app-7", "key", "secret", false));
	}

	@Test
	public void authorizeShowsAPendingErrorOrSignsIn() {
		// A deferred error is shown on the first authorize instead of signing in. The second
		// authorize then signs in and shows the toast.
		AsyncErrorDialog.deferError("Server busy");
		gree.authorizeGree();
		assertFalse(gree.isAuthorizedInGree());
		assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		gree.authorizeGree();
		assertTrue(gree.isAuthorizedInGree());
		assertEquals("You are logged in to Gree.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlockNeedsALoadWhileSignedInAndIgnoresCase() {
		Achievement.setServerAchievements("first_win", "ten_wins");
		// This load happens before sign-in, so the first unlock after authorize is not sent. Only
		// unlocks after a load made while signed in are logged, with the id lowercased.
		gree.loadAchievements(2);
		gree.authorizeGree();
		gree.unlockAchievement("TEN_WINS");
		gree.loadAchievements(2);
		gree.unlockAchievement("TEN_WINS");
		gree.loadAchievements(1);
		gree.unlockAchievement("ten_wins");
		assertEquals(List.of("unlocked ten_wins", "unlocked ten_wins"), Game.log("GreeServer"));
	}

	@Test
	public void highScoresFromOneToTenDigitsAreSubmittedWhenSignedIn() {
		gree.setHighScore("board", 5);
		gree.authorizeGree();
		// Only 1 to 9999999999 are sent. 0, the 11-digit 10000000000, -3, and the 5 set before
		// sign-in produce no entry.
		for (long score : new long[] {0, 1, 9999999999L, 10000000000L, -3})
			gree.setHighScore("board", score);
		assertEquals(List.of("score 1 on board", "score 9999999999 on board"), Game.log("GreeServer"));
	}

	@Test
	public void dashboardsOpenWithTheAppAndUserIds() {
		gree.authorizeGree();
		for (int dashboard = 0; dashboard < 4; dashboard++)
			gree.launchDashboard(dashboard);
		// Four launches start only three activities, with types 2, 4 and 0, each carrying the app
		// id and the signed-in user id "1".
		for (int type : new int[] {2, 4, 0}) {
			Intent dashboard = shadowOf(main).getNextStartedActivity();
			assertEquals(List.of(type, "app-7", "1"), List.of(dashboard.getIntExtra("type", -1),
					dashboard.getStringExtra("app_id"), dashboard.getStringExtra("user_id")));
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void termsOfUseDialogShowsTheLatestTerms() {
		List<String> results = new ArrayList<>();
		TermsOfUse.OnUserAgreementResultListener listener = new TermsOfUse.OnUserAgreementResultListener() {
			public void onSuccess() {
				results.add("agreed");
			}

			public void onFailure() {
				results.add("failed");
			}
		};
		// A null terms url fails, and an empty one agrees without showing a dialog.
		LatestTermsOfUse.setLatestUrl(null);
		TermsOfUse.showDialog(main, listener);
		LatestTermsOfUse.setLatestUrl("");
		TermsOfUse.showDialog(main, listener);
		assertEquals(List.of("failed", "agreed"), results);
		LatestTermsOfUse.setLatestUrl("http://gree.example/tos");
		TermsOfUse.showDialog(main, listener);
		// With a url, the dialog's WebView loads it, and dismissing the dialog reports agreement.
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView terms = Game.views(dialog.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("http://gree.example/tos", shadowOf(terms).getLastLoadedUrl());
		dialog.dismiss();
		Game.idle();
		assertEquals(List.of("failed", "agreed", "agreed"), results);
		// A null context or a null listener is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> TermsOfUse.showDialog(null, listener));
		assertThrows(IllegalArgumentException.class, () -> TermsOfUse.showDialog(main, null));
	}
}
