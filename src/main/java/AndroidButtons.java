/*
 * Gives native code integer handles for image buttons and for the table layouts that hold them,
 * and builds and changes the Android views on the OS thread. Each create method hands out its
 * handle at once and queues the view construction, so a handle can be looked up only after its
 * queued runnable has run and put the object into the synchronized map. Callers create a layout
 * and buttons, add images, add buttons to layouts, then show the layout. Shown layouts all go into
 * one RelativeLayout container, which is created on first show. A click is traced from the view
 * back to its button handle and passed to the native AndroidButtonClick.
 */
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.garbevel.android.buttons.AndroidButton;
import com.garbevel.android.buttons.AndroidButtonAnimated;
import com.garbevel.android.buttons.AndroidButtonStatic;

class AndroidButtons implements View.OnClickListener {
	/**
	 * The body is empty, so every Trace call in this class, stack traces included, has no effect.
	 */
	public static void Trace(String message) {
	}

	/**
	 * Implemented in native code and called from onClick with the clicked button's handle, or -1
	 * when no button owns the view; its result is ignored.
	 */
	native boolean AndroidButtonClick(int button);

	final boolean DoPreScale = false;
	final float PreScale = 2.0f;

	/**
	 * Both counters start at 1 and only increase, so neither 0 nor -1 is ever handed out as a
	 * handle.
	 */
	int m_LastButtonHandle = 1;
	int m_LastLayoutHandle = 1;
	/**
	 * Full-screen RelativeLayout added to the activity on the first ShowLayout; it is the parent
	 * of every shown layout.
	 */
	RelativeLayout m_Container;

	/**
	 * Destroyed handles stay as keys mapped to null, so lookups must treat null as "no button".
	 */
	private java.util.Map<Integer, AndroidButton> m_ButtonHandles = java.util.Collections
			.synchronizedMap(new java.util.HashMap<Integer, AndroidButton>());

	/**
	 * Per-layout record: table is the view added to the container, params carries its size and
	 * position, buttons holds the added button handles, and type packs bit flags: bit 0 picks the
	 * table kind, bits 1-2 the horizontal alignment and bits 3-4 the vertical alignment.
	 */
	class AndroidButtonsLayout {
		ViewGroup table;
		RelativeLayout.LayoutParams params;
		java.util.Set<Integer> buttons;

		int type;
	}

	private java.util.Map<Integer, AndroidButtonsLayout> m_LayoutHandles = java.util.Collections
			.synchronizedMap(new java.util.HashMap<Integer, AndroidButtonsLayout>());

