/*
 * Tests the MarmMessages dialogs in the two modes chosen by their last argument. With 1, the call
 * blocks until a button is pressed and returns the choice, so the tests make it on another thread
 * through Game.fromEngine and press on the UI thread. With 0, it returns at once (false or -1),
 * and the choice later reaches the native Callback, which the Native shadow records in Game.calls.
 */
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.FutureTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "MarmMessages", shadows = MarmMessagesTest.Native.class)
public class MarmMessagesTest {
	@Implements(className = "MarmMessages")
	public static class Native {
		/**
		 * Records each result code, so the tests can check which code each button sends in
		 * callback mode.
		 */
		@Implementation
		public void Callback(int result) {
			Game.calls.add("Callback " + result);
		}
	}

	MarmMessages messages = new MarmMessages();

	@Before
	public void start() {
		Game.start();
	}

	@Test
	public void yesNo() throws Exception {
		FutureTask<Boolean> modal = Game.fromEngine(() -> messages.MarmDialogYesNo("T", "Sure?", "Yes", "No", 1));
		Game.press(BUTTON_POSITIVE);
		assertTrue(modal.get());
		modal = Game.fromEngine(() -> messages.MarmDialogYesNo("T", "Sure?", "Yes", "No", 1));
		Game.press(BUTTON_NEGATIVE);
		assertFalse(modal.get());
		// Modal calls return their choice and, in this test, send no callback.
		assertEquals(List.of(), Game.calls);

		// In callback mode, pressing No sends 1.
		assertFalse(messages.MarmDialogYesNo("T", "Sure?", "Yes", "No", 0));
		Game.press(BUTTON_NEGATIVE);
		assertEquals(List.of("Callback 1"), Game.calls);
	}

	@Test
	public void yesNoCancel() throws Exception {
		FutureTask<Integer> modal = Game.fromEngine(() -> messages.MarmDialogYesNoCancel("", "Save?", "Yes", "No", "Cancel", 1));
		// Back dismisses the modal three-way dialog with 3, the same code the neutral Cancel
		// button sends in callback mode.
		Game.dialog().onBackPressed();
		Game.idle();
		assertEquals(3, (int) modal.get());
		modal = Game.fromEngine(() -> messages.MarmDialogYesNoCancel("", "Save?", "Yes", "No", "Cancel", 1));
		Game.press(BUTTON_NEGATIVE);
		assertEquals(1, (int) modal.get());

		// In callback mode it returns -1 at once, then Yes sends 0 and Cancel sends 3.
		assertEquals(-1, messages.MarmDialogYesNoCancel("", "Save?", "Yes", "No", "Cancel", 0));
		Game.press(BUTTON_POSITIVE);
		messages.MarmDialogYesNoCancel("", "Save?", "Yes", "No", "Cancel", 0);
		Game.press(BUTTON_NEUTRAL);
		assertEquals(List.of("Callback 3", "Callback 0", "Callback 3"), Game.calls);
	}

	@Test
	public void ok() throws Exception {
		FutureTask<Void> modal = Game.fromEngine(() -> {
			messages.MarmDialogOk("", "Done", "OK", 1);
			return null;
		});
		Game.press(BUTTON_POSITIVE);
		modal.get();

		messages.MarmDialogOk("", "Done", "OK", 0);
		Game.press(BUTTON_POSITIVE);
		// OK in callback mode sends 2.
		assertEquals(List.of("Callback 2"), Game.calls);
	}

	@Test
	public void okCancel() throws Exception {
		// The message ends in a line break and the dialog still shows and answers normally.
		FutureTask<Boolean> modal = Game.fromEngine(() -> messages.MarmDialogOkCancel("", "Buy?\r\n", "OK", "Cancel", 1));
		Game.press(BUTTON_POSITIVE);
		assertTrue(modal.get());
		modal = Game.fromEngine(() -> messages.MarmDialogOkCancel("", "Buy?", "OK", "Cancel", 1));
		Game.press(BUTTON_NEGATIVE);
		assertFalse(modal.get());

		assertFalse(messages.MarmDialogOkCancel("", "Buy?", "OK", "Cancel", 0));
		Game.press(BUTTON_POSITIVE);
		// The log holds 3 and then 2, with 2 coming from OK pressed in callback mode.
		assertEquals(List.of("Callback 3", "Callback 2"), Game.calls);
	}

	@Test
	public void toastMessage() {
		messages.MarmMessage("Saved");
		Game.idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
