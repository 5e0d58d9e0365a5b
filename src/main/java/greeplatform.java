/*
 * Connects the game to a social platform SDK for sign-in, achievements, leaderboard scores and
 * dashboards. initializeGree starts the SDK on the UI thread, authorizeGree signs the user in, and
 * loadAchievements fills a local cache through this class's own listener methods.
 * unlockAchievement works only from that cache, so it needs a completed load. Score submission,
 * unlocking and dashboards do nothing when the user is not authorized. SDK errors are shown to the
 * player through the private Toast helper, which posts to the UI thread.
 */
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.ui.AsyncErrorDialog;
import net.talveren.asdk.api.ui.Dashboard;

import org.apache.http.HeaderIterator;

class greeplatform implements Achievement.AchievementListUpdateListener
{
	/**
	 * First index passed when loading achievements.
	 */
	private int startIndex = 1;
	/**
	 * Holds -1 until loadAchievements sets it; onSuccess then overwrites it with the size of the
	 * batch received.
	 */
	private int count = -1;
	/**
	 * Filled only by onSuccess and never cleared, so once it holds entries loadAchievements sends
	 * no further requests.
	 */
	private List<Achievement> achievements = new ArrayList<Achievement>();

	private final int DEFAULT_DASHBOARD = 0;
	private final int ACHIEVEMENTS_DASHBOARD = 1;
	private final int HIGHSCORE_DASHBOARD = 2;

