/*
 * Registers and unregisters the device for C2DM push messages, storing the market string with
 * C2DMReceiver before registering under a fixed sender account.
 */
import com.google.android.c2dm.C2DMessaging;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.garbevel.notifications.C2DMReceiver;

class NevoPush
{
	public static final int BackToGameNotificationId = 157;

	/** Stores the market and registers for C2DM push messages. */
	public void NevoPushRegister(String market)
	{
		C2DMReceiver.setMarket(LoaderAPI.getActivity(), market);
		C2DMessaging.register(LoaderAPI.getActivity(), "notifications@studio.example");
	}

	public void NevoPushUnRegister()
	{
		C2DMessaging.unregister(LoaderAPI.getActivity());
	}
}
