/*
 * Tests the engine-facing button API: handles for layouts and buttons, where a shown layout is
 * placed, showing, hiding and animating buttons, a call made from the engine side, click reporting
 * and the answer for bad handles. The Native shadow replaces the native click callback so that
 * each click is recorded in Game.calls. Each test starts from a layout shown at (30, 40) that
 * holds one static and one animated button.
 */
import static org.junit.Assert.*;

import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.*;
import java.util.concurrent.FutureTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "AndroidButtons", shadows = AndroidButtonsTest.Native.class)
public class AndroidButtonsTest {
	@Implements(className = "AndroidButtons")
	public static class Native {
		@Implementation
		public boolean AndroidButtonClick(int button) {
			// Answers true as the native result and records the handle that the click carried.
			return Game.calls.add("click " + button);
		}
	}

	AndroidButtons buttons = new AndroidButtons();
	int layout, still, animated;
	List<ImageView> images;

	@Before
	public void showLayoutOfAStaticAndAnAnimatedButton() {
		Game.start();
		// The test expects type 1|2|8, which is 11, to give a TableLayout whose cells center their
		// images.
		layout = buttons.AndroidButtonsCreateLayout(1 | 2 | 8, 200, 100);
		still = buttons.AndroidButtonsCreateButton(0);
		// Type 0 gives a one-image button and type 1 an animated one, as the later drawable checks
		// show.
		animated = buttons.AndroidButtonsCreateButton(1);
		assertEquals(0, buttons.AndroidButtonsAddImageToButton(still, "getjar_icon", 0));
		buttons.AndroidButtonsAddImageToButton(animated, "push_notification", 100);
		buttons.AndroidButtonsAddImageToButton(animated, "local_notification", 100);
		assertEquals(0, buttons.AndroidButtonsAdd(layout, still));
		buttons.AndroidButtonsAdd(layout, animated);
		assertEquals(0, buttons.AndroidButtonsShowLayout(layout, 30, 40));
		// Collected in view order, so index 0 is the static button and index 1 the animated one.
		images = Game.views(content(), ImageView.class);
	}

	static View content() {
		return LoaderAPI.getActivity().findViewById(android.R.id.content);
	}

	@Test
	public void layoutShowsItsButtonsAtThePosition() {
		assertEquals(2, images.size());
		View table = (View) images.get(0).getParent().getParent();
		assertTrue(table instanceof TableLayout);
		assertEquals(30, ((RelativeLayout.LayoutParams) table.getLayoutParams()).leftMargin);
		assertEquals(40, ((RelativeLayout.LayoutParams) table.getLayoutParams()).topMargin);
		assertEquals(Gravity.CENTER, ((LinearLayout) images.get(0).getParent()).getGravity());
		// Buttons start hidden, even inside a shown layout.
		assertFalse(images.get(0).isShown());
		// Showing a layout that is already shown moves it to the new margins.
		buttons.AndroidButtonsShowLayout(layout, 50, 60);
		assertEquals(60, ((RelativeLayout.LayoutParams) table.getLayoutParams()).topMargin);

		buttons.AndroidButtonsShowButton(still);
		buttons.AndroidButtonsShowButton(animated);
		assertTrue(images.get(0).isShown());
		assertTrue(((AnimationDrawable) images.get(1).getDrawable()).isRunning());
		buttons.AndroidButtonsHideButton(still);
		assertFalse(images.get(0).isShown());

		assertEquals(0, buttons.AndroidButtonsHideLayout(layout));
		assertFalse(((AnimationDrawable) images.get(1).getDrawable()).isRunning());
		// Hiding removes the table from its parent rather than making it invisible.
		assertNull(table.getParent());
	}

	@Test
	public void rowLayoutPlacesButtonsByTheTypeBits() {
		// Type 4|16, which is 20, is expected to give a TableRow whose cells align left and top,
		// with images scaled from the start.
		int row = buttons.AndroidButtonsCreateLayout(4 | 16, 200, 100);
		buttons.AndroidButtonsAdd(row, buttons.AndroidButtonsCreateButton(0));
		buttons.AndroidButtonsShowLayout(row, 0, 0);
		// Index 2, because the two images from the before-method are still ahead of this one.
		ImageView image = Game.views(content(), ImageView.class).get(2);
		assertTrue(image.getParent().getParent() instanceof TableRow);
		assertEquals(Gravity.LEFT | Gravity.TOP, ((LinearLayout) image.getParent()).getGravity());
		assertEquals(ImageView.ScaleType.FIT_START, image.getScaleType());
	}

	@Test
	public void buttonAddedFromTheEngineToAShownLayout() throws Exception {
		int third = buttons.AndroidButtonsCreateButton(0);
		Game.idle();
		// The engine-side add must still place the image in the shown layout; the test waits for
		// it to finish, then expects 0 and three images.
		FutureTask<Integer> added = Game.fromEngine(() -> buttons.AndroidButtonsAdd(layout, third));
		Game.await(added::isDone);
		assertEquals(0, (int) added.get());
		assertEquals(3, Game.views(content(), ImageView.class).size());
	}

	@Test
	public void clickReportsTheButtonsHandle() {
		buttons.AndroidButtonsShowButton(animated);
		images.get(1).performClick();
		// Only this click is in the list, so setup and showing made no native calls.
		assertEquals(List.of("click " + animated), Game.calls);
	}

	@Test
	public void destroyedAndUnknownHandlesAnswerOne() {
		// Destroying a layout leaves its buttons alive, since the static one still answers 0 the
		// first time. After that, every call on a destroyed handle, or on one never issued such as
		// 99, answers 1.
		assertEquals(0, buttons.AndroidButtonsDestroyLayout(layout));
		assertEquals(0, buttons.AndroidButtonsDestroyButton(still));
		assertEquals(1, buttons.AndroidButtonsDestroyLayout(layout));
		assertEquals(1, buttons.AndroidButtonsShowLayout(layout, 0, 0));
		assertEquals(1, buttons.AndroidButtonsHideLayout(layout));
		assertEquals(1, buttons.AndroidButtonsShowButton(still));
		assertEquals(1, buttons.AndroidButtonsHideButton(99));
		assertEquals(1, buttons.AndroidButtonsAddImageToButton(99, "getjar_icon", 0));
		assertEquals(1, buttons.AndroidButtonsAdd(layout, animated));
		assertEquals(1, buttons.AndroidButtonsDestroyButton(still));
	}
}
