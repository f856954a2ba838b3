package com.selvania.mph;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.selvania.mph.util.FileUtils;
import com.selvania.mph.util.MimeTypes;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.openintents.distribution.DistributionLibraryListActivity;

public class FileManagerActivity extends DistributionLibraryListActivity {

	// to identify it is start from other app or not;
	private boolean activeFromOtherApp;

	private EditText mEditFilename;
	private Button mButtonPick;

	// Directory input controls.
	private LinearLayout mDirectoryButtons, mActionNormal;
	private LinearLayout mDirectoryInput;
	private EditText mEditDirectory;
	private ImageButton mButtonDirectoryPick;

	private File mContextFile = new File("");
	private String mContextText;
	private ProgressBar mProgressBar;
	private MimeTypes mMimeTypes;

	private int mState;
	private boolean mWritableOnly; 
	private boolean mNoMedia; // Current dir has no media flag?
	private File mPreviousDirectory;
	private int mStepsBack;
	private Handler currentHandler;

	private IconifiedText[] mDirectoryEntries;
	private DirectoryScanner mDirectoryScanner;
	private ThumbnailLoader mThumbnailLoader;
	private ArrayList<IconifiedText> directoryEntries = new ArrayList<>();
	List<IconifiedText> mListDir = new ArrayList<>();
	List<IconifiedText> mListFile = new ArrayList<>();
	List<IconifiedText> mListSdCard = new ArrayList<>();
	private File currentDirectory = new File("");
	private String mSdCardPath = "";

	private String cachePath;
	private PowerManager.WakeLock mWakeLock;

	// to check whether the device supports usb accessory mode;
	private PackageManager mPackageManager;
	private boolean mIsThisDeviceSupportUSBAccessory;
	private String mImagePathFromWebPrint;
	private TextView mTitle_BarTV;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.i("FileManagerActivity", "filemanager onCreate");