	/**
	 * Width and height go into the layout params; ShowLayout never adds a layout whose width or
	 * height is 0. For example, type 3 sets bit 0, giving a TableLayout, and bits 1-2 equal 2,
	 * which centres buttons horizontally in AndroidButtonsAdd.
	 */
	public int AndroidButtonsCreateLayout(final int type, final int w,
			final int h) {
		final int handle = m_LastLayoutHandle;
		m_LastLayoutHandle++;
		Trace("CreateLayout with type: " + type + "; Handle=" + handle);
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				AndroidButtonsLayout layout = new AndroidButtonsLayout();
				layout.type = type;

				// A TableLayout stacks its children vertically; a TableRow places them side by
				// side.
				if ((layout.type & 1) != 0) {
					layout.table = new TableLayout(LoaderAPI.getActivity());

				} else {
					layout.table = new TableRow(LoaderAPI.getActivity());

				}

				layout.params = new RelativeLayout.LayoutParams(w, h);
				layout.buttons = new java.util.HashSet<Integer>();
				synchronized (m_LayoutHandles) {
					m_LayoutHandles.put(handle, layout);
				}
				Trace("CreateLayout done : " + handle);
			}
		});
		Trace("Layout creation complete");
		return handle;
	}

	/**
	 * Type 0 builds a static button and type 1 an animated one; this object is passed in as the
	 * listener, so the button's clicks come to onClick. The button stays hidden until it is shown.
	 */
	public int AndroidButtonsCreateButton(final int type) {
		final int handle = m_LastButtonHandle;
		m_LastButtonHandle++;
		Trace("CreateButton with type: " + type + "; Handle=" + handle);
		final AndroidButtons listener = this;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				AndroidButton button = null;
				switch (type) {
				case 0:
					button = new AndroidButtonStatic(LoaderAPI.getActivity(),
							listener);
					break;
				case 1:
					button = new AndroidButtonAnimated(LoaderAPI.getActivity(),
							listener);
					break;
				}
				button.Hide();
				synchronized (m_ButtonHandles) {
					m_ButtonHandles.put(handle, button);
				}
				Trace("CreateButton done : " + handle);
			}
		});

		Trace("Button creation complete");
		return handle;
	}

	public int AndroidButtonsAddImageToButton(int buttonHandle,
			final String source, final int duration) {
		Trace("AddImage " + source + "; To button " + buttonHandle);
		final AndroidButton but = findButton(buttonHandle);
		if (but == null)
			return 1;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {

				Resources res = LoaderAPI.getActivity().getResources();
				String packageName = LoaderAPI.getActivity().getPackageName();

				// getIdentifier returns 0 for a name that is not a drawable of this package, and
				// getDrawable then throws Resources.NotFoundException on the OS thread.
				int resID = res.getIdentifier(source, "drawable", packageName);

				Drawable drawable = res.getDrawable(resID);
				but.AddImage(drawable, duration);
			}
		});
		Trace("Add image complete");
		return 0;
	}

	/**
	 * Returns 1 if either handle is unknown, else 0. The views are added on the OS thread.
	 */
	public int AndroidButtonsAdd(int layoutHandle, final int buttonHandle) {
		Trace("Button " + buttonHandle + " add to layout " + layoutHandle);

		final AndroidButtonsLayout layout = findLayout(layoutHandle);
		final AndroidButton button = findButton(buttonHandle);
		if (layout == null || button == null)
			return 1;

		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				LinearLayout.LayoutParams params = null;

				// The params class has to match the parent: children of a TableLayout take
				// TableLayout.LayoutParams and children of a TableRow take TableRow.LayoutParams.
				// Both are LinearLayout.LayoutParams, so weight can be set on either.
				if ((layout.type & 1) != 0) {
					params = new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.MATCH_PARENT);

				} else {
					params = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.MATCH_PARENT);

				}

				// Each button is wrapped in its own LinearLayout so that gravity can place the
				// image inside its share of the table.
				LinearLayout wrap = new LinearLayout(LoaderAPI.getActivity());
				button.view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int gravity = 0;

				// Bits 1-2: 2 centres, 0 aligns right and 4 aligns left. The value 6 matches no
				// case and adds no horizontal gravity.
				switch (layout.type & 6) {
				case 2:
					gravity |= Gravity.CENTER_HORIZONTAL;
					break;
				case 0:
					gravity |= Gravity.RIGHT;
					button.view.setScaleType(ImageView.ScaleType.FIT_END);
					break;
				case 4:
					gravity |= Gravity.LEFT;
					button.view.setScaleType(ImageView.ScaleType.FIT_START);
					break;
				}

				// Bits 3-4: 8 centres, 0 aligns to the bottom and 16 to the top. This switch runs
				// second, so its scale type replaces the one set above. For example, type 4 first
				// sets FIT_START (left) and then FIT_END (bottom), and the button ends up with
				// FIT_END.
				switch (layout.type & 24) {
				case 8:
					gravity |= Gravity.CENTER_VERTICAL;
					break;
				case 0:
					gravity |= Gravity.BOTTOM;
					button.view.setScaleType(ImageView.ScaleType.FIT_END);
					break;
				case 16:
					gravity |= Gravity.TOP;
					button.view.setScaleType(ImageView.ScaleType.FIT_START);
					break;
				}

				// With weight 1 on every wrapper, the buttons split the table's length equally
				// along its orientation.
				params.weight = 1;
				wrap.setLayoutParams(params);
				wrap.setGravity(gravity);
				wrap.addView(button.view);

				layout.table.addView(wrap);
				// HideLayout and ShowLayout use this set to Stop and Start the layout's buttons.
				layout.buttons.add(buttonHandle);
			}
		});

		return 0;
	}

	public int AndroidButtonsDestroyLayout(final int layoutHandle) {
		if (findLayout(layoutHandle) == null)
			return 1;
		// A shown layout is hidden first. The handle is mapped to null rather than removed. Later
		// lookups fail, and handles are never reused because the counters only grow.
		AndroidButtonsHideLayout(layoutHandle);
		synchronized (m_LayoutHandles) {
			m_LayoutHandles.put(layoutHandle, null);
		}
		return 0;
	}

	/**
	 * Only the handle mapping is cleared. The view stays in any layout it was added to, and its
	 * handle stays in that layout's set, where findButton returns null and the loops skip it.
	 */
	public int AndroidButtonsDestroyButton(final int buttonHandle) {

		if (findButton(buttonHandle) == null)
			return 1;

		synchronized (m_ButtonHandles) {
			m_ButtonHandles.put(buttonHandle, null);
		}
		return 0;
	}

	public int AndroidButtonsHideButton(final int buttonHandle) {
		final AndroidButton button = findButton(buttonHandle);
		if (button == null)
			return 1;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				button.Hide();
			}
		});
		return 0;
	}

	public int AndroidButtonsShowButton(final int buttonHandle) {
		final AndroidButton button = findButton(buttonHandle);
		if (button == null)
			return 1;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				button.Show();
			}
		});
		return 0;
	}

	/**
	 * Stops each button that is still registered and then detaches the table from its parent. The
	 * record is kept, so the layout can be shown again.
	 */
	public int AndroidButtonsHideLayout(final int layoutHandle) {
		final AndroidButtonsLayout lay = findLayout(layoutHandle);
		if (lay == null)
			return 1;

		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				java.util.Iterator<Integer> it = lay.buttons.iterator();
				while (it.hasNext()) {
					AndroidButton button = findButton(it.next());
					if (button != null)
						button.Stop();
				}
				Trace("removing layout");
				ViewGroup parent = (ViewGroup) lay.table.getParent();
				if (parent != null)
					parent.removeView(lay.table);
			}
		});

		return 0;
	}

	/**
	 * x and y become the left and top margins inside the full-screen container.
	 */
	public int AndroidButtonsShowLayout(final int layoutHandle, final int x,
			final int y) {
		Trace("AndroidButtonsShowLayout. Layout " + layoutHandle + "; X=" + x
				+ "; Y=" + y);
		final AndroidButtonsLayout lay = findLayout(layoutHandle);
		if (lay == null)
			return 1;

		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
			public void run() {
				if (m_Container == null) {
					m_Container = new RelativeLayout(LoaderAPI.getActivity());
					LoaderAPI.getActivity().addContentView(m_Container,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
				}
				lay.params.leftMargin = x;
				lay.params.topMargin = y;
				// A layout that is already shown is only moved.
				if (lay.table.isShown()) {
					m_Container.updateViewLayout(lay.table, lay.params);
					return;
				}
				// A layout with a zero width or height gets its new margins but is never added,
				// and its buttons are not started.
				if (0 == lay.params.width || 0 == lay.params.height)
					return;
				Trace("m_Container.addView(lay.row, lay.params);");
				m_Container.addView(lay.table, lay.params);
				java.util.Iterator<Integer> it = lay.buttons.iterator();
				while (it.hasNext()) {
					AndroidButton button = findButton(it.next());
					if (button != null)
						button.Start();
				}
			}
		});
		return 0;
	}

	/**
	 * Returns null both for a handle that was never handed out and for one that was destroyed.
	 */
	private AndroidButton findButton(int buttonHandle) {
		AndroidButton result = null;
		synchronized (m_ButtonHandles) {
			result = m_ButtonHandles.get(buttonHandle);
			if (result == null) {
				Trace("Invalid handle: " + buttonHandle);
				Trace(LoaderAPI.getStackTrace());
				return null;
			}
		}

		return result;
	}

	/**
	 * Reverse lookup by identity over every entry; returns -1 when no entry holds this button.
	 */
	private int findHandle(AndroidButton but) {
		int result = -1;
		synchronized (m_ButtonHandles) {
			java.util.Iterator<Integer> it = m_ButtonHandles.keySet()
					.iterator();
			while (it.hasNext()) {
				int key = it.next();
				if (m_ButtonHandles.get(key) == but) {
					result = key;
				}
			}
		}
		if (result == -1) {
			Trace("Cannot find handle for Button");
			Trace(LoaderAPI.getStackTrace());
		}
		return result;
	}

	private AndroidButtonsLayout findLayout(int layoutHandle) {
		AndroidButtonsLayout result = null;
		synchronized (m_LayoutHandles) {
			result = m_LayoutHandles.get(layoutHandle);
			if (result == null) {
				Trace("Invalid handle: " + layoutHandle);
				Trace(LoaderAPI.getStackTrace());
				return null;
			}
		}

		return result;
	}

	private int findHandle(AndroidButtonsLayout lay) {
		int result = -1;
		synchronized (m_LayoutHandles) {
			java.util.Iterator<Integer> it = m_LayoutHandles.keySet()
					.iterator();
			while (it.hasNext()) {
				int key = it.next();
				if (m_LayoutHandles.get(key) == lay) {
					result = key;
				}
			}
		}
		if (result == -1) {
			Trace("Cannot find handle for Layout");
			Trace(LoaderAPI.getStackTrace());
		}
		return result;
	}

	/**
	 * Compares each live button's view by identity and skips destroyed entries; returns -1 when
	 * nothing matches.
	 */
	private int findHandle(View view) {
		int result = -1;
		synchronized (m_ButtonHandles) {
			java.util.Iterator<Integer> it = m_ButtonHandles.keySet()
					.iterator();
			while (it.hasNext()) {
				int key = it.next();
				AndroidButton button = m_ButtonHandles.get(key);
				if (button != null)
					if (button.view == view) {
						result = key;
					}
			}
		}
		if (result == -1) {
			Trace("Cannot find handle for View");
			Trace(LoaderAPI.getStackTrace());
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		AndroidButtonClick(findHandle(view));

	}

}
