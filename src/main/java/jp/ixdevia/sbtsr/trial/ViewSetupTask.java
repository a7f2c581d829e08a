package jp.ixdevia.sbtsr.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * The task which sets up the main view, the renderer and the listeners.
 */
final class ViewSetupTask implements Runnable {

	/** Application main class. */
	final ActivityPoster host;

	/** whether to display menu at the beginning. */
	private final boolean showMenu;

	/** {@code Activity} object for UI manipulation. */
	private final Activity activity;

	/**
	 * Constructor.
	 * @param main application main class.
	 * @param showMenu whether to display menu at the beginning.
	 * @param activity activity handed to the {@code OrientationController}.
	 */
	ViewSetupTask(ActivityPoster main, boolean showMenu, Activity activity) {
		super();
		this.host = main;
		this.showMenu = showMenu;
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The limit is 23,500,000 bytes, and the message divides by 1,000,000, so a
		// 16,777,216-byte heap reads "16MB". show() does not block; setup continues below until
		// the dialog is confirmed.
		if (Runtime.getRuntime().maxMemory() < 23500000L) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					host.activity);
			builder.setTitle("Sorry!");
			builder.setMessage("Your device does not have enough memory to launch. To launch this app, the system is required to allocate at least 24MB memory for one app. Your device seems to be limited to "
					+ (Runtime.getRuntime().maxMemory() / 1000000L)
					+ "MB.");
			builder.setPositiveButton("Confirm", new ConfirmExitListener(
			        this));
			builder.setCancelable(false);
			builder.show();
		}

		// Must come before the lookups below, which all read views from this layout.
		host.activity.setContentView(R.layout.main);

		if (false == this.showMenu) {
			// by-pass the menu
			LinearLayout menuLayout = host.activity
					.findViewById(R.id.main_menuLayout);
			menuLayout.setVisibility(View.GONE);
		}

		host.activity.glView = host.activity.findViewById(R.id.GlView);
		// 8 bits per RGBA channel, 16-bit depth and no stencil; the alpha channel goes with the
		// translucent format set below.
		host.activity.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		try {
			// On OutOfMemoryError the dialog is shown and setup ends here, as there is no renderer
			// to set up the rest with.
			host.activity.renderer = new SceneRenderer(host.activity.getBaseContext());
		} catch (OutOfMemoryError e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					host.activity);
			builder.setTitle("Sorry!");
			builder.setMessage("Couldn\'t allocate enough memory to launch. This might be a temporary problem. Please try again later.");
			builder.setPositiveButton("Forgive", new ForgiveExitListener(this));
			builder.setCancelable(false);
			builder.show();
			return;
		}
		// GLSurfaceView allows setRenderer only once per view, and it must come before onResume.
		host.activity.glView.setRenderer(host.activity.renderer);
		host.activity.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		host.activity.glView.onResume();

		host.activity.scrollTracker = new ScrollTracker(host.activity.renderer);

		// Initialize {@code OrientationController}.
		host.activity.orientationController = new OrientationController(
				host.activity.getApplicationContext(),
				host.activity.renderer,
				this.activity);
		((ToggleButton) host.activity.findViewById(R.id.main_ToggleButton))
.setOnCheckedChangeListener(host.activity.orientationController);
		((ToggleButton) host.activity.findViewById(R.id.main_holdToggleButton))
				.setOnCheckedChangeListener(host.activity.renderer);
		host.activity.findViewById(R.id.main_RotationIcon)
				.setOnLongClickListener(host.activity.orientationController);

		host.activity.findViewById(R.id.main_increaseXButton)
				.setOnClickListener(new IncreaseXClickListener(this));
		host.activity.findViewById(R.id.main_decreaseXButton)
				.setOnClickListener(new DecreaseXClickListener(this));

		host.activity.findViewById(R.id.main_preferencesButton)
				.setOnClickListener(new PreferenceClickListener(this));
		host.activity.findViewById(R.id.main_versionButton)
				.setOnClickListener(new VersionClickListener(this));
	}
}
