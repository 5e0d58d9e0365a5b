import static org.junit.Assert.assertSame;

import com.ideaworks3d.marmalade.LoaderAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainComesUpAsTheEnginesActivity() {
		assertSame(Game.start(), LoaderAPI.getActivity());
	}
}