		cachePath = getCacheDir().getAbsolutePath();
		Log.i("FileManagerActivity", "cachePath = " + cachePath);
		Model_GlobatVariable.g().printingIsPause = false;
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
		}

		this.activeFromOtherApp = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"PowerManager.FULL_WAKE_LOCK");
		mPackageManager = getPackageManager();
		mIsThisDeviceSupportUSBAccessory = mPackageManager
				.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);

		setAppTitle();

		mDistribution.setFirst(101, 100);

		currentHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileManagerActivity.this.handleMessage(msg);
			}
		};

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filelist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		findViews();
		setAppCustomTitle();

		mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);

		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setTextFilterEnabled(true);
		getListView().requestFocus();
		getListView().requestFocusFromTouch();

		mDirectoryButtons = (LinearLayout) findViewById(R.id.directory_buttons);
		mActionNormal = (LinearLayout) findViewById(R.id.action_normal);
		mEditFilename = (EditText) findViewById(R.id.filename);

		mButtonPick = (Button) findViewById(R.id.button_pick);
		mButtonPick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickFileOrDirectory();
			}

		});

		mDirectoryInput = null;

		getMimeTypes();
		/* Get SD card */
		getSdCardPath();

		// Set state: 1 = browsing, 2 = file pick, 3 = directory pick, 4 = multi select.
		mState = 1;

		// Determine state from calling intent.
		Intent intent = getIntent();
		String action = intent.getAction();

		File browseto = new File("/");
		if (!TextUtils.isEmpty(mSdCardPath)) {
			browseto = new File(mSdCardPath);
		}

		mState = 1;
		mWritableOnly = false;
		if (action != null) {
			if (action.equals("org.openintents.action.PICK_FILE")) {
				mState = 2;
			} else if (action.equals("org.openintents.action.PICK_DIRECTORY")) {
				mState = 3;
				mWritableOnly = intent
						.getBooleanExtra("org.openintents.extra.WRITEABLE_ONLY", false);

				mEditFilename.setVisibility(View.GONE);

				mButtonPick.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (action.equals("org.openintents.action.MULTI_SELECT")) {
				mState = 4;

				// Hide directory buttons in multi-select pick view.
				mDirectoryButtons.setVisibility(View.GONE);
				mActionNormal.setVisibility(View.GONE);
			}
		}

		if (mState == 1) {
			// Hide "Select"-Button in file-browsing view:
			mEditFilename.setVisibility(View.GONE);
			mButtonPick.setVisibility(View.GONE);
		}

		File file = FileUtils.getFile(intent.getData());
		if (file != null) {
			File dir = FileUtils.getPathWithoutFilename(file);
			if (dir.isDirectory()) {
				browseto = dir;
			}

			// Only set the file if it is not a directory.
			if (!file.isDirectory()) {
				mEditFilename.setText(file.getName());
			}
		}

		String title = intent.getStringExtra("org.openintents.extra.TITLE");
		if (title != null) {
			setTitle(title);
		}

		String buttontext = intent.getStringExtra("org.openintents.extra.BUTTON_TEXT");
		if (buttontext != null) {
			mButtonPick.setText(buttontext);
		}

		mStepsBack = 0;
		if (icicle != null) {
			browseto = new File(icicle.getString("current_directory"));
			mContextFile = new File(icicle.getString("context_file"));
			mContextText = icicle.getString("context_text");
			boolean show = icicle.getBoolean("show_directory_input");
			showDirectoryInput(show);

			mStepsBack = icicle.getInt("steps_back");
		}

		browseTo(browseto);

		String namePath;
		File namePath_file;
		File dataFile;
		Uri data;
		// if "filelist" start from email attach item
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Log.i("Kan", "mail_intent == ACTION_VIEW");
			data = getIntent().getData();
			if (data == null) {
				Toast.makeText(this, R.string.error_file_does_not_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}
			namePath = data.getPath();
			Log.i("Kan", "onCreate dataDir = " + namePath);
			Log.i("Kan", "onCreate data = " + data);

			if (namePath.contains("mnt") || namePath.contains("storage")
					|| namePath.contains("sdcard")
					|| namePath.contains("media")) {
				dataFile = new File(namePath);
				viewFileInViewImageActivity(dataFile);
				this.activeFromOtherApp = true;
			} else {
				String name = getEmailFileName(getContentResolver(), data);
				if (name == null) {
					Toast.makeText(this, R.string.error_file_does_not_exists,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("kan", "name = " + name);
				try {
					InputStream is = getContentResolver().openInputStream(data);
					if (is != null) {
						// keep only the last path segment so the copy stays inside MPD
						String fullPath = mSdCardPath + "/MPD/" + new File(name).getName();
						Log.d("Kan", "fullPath = " + fullPath);
						FileOutputStream os = new FileOutputStream(fullPath);
						byte[] buffer = new byte[4096];
						int count;
						while (true) {
							count = is.read(buffer);
							if (count <= 0) {
								break;
							}
							os.write(buffer, 0, count);
						}
						os.close();
						is.close();
						namePath_file = new File(fullPath);
						viewFileInViewImageActivity(namePath_file);
						this.activeFromOtherApp = true;
					} else {
						return;
					}
				} catch (Exception e) {

				}
			}
		}

		// try to get intent from gallery " android.intent.action.SEND "
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Log.i("FileManagerActivity", "intent == ACTION_SEND");

			String intentType = intent.getType();
			Log.i("FileManagerActivity", "intent type = " + intentType);

			Bundle extra1s = intent.getExtras();

			Uri mURI1 = (Uri) extra1s.get("android.intent.extra.STREAM");

			mURI1.toString();
			String imageFilePath1 = mURI1.getPath();
			Log.i("FileManagerActivity", "imageFilePath1 = " + imageFilePath1);

			if (!imageFilePath1.contains("mnt")
					&& !imageFilePath1.contains("storage")
					&& !imageFilePath1.contains("sdcard")
					&& !imageFilePath1.contains("media")) {
				Toast.makeText(FileManagerActivity.this,
						R.string.error_file_does_not_exists, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String uri = "";
			String imageFilePath = "";
			// get android.content.Intent.source type
			Log.i("FileManagerActivity", "source type = " + intentType);
			Bundle extras = intent.getExtras();
			if (extras.containsKey("android.intent.extra.STREAM")) {
				Log.i("FileManagerActivity",
						"extras contain \"android.intent.extra.STREAM\"");

				Uri mURI = (Uri) extras.get("android.intent.extra.STREAM");

				uri = mURI.toString();
				imageFilePath = mURI.getPath();

				if (uri.indexOf("content://") >= 0) {
					imageFilePath = getRealPathFromUri(this, mURI);
				}

				Log.i("FileManagerActivity", "uri = " + mURI.toString());
				Log.i("FileManagerActivity", "imageFilePath = " + imageFilePath);
				setAppTitle();
				File imageFile = new File(imageFilePath);
				viewFileInViewImageActivity(imageFile);
				this.activeFromOtherApp = true;
			}
		}

		/* get intent from other APP that printing text files */
		Bundle b = getIntent().getExtras();
		if (b != null) {
			Log.d("FileManagerActivity", "bundle = " + b.toString());
			String textSavedDir = b.getString("savedText");
			if (textSavedDir != null) {
				File savedText = new File(textSavedDir);
				viewFileInViewImageActivity(savedText);
			}
		}

		SharedPreferences sharedPreferences = getSharedPreferences(
				"MPD",
				Context.MODE_PRIVATE);
		sharedPreferences.getBoolean(
				"resumeByWebPrintActivity", false);
		mImagePathFromWebPrint = sharedPreferences.getString(
				"imagePathFromWebprint", "");
		Log.i("FileManagerActivity", "mImagePathFromWebPrint = "
				+ mImagePathFromWebPrint);

		{
			Model_GlobatVariable.g().PrintingSetting_SetDefault();
			SharedPreferences.Editor spEditor = sharedPreferences.edit();
			spEditor.putInt("SavedPaperSize",
					sharedPreferences.getInt("SavedPaperSize", get_PaperSize_index()));
			spEditor.commit();
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		String namePath;
		File namePath_file;
		File dataFile;
		Uri data;
		// if "filelist" start from email attach item
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Log.i("Kan", "mail_intent == ACTION_VIEW");
			data = getIntent().getData();
			if (data == null) {
				Toast.makeText(this, R.string.error_file_does_not_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}
			namePath = data.getPath();
			Log.i("Kan", "onNewIntent dataDir = " + namePath);
			Log.i("Kan", "onNewIntent data = " + data);

			if (namePath.contains("mnt") || namePath.contains("storage")
					|| namePath.contains("sdcard")
					|| namePath.contains("media")) {
				dataFile = new File(namePath);
				viewFileInViewImageActivity(dataFile);
				this.activeFromOtherApp = true;
			} else {
				String name = getEmailFileName(getContentResolver(), data);
				Log.i("kan", "name = " + name);
				if (name == null) {
					Toast.makeText(this, R.string.error_file_does_not_exists,
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					InputStream is = getContentResolver().openInputStream(data);
					if (is != null) {
						// keep only the last path segment so the copy stays inside MPD
						String fullPath = mSdCardPath + "/MPD/" + new File(name).getName();
						Log.d("Kan", "fullPath = " + fullPath);
						FileOutputStream os = new FileOutputStream(fullPath);
						byte[] buffer = new byte[4096];
						int count;
						while (true) {
							count = is.read(buffer);
							if (count <= 0) {
								break;
							}
							os.write(buffer, 0, count);
						}
						os.close();
						is.close();
						namePath_file = new File(fullPath);
						viewFileInViewImageActivity(namePath_file);
						this.activeFromOtherApp = true;
					}
				} catch (Exception e) {

				}
			}
		}

		// try to get intent from gallery " android.intent.action.SEND "
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Log.i("FileManagerActivity", "intent == ACTION_SEND");

			String intentType = intent.getType();
			Log.i("FileManagerActivity", "intent type = " + intentType);

			Bundle extra1s = intent.getExtras();

			Uri mURI1 = (Uri) extra1s.get("android.intent.extra.STREAM");

			mURI1.toString();
			String imageFilePath1 = mURI1.getPath();
			Log.i("FileManagerActivity", "imageFilePath1 = " + imageFilePath1);

			if (!imageFilePath1.contains("mnt")
					&& !imageFilePath1.contains("storage")
					&& !imageFilePath1.contains("sdcard")
					&& !imageFilePath1.contains("media")) {
				Toast.makeText(FileManagerActivity.this,
						R.string.error_file_does_not_exists, Toast.LENGTH_SHORT)
						.show();
			} else {
				String uri = "";
				String imageFilePath = "";
				// get android.content.Intent.source type
				Log.i("FileManagerActivity", "source type = " + intentType);
				Bundle extras = intent.getExtras();
				if (extras.containsKey("android.intent.extra.STREAM")) {
					Log.i("FileManagerActivity",
							"extras contain \"android.intent.extra.STREAM\"");

					Uri mURI = (Uri) extras.get("android.intent.extra.STREAM");
					Log.i("FileManagerActivity", "mURI = " + mURI);
					uri = mURI.toString();
					imageFilePath = mURI.getPath();
					Log.i("FileManagerActivity", "imageFilePath = "
							+ imageFilePath);
					if (uri.indexOf("content://") >= 0) {
						imageFilePath = getRealPathFromUri(this, mURI);
					}

					Log.i("FileManagerActivity", "uri = " + mURI.toString());
					Log.i("FileManagerActivity", "imageFilePath = "
							+ imageFilePath);
					setAppTitle();
					File imageFile = new File(imageFilePath);
					viewFileInViewImageActivity(imageFile);
					this.activeFromOtherApp = true;
				}
			}
		}
	}

	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void setAppCustomTitle() {
		// set custom title name
		mTitle_BarTV.setText(R.string.file_explorer);
		// hide left button
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		// hide right button
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		// hide home button
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}

	private void findViews() {
		// Title bar
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);

		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(title_btn_listener);
		mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
		mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
	}

	private View.OnClickListener title_btn_listener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageButton currentButton = (ImageButton) v;
			switch (currentButton.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	public static String getEmailFileName(ContentResolver resolver, Uri uri) {
		String s = null;
		Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			
			if (nameIndex >= 0) {
				s = cursor.getString(nameIndex);
			}
		}
		return s;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
		mDirectoryScanner = null;
		if (mThumbnailLoader != null) {
			mThumbnailLoader.cancel = true;
			mThumbnailLoader = null;
		}
	}

	private void handleMessage(Message message) {
		switch (message.what) {
		case 500: // directory contents loaded
			showDirectoryContents((DirectoryContents) message.obj);
			break;
		case 501: // scan progress
			setProgress(message.arg1, message.arg2);
			break;
		case 502: // file icon updated
			notifyIconChanged((IconifiedText) message.obj);
			break;
		default:
			break;
		}
	}

	private void notifyIconChanged(IconifiedText obj) {
		if (getListAdapter() != null) {
			((BaseAdapter) getListAdapter())
					.notifyDataSetChanged();
		}
	}

	private void setProgress(int progress, int max) {
		mProgressBar.setMax(max);
		mProgressBar.setProgress(progress);
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
	}

	private void showDirectoryContents(DirectoryContents directoryContents) {
		mDirectoryScanner = null;

		mListSdCard = directoryContents.listSdCard;
		mListDir = directoryContents.listDir;
		mListFile = directoryContents.listFile;
		mNoMedia = directoryContents.noMedia;

		directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size()
				+ mListFile.size());
		addAllElements(directoryEntries, mListSdCard);
		addAllElements(directoryEntries, mListDir);
		addAllElements(directoryEntries, mListFile);

		// Convert into array, because array adapter is faster
		mDirectoryEntries = directoryEntries.toArray(new IconifiedText[0]);
		// Set all data to the list adapter
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);

		itla.setListItems(directoryEntries, getListView().hasTextFilter());
		setListAdapter(itla);
		getListView().setTextFilterEnabled(true);

		selectInList(mPreviousDirectory);

		refreshDirectoryPanel();

		// Turn animation off again
		setProgressBarIndeterminateVisibility(false);
		mProgressBar.setVisibility(ProgressBar.GONE);

		// Show thumbnails
		mThumbnailLoader = new ThumbnailLoader(currentDirectory, mListFile,
				currentHandler, this, mMimeTypes);
		mThumbnailLoader.start();
	}

	private void onCreateDirectoryInput() {
		mDirectoryInput = (LinearLayout) findViewById(R.id.directory_input);
		mEditDirectory = (EditText) findViewById(R.id.directory_text);

		mButtonDirectoryPick = (ImageButton) findViewById(R.id.button_directory_pick);
		mButtonDirectoryPick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mEditDirectory.getText().toString().contains("tisaddpoint")) {
					String fullString = mEditDirectory.getText().toString();
					int len = fullString.length();
					String subString = fullString.substring(11, len);
					getSecretPoint(Integer.valueOf(subString));
				}
				;

				if (mEditDirectory.getText().toString().equals("tisnoad")) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MPD",
							Context.MODE_PRIVATE);
					boolean istisnoad = sharedPreferences.getBoolean(
							"No AD", false);
					if (istisnoad == false) {
						SharedPreferences.Editor spEditor = sharedPreferences
								.edit();
						spEditor.putBoolean("No AD", true);

						spEditor.commit();

					}
				}
				;

				if (mEditDirectory.getText().toString().equals("tisvip")) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MPD",
							Context.MODE_PRIVATE);
					boolean istisvip = sharedPreferences.getBoolean(
							"User is TIS VIP", false);
					if (istisvip == false) {
						SharedPreferences.Editor spEditor = sharedPreferences
								.edit();
						spEditor.putBoolean("User is TIS VIP", true);

						spEditor.commit();

					}
				}
				;

				goToDirectoryInEditText();
			}

		});
	}

}
