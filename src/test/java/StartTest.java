/*
 * Checks that starting the game as the launcher does makes the resulting Main the activity
 * LoaderAPI reports.
 */
import static org.junit.Assert.*;

import com.ideaworks3d.marmalade.LoaderAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainComesUpAsTheEnginesActivity() {
		assertSame(Game.start(), LoaderAPI.getActivity());
	}
}
