/*
 * Shows Android alert dialogs and toasts for native code, and reports the chosen button either
 * through the native Callback or through the return value. Each dialog method resets the shared
 * flag to -1, then builds and shows the dialog on the UI thread. When Modal is 1, the calling
 * thread polls flag with LoaderAPI.s3eDeviceYield(50) until a button handler stores a result. When
 * Modal is 0, the method returns at once and the answer arrives later through Callback. Because
 * flag is a single field, it tracks only the answer of the most recently started dialog.
 */
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

class MarmMessages
{
	/**
	 * Result codes passed to Callback and stored in flag; flag holds -1 while no button has been
	 * pressed.
	 */
	final static int MSG_YES = 0;
	final static int MSG_NO = 1;
	final static int MSG_OK = 2;
	final static int MSG_CANCEL = 3;
	/**
	 * Implemented in native code; it receives one of the MSG_ codes when a non-modal dialog is
	 * answered, and on any cancel.
	 */
	public native void Callback(int result);

	int flag = 0;

	public boolean MarmDialogYesNo(final String title, final String text, final String yes, final String no, final int Modal)
	{
		// Reset before posting the dialog, so the wait loop below blocks until a handler on the UI
		// thread writes a result.
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
				// Not cancelable, so the back key cannot dismiss the dialog and a modal caller
				// wakes only on Yes or No.
				builder.setMessage(text).setCancelable(false).setPositiveButton(yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Modal == 0)
							Callback(MSG_YES);
						flag = MSG_YES;
					}
				});
				builder.setNegativeButton(no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						flag = MSG_NO;

						if(Modal == 0)
							Callback(MSG_NO);
					}
				});
				// A null or empty title leaves the dialog without a title.
				if(title != null && title.length() > 0)
				{
					builder.setTitle(title);
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// The caller waits here while the UI thread runs the dialog; for Modal 0 the loop is
		// skipped and flag is still -1, so the method returns false.
		while(flag == -1 && Modal == 1)
		{
			LoaderAPI.s3eDeviceYield(50);
		}

		return flag == MSG_YES;
	}

	public int MarmDialogYesNoCancel(final String title, final String text, final String yes, final String no, final String cancel, final int Modal)
	{
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
				// Cancelable, so the back key fires the cancel listener and yields MSG_CANCEL, the
				// same as the Cancel button.
				builder.setMessage(text).setCancelable(true).setPositiveButton(yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Modal == 0)
							Callback(MSG_YES);
						flag = MSG_YES;
					}
				});
				builder.setNegativeButton(no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						flag = MSG_NO;
						if(Modal == 0)
							Callback(MSG_NO);
					}
				});
				builder.setNeutralButton(cancel, new DialogInterface.OnClickListener()
				{
					// Routes this button through dialog.cancel() so that the cancel listener below
					// handles both it and the back key.
					public void onClick(DialogInterface dialog, int id)
					{
						// can callback here or cancel listener
						dialog.cancel();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Unlike the Yes and No handlers, this calls Callback whatever Modal is.
						flag = MSG_CANCEL;
						Callback(MSG_CANCEL);
					}
				});
				if(title != null && title.length() > 0)
				{
					builder.setTitle(title);
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		while(flag == -1 && Modal == 1)
		{
			LoaderAPI.s3eDeviceYield(50);
		}

		// When modal, returns 0, 1 or 3; for Modal 0 it returns -1 at once.
		return flag;
	}

	public void MarmDialogOk(final String title, final String text, final String ok, final int Modal)
	{
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
				// There is no return value: modal calls wait until OK stores MSG_OK, and non-modal
				// calls return right away.
				builder.setMessage(text).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Modal == 0)
							Callback(MSG_OK);
						flag = MSG_OK;
					}
				});
				if(title != null && title.length() > 0)
				{
					builder.setTitle(title);
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		while(flag == -1 && Modal == 1)
		{
			LoaderAPI.s3eDeviceYield(50);
		}
	}

	public boolean MarmDialogOkCancel(final String title, final String text, final String ok, final String cancel, final int Modal)
	{
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
				// Carriage returns are stripped from the text before display, so text must not be
				// null here.
				builder.setMessage(text.replaceAll("\r", "")).setCancelable(true).setPositiveButton(ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Modal == 0)
							Callback(MSG_OK);

						flag = MSG_OK;
					}
				});
				builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// can callback here or cancel listener
						dialog.cancel();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						flag = MSG_CANCEL;
						Callback(MSG_CANCEL);
					}
				});

				if(title != null && title.length() > 0)
				{
					builder.setTitle(title);
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		while(flag == -1 && Modal == 1)
		{
			LoaderAPI.s3eDeviceYield(50);
		}

		// True only for OK; a cancel gives false, and so does Modal 0, since flag is still -1.
		return flag == MSG_OK;
	}

	public void MarmMessage(final String text)
	{
		// Shows a short toast on the UI thread and returns without waiting; no result is reported.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(LoaderActivity.m_Activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