	public int initializeGree(final String applicationID, final String consumerKey, final String consumerSecret, final boolean debugEnabled)
	{
		final Activity activity = LoaderAPI.getActivity();

		// 0 means only that initialization was posted, not that it succeeded: the SDK starts later
		// on the UI thread and its exceptions are only logged. 1 means there was no activity.
		int result = 0;

		if(activity == null)
		{
			result = 1;
		}
		else
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					try
					{
						Log.i("GREE Platform", "Start GREE Platform initialization.");

						final Map<String, Object> initOptions = new TreeMap<String, Object>();
						initOptions.put("developmentMode", "production");
						initOptions.put("allowUserOptOutOfGREE", true);

						GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(activity, applicationID, consumerKey, consumerSecret, initOptions, debugEnabled);
						
					}
					catch (Exception ex)
					{
						Log.e("GREE Platform", "Error: GREE Platform initialization. " + ex);
					}
				}
			});
		}

		return result;
	}

	public void loadAchievements(int number)
	{
		try
		{
			count = number;
			// count is updated even when the cache is already filled and no request is sent. A
			// call made before an earlier response arrives sends another request, and onSuccess
			// appends both results.
			if(achievements.isEmpty())
			{
				Achievement.loadAchievements(startIndex, count, this);
			}
		}
		catch (Exception ex)
		{
			Toast("GREE Platform internal error.");
		}
	}

	public void unlockAchievement(final String achievementId)
	{
		// Requires a finished load; with an empty cache the ID cannot be found, so the call only
		// logs.
		if(achievements.isEmpty())
		{
			Log.v("Achievement", "Achievements is empty.");
			return;
		}

		try
		{
			if(!Authorizer.isAuthorized())
			{
				return;
			}

			final Achievement.AchievementChangeListener changeListener = new Achievement.AchievementChangeListener()
			{
				public void onSuccess()
				{
					Log.i("Achievement", "Achievement unlocked: " + achievementId);
				}

				public void onFailure(int code, HeaderIterator headers, String message)
				{
					Log.i("Achievement", "Failed to unlock achievement: " + achievementId);
					Toast("Error " + code + " (" + message + ") unlocking achievement.");
				}
			};

			// Iterates over the loaded list, whatever count later loadAchievements calls have set;
			// the ID match ignores case.
			for(int i = 0; i < achievements.size(); ++i)
			{
				if(achievements.get(i).getId().equalsIgnoreCase(achievementId))
				{
					// Only the first matching entry is unlocked; with no match, nothing is sent
					// and no error is shown.
					achievements.get(i).unlock(changeListener);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			Toast("GREE Platform internal error.");
		}


	}

	public void setHighScore(final String leaderboardId, final long score)
	{
		if(!Authorizer.isAuthorized())
		{
			return;
		}

		long maxScoreValueConstant = 10000000000L;

		Log.v("GreePlatformApp", "MaxHighScore: " + maxScoreValueConstant);
		// Accepts 1 through 9,999,999,999; e.g. 0 or 10,000,000,000 return without submitting and
		// without any message.
		if(score >= maxScoreValueConstant || score <= 0)
		{
			return;
		}

		try
		{
			Leaderboard.createScore(leaderboardId, score, new Leaderboard.SuccessListener()
			{
				public void onSuccess()
				{
					Log.i("Leaderboard", "Score submitted. board:"+ leaderboardId + " score:" + score);
				}

				public void onFailure(int code, HeaderIterator headers, String message)
				{
					Log.i("Leaderboard", "Failed to submit score. board:"+ leaderboardId + " score:" + score);
					Toast("Error " + code + " (" + message + ") submitting highscore.");
				}
			});
		}
		catch (Exception ex)
		{
			Toast("GREE Platform internal error.");
		}
	}

	@Override
	public void onFailure(int code, HeaderIterator headers, String message)
	{
		Log.i("Achievement", "Failed when trying to load the achievements." + message);
	}

	@Override
	public void onSuccess(int startIndex, int totalCount, Achievement[] achievements)
	{
		// The parameters shadow the fields, hence the this. prefix. The field gets the batch
		// length, while totalCount is only logged.
		this.count = achievements.length;
		for(int i = 0; i < achievements.length; ++i)
		{
			this.achievements.add(achievements[i]);
		}

		Log.v("Achievement", "Number of loaded Achievements: " + totalCount);
	}

	boolean isAuthorizedInGree()
	{
		return Authorizer.isAuthorized();
	}

	public void authorizeGree()
	{
		final Activity activity = LoaderAPI.getActivity();
		if(activity != null)
		{
			try
			{
				// When the SDK reports a pending error, its error dialog is shown instead of
				// starting authorization.
				final boolean shouldAsyncErrorDialogShow = AsyncErrorDialog.shouldShowErrorDialog(activity);
				if (!shouldAsyncErrorDialogShow)
				{
					// An already authorized user gets no prompt and no toast.
					if (!Authorizer.isAuthorized())
					{
						// Do authorize
						Authorizer.authorize(activity, new Authorizer.AuthorizeListener()
						{
							@Override
							public void onAuthorized()
							{
								Log.d("Authorizer", "authorization is success");
								Toast("You are logged in to Gree.");
							}

							@Override
							public void onCancel()
							{
								Log.d("Authorizer", "authorization is cancelled");
							}

							@Override
							public void onError()
							{
								Log.d("Authorizer", "authorization error");
							}
						});
					}
				}
				else
				{
					new AsyncErrorDialog(activity).show();
				}
			}
			catch (Exception ex)
			{
				Toast("GREE Platform internal error.");
				Log.e("GREE Platform", "Error: AsyncErrorDialog. " + ex);
			}
		}
	}

	public void launchDashboard(int dashboard)
	{
		final Activity activity = LoaderAPI.getActivity();
		if(activity != null)
		{
			try
			{
				if(Authorizer.isAuthorized())
				{
					// These arguments are passed to the achievements and high score views; the
					// default view is launched without them.
					Map<String, Object> dashboardArgs = new TreeMap<String, Object>();
					dashboardArgs.put("app_id", GreePlatform.getOption("applicationId"));
					dashboardArgs.put("user_id", GreePlatform.getLocalUserId());
					// Values other than 0, 1 or 2 launch nothing.
					switch(dashboard)
					{
						case DEFAULT_DASHBOARD:
							Dashboard.launch(activity);
							break;
						case ACHIEVEMENTS_DASHBOARD:
							Dashboard.launch(activity, 4, dashboardArgs);
							break;
						case HIGHSCORE_DASHBOARD:
							Dashboard.launch(activity, 2, dashboardArgs);
							break;
					}
				}
			}
			catch (Exception ex)
			{
				Toast("GREE Platform internal error.");
			}
		}
	}

	/**
	 * Posts to the UI thread so it can be called from SDK callbacks or from the game thread; does
	 * nothing when there is no activity.
	 */
	private void Toast(final String message)
	{
		final Activity activity = LoaderAPI.getActivity();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
