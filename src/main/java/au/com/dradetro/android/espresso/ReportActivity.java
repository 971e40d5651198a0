/*
 * Hosts the reporting screen: ReportListFragment shows R.array.reportlist, and each pick swaps one
 * report fragment into R.id.reporting_content through the show* methods. When
 * RegisterActivity.couponCode is non-empty and RegisterActivity.insecure is false, most picks
 * first go through PinActivity under request code 5. onCreate copies company and printer settings
 * into static fields, onStart sets the static prefs, and onResume restores the stored report range
 * and registers for EventBus events until onPause. onActivityResult checks files picked for
 * database restore and menu CSV import. printReceiptAsync prints a report on a background thread,
 * either through App.getPowa() or as printer byte commands, and it reads the static state, so it
 * depends on onStart having set prefs.
 */
package au.com.dradetro.android.espresso;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.provider.DocumentFile;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.AppEvent;
import app.ui.DatabaseBackupHelper;
import app.ui.DbMaintenanceFragment;
import app.ui.FieldType;
import app.ui.FileUtils;
import app.ui.FormField;
import app.ui.CsvReader;
import app.ui.InventoryListingFragment;
import app.ui.MenuImportExportFragment;
import app.ui.OptionPanel;
import app.ui.DailyTotalsFragment;
import app.ui.PinActivity;
import app.ui.ProductTotalsFragment2;
import app.ui.ReceiptBuilderDefault;
import app.ui.ReceiptBuilderVariantE;
import app.ui.ReceiptPrinter;
import app.ui.ReceiptPrinter2;
import app.ui.ReceiptPrinterInterface;
import app.ui.ReconcileDrawerFragment;
import app.ui.ReportFragment;
import app.ui.ReportIntroDismissListener;
import app.ui.SalesReportFragment;
import app.ui.SeedProvider;
import app.ui.ShiftListingFragment;
import app.ui.StarEvent;
import app.ui.StarLineCommands;
import app.ui.StarPrinterCommands;
import app.ui.TransactionsFragment;

/**
 * Activity that hosts various fragments to show report data.
 *
 */
public class ReportActivity extends Activity{
	/**
	 * Static and shared by every instance. onStart reloads it from the "report_grouping"
	 * preference, with 0 when the key is absent.
	 */
	public static int reportGrouping = 0;
	/**
	 * Preference manager to get application shared settings.
	 */
	public static SharedPreferences prefs = null;
	/**
	 * Static, so fragments can read the current report range through ReportActivity.endTime and
	 * ReportActivity.startTime; onResume replaces both with stored millisecond values when those
	 * exist.
	 */
	public static Calendar endTime = Calendar.getInstance(Locale.getDefault());
	/** Both calendars are static; each onCreate sets them to yesterday until now. */
	public static Calendar startTime = Calendar.getInstance(Locale.getDefault());
	/**
	 * Picks the ReceiptPrinterInterface implementation in printReceiptContent for the values "0",
	 * "2", "3", "4", "5" and "6"; any other value uses SeedProvider. onCreate falls back to "1"
	 * when the key is missing, so by default SeedProvider is chosen.
	 */
	public static String printerType = "0";
	/** The "printerCols" setting: "1" prints 70 columns on the drawer report, others 50. */
	public static String paperWidthSetting = "0";
	/**
	 * companyName and companyAbn are printed as the first text lines of each report in both
	 * printing branches.
	 */
	private static String companyName = "";
	private static String companyAbn  = "";
	/**
	 * printerAddress and printConnectionMethod are used only in the byte-command branch, where
	 * they are passed to sendWithRetry.
	 */
	private static String printerAddress = "";
	private static int printConnectionMethod = 1;
	/**
	 * Chooses the printing branch: when true, printing needs App.powaConnected as well; when
	 * false, the byte-command branch runs.
	 */
	private static boolean useBuiltInPrinter = false;

	/**
	 * Starts as the simple class name and is replaced in onCreate by the R.string.ReportActivity
	 * text, which onStart then reports to the tracker.
	 */
	private String screenName = ReportActivity.class.getSimpleName();
	private boolean isApi21Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	private boolean isApi16To20 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

	private boolean isPreApi16 = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static calendars and printer fields are reset on every onCreate, which also affects
		// code that reads them while another instance is alive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		this.screenName = getResources().getString(R.string.ReportActivity);
		try {
			getIntent().getBooleanExtra("subbed", false);
		} catch (Exception e) {

		}

		// The action bar is hidden for this screen, although onCreateOptionsMenu still inflates
		// R.menu.reporting.
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		// Default range: endTime is now and startTime is the same clock time one calendar day
		// earlier. For example, 10:00 now gives a start of 10:00 the day before. onResume uses
		// these values only when no stored range exists.
		endTime.setTimeInMillis(System.currentTimeMillis());
		startTime.setTimeInMillis(endTime.getTimeInMillis());
		startTime.add(Calendar.DATE, -1); // start with yesterday

		// Each getString default applies only when the key is missing, not when it holds an empty
		// string.
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
		companyName = sprefs.getString("company_name", "Company name");
		companyAbn = sprefs.getString("company_abn", "123456789");
		sprefs.getBoolean("default_printer_onoff", false);
		printerAddress = sprefs.getString("printer_address", "192.168.0.7");
		// The preference holds the method as a string. Any value that is not a decimal integer
		// makes parseInt throw, which ends onCreate with an exception.
		printConnectionMethod = Integer.parseInt(sprefs.getString("printConnectionMethod","0"));
		printerType = sprefs.getString("printerType", "1");
		// This is the same key that onResume reads to decide whether to disconnect, with the same
		// default of true.
		useBuiltInPrinter = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_powa_as_default_printer_onoff", true);
		sprefs.getBoolean("printer_large_font_onoff", true);
		// A non-numeric value throws here.
		Integer.parseInt(sprefs.getString("printerCols", "0"));
		// Kept as the raw string; the parse above only checks that it is numeric.
		paperWidthSetting = sprefs.getString("printerCols", "0");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends one screen-view hit on each start, using the name set in onCreate, so a return
		// from another activity counts again.
		final Tracker tracker = ((App) this.getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		tracker.setScreenName(this.screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// prefs is first set here, not in onCreate. onResume runs after onStart, so it always
		// finds prefs set. The static printReceiptContent also reads it and needs this method to
		// have run at least once.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The intro dialog appears on every start while "displayReportIntro" is true or missing.
		// ReportIntroDismissListener receives this activity for the OK button.
		if (prefs.getBoolean("displayReportIntro", true)){
			// Use the Builder class for convenient dialog construction
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The three instruction strings are joined with newlines, and a trailing newline
			// follows the third.
			String introText = this.getResources().getString(R.string.report_instructions_line1) + "\n"
					+ this.getResources().getString(R.string.report_instructions_line2);
			builder.setMessage(introText + "\n" + this.getResources().getString(R.string.report_instructions_line3) + "\n")
			.setPositiveButton(this.getResources().getString(R.string.ok), new ReportIntroDismissListener(this));
			builder.create();
			builder.show();
		}
		// Read on each start, so a grouping changed elsewhere applies when the user returns here.
		reportGrouping = prefs.getInt("report_grouping", 0);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected final void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so the onEvent handlers only run while the
		// activity is resumed.
		EventBus.getDefault().unregister(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected final void onResume() {
		super.onResume();
		// A stored range overrides the calendars. When a key is absent, the current calendar value
		// is used as the default, so the result is the same as leaving it unchanged.
		final long startTimeInMs = prefs.getLong("startTimeInMillisecs", startTime.getTimeInMillis());
		final long endTimeInMs = prefs.getLong("endTimeInMillisecs", endTime.getTimeInMillis());
		startTime.setTimeInMillis(startTimeInMs);
		endTime.setTimeInMillis(endTimeInMs);
		// Registration follows the range restore, so handlers that run after this see the restored
		// times.
		EventBus.getDefault().register(this);
		// The same preference: the connection is dropped only when the preference is off.
		boolean useCloudCash = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_powa_as_default_printer_onoff", true);
		if (!useCloudCash){
			// This runs on every resume while the preference is false, so the connection is
			// dropped each time the screen comes back.
			App.getInstance().disconnect();
		}
	}

	/**
	 * EventBus calls onEvent on the posting thread. Codes 0 and 9 refresh the menu; 3 marks
	 * App.powaConnected true and 5 marks it false, both refreshing the menu; 4 marks it false
	 * without a refresh; 6 applies the scanner preference; 7 and 8 refresh only when selected;
	 * other codes are ignored.
	 */
	public void onEvent(AppEvent event) {
		switch (event.code) {
		case 0:
			invalidateOptionsMenu();
			break;
		// The flag is changed only when event.selected is true, but the menu is refreshed either
		// way.
		case 3:
			if (event.selected){
				App.powaConnected = true;
			}
			invalidateOptionsMenu();
			break;
		case 4:
			if (event.selected){
				App.powaConnected = false;
			}
			break;
		case 5:
			if (event.selected){
				App.powaConnected = false;
			}
			invalidateOptionsMenu();
			break;
		case 6:
			if(event.selected) {
				// Auto-scan follows "powa_scanner_auto_onoff", which is on when the key is
				// missing.
				final boolean sendScanResultToScreen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("powa_scanner_auto_onoff", true);
				App.getPowa().getScanner().setScannerAutoScan(sendScanResultToScreen);
				invalidateOptionsMenu();
			}
			break;
		case 7:
			if(event.selected) {
				invalidateOptionsMenu();
			}
			break;
		case 8:
			if(event.selected) {
				invalidateOptionsMenu();
			}
			break;
		case 9:
			invalidateOptionsMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread, which Toast needs. Codes 1, 2, 7 and 9 show a message only when
	 * e.selected is true, code 10 shows one regardless, and other codes are ignored.
	 */
	public void onEventMainThread(StarEvent e){
		Toast toast;
		switch(e.code){
		case 1:
			if (e.selected) {
				toast = Toast.makeText(this, "star init failed", Toast.LENGTH_LONG);
				// Each message is placed at the top centre of the screen with no offset.
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			break;
		case 2:
			if (e.selected) {
				toast = Toast.makeText(this, "No printer paper", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			break;
		case 7:
			if (e.selected) {
				toast = Toast.makeText(this, "Star printer disconnected ", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			break;
		case 9:
			if (e.selected) {
				toast = Toast.makeText(this, "Star scanner disconnected", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
			break;
		case 10:
			toast = Toast.makeText(this, "star init scanner failed", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Handles instantiation of the options menu
	 *
	 * @param menu menu to hold menu items
	 * @return true
	 */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reporting, menu);
		
		final FragmentManager fm = getFragmentManager(); 
		fm.findFragmentById(R.id.fragreportnav);
		// Returning true makes the inflated menu show.
		return true;
	}

	/** Handles any selection event in the Options Menu
	 *
	 * @param item item that was selected
	 *
	 * @return boolean
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation goes to the parent activity declared for this activity and leaves the
		// current task.
		case android.R.id.home:
			// This ID represents the Home or Up button.
			NavUtils.navigateUpFromSameTask(
					this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Handles three request codes: 3 for a picked database file, 2 for a picked menu CSV file,
		// and 4 for a reset. Each branch works on static views of the fragment that is shown under
		// the matching tag.
		super.onActivityResult(requestCode, resultCode, data);
		final FragmentManager fm = getFragmentManager();

		switch (requestCode) {
		case 3:
			String selectedDatabasePath = null;
			if (resultCode == RESULT_OK && data != null) {
				final DbMaintenanceFragment dbmf = (DbMaintenanceFragment) 
						fm.findFragmentByTag("dbbackuprestoreFragment");
				final Uri databaseUri = data.getData();
				// On API 21 and later the grant is kept. takeFlags keeps only the read and write
				// bits that the picker returned. If persisting throws, the error is ignored and
				// the code continues with the grant it already has.
				if (Build.VERSION.SDK_INT >= 21){
					final int takeFlags = data.getFlags() & 
							(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					grantUriPermission(this.getPackageName(), databaseUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
					try{
						getContentResolver().takePersistableUriPermission(databaseUri, takeFlags);
					}catch(Exception e){
					}
				}

				// Nothing is shown when the restore fragment is not attached under
				// "dbbackuprestoreFragment", for example after another report has replaced it.
				if (dbmf != null) {
					boolean dbFileOK = false;
					try {
						DocumentFile originalFile = null;
						// Both API levels compute the path, but only older levels open the file
						// through it. On API 21 and later the DocumentFile wraps the content URI
						// directly, and the path is not used afterwards.
						if (Build.VERSION.SDK_INT >= 21 ){
							selectedDatabasePath = FileUtils.getPath2(this, databaseUri);
							originalFile =  DocumentFile.fromSingleUri(this,databaseUri);
						}else{
							selectedDatabasePath = FileUtils.getPath2(this, databaseUri);
							originalFile = DocumentFile.fromFile(new File(selectedDatabasePath));
						}
						originalFile.canRead();
						final long size     = originalFile.length();
						// Only files longer than 144 bytes pass. A 144-byte file or an empty one
						// is rejected.
						dbFileOK = size > 144;
					}catch (final Exception e) {
						dbFileOK = false;
						DbMaintenanceFragment.progressBar.setVisibility(View.GONE);
						DbMaintenanceFragment.resultView.setVisibility(View.VISIBLE);
						DbMaintenanceFragment.resultView.setText(R.string.error_selecting_file);
					}
					// Returning here leaves actionButton as it was, so this pick does not offer a
					// restore.
					if (!dbFileOK){
						DbMaintenanceFragment.progressBar.setVisibility(View.GONE);
						DbMaintenanceFragment.resultView.setVisibility(View.VISIBLE);
						DbMaintenanceFragment.resultView.setText(R.string.error_selecting_file);
						return;
					}
					// The user sees the URI string on API 21 and later, and the file system path
					// before that.
					if (Build.VERSION.SDK_INT >= 21){
						DbMaintenanceFragment.fileNameView.setText(databaseUri.toString());						
					}else{
						DbMaintenanceFragment.fileNameView.setText(selectedDatabasePath);
					}
					// After a file passes, the action button appears and the result text warns
					// that a restore replaces the database.
					DbMaintenanceFragment.actionButton.setVisibility(View.VISIBLE);
					DbMaintenanceFragment.resultView.setText(getResources().getString(R.string.database_restore_will_replace));
				}
			}
			break;
		case 2:
			String selectedFilePath = null;
			// Follows the same permission and size steps as case 3, then checks the CSV header
			// before offering an import.
			if (resultCode == RESULT_OK && data != null) {
				final MenuImportExportFragment iel = (MenuImportExportFragment) 
						fm.findFragmentByTag("importExportFragment");
				final Uri fileUri = data.getData();
				boolean ImportFileOK = false;
				if (Build.VERSION.SDK_INT >= 21){
					final int takeFlags = data.getFlags() & 
							(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					grantUriPermission(this.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					try{
						getContentResolver().takePersistableUriPermission(fileUri, takeFlags);
					}catch(Exception e){
					}
				}

				// Runs only while the import/export fragment is attached under
				// "importExportFragment", the tag used by showImportExport.
				if (iel != null) {
					try {
						DocumentFile originalFile = null;
						if (Build.VERSION.SDK_INT >= 21 ){
							selectedFilePath = FileUtils.getPath2(this, fileUri);	
							originalFile =  DocumentFile.fromSingleUri(this,fileUri);
						}else{
							selectedFilePath = FileUtils.getPath2(this, fileUri);	
							originalFile = DocumentFile.fromFile(new File(selectedFilePath));
						}
						final long size     = originalFile.length();
						// The same 144-byte limit as the database check applies here; a file with
						// a header line only can fail it.
						ImportFileOK = size > 144;
					}catch (final Exception e) {
						ImportFileOK = false;
						MenuImportExportFragment.progressBar.setVisibility(View.GONE);
						MenuImportExportFragment.resultView.setVisibility(View.VISIBLE);
						MenuImportExportFragment.resultView.setText(R.string.error_selecting_file);
					}

					if (!ImportFileOK){
						MenuImportExportFragment.progressBar.setVisibility(View.GONE);
						MenuImportExportFragment.resultView.setVisibility(View.VISIBLE);
						MenuImportExportFragment.resultView.setText(R.string.error_selecting_file);
						return;
					}

					// The expected layout is 19 FormField entries numbered 1 to 19 in column
					// order. Fields 5, 8 and 15 also carry the "Y|N" argument.
					final ArrayList<FormField> columns = new ArrayList<FormField>();
					columns.add(new FormField(1, "ID(BLANK for new)", FieldType.NUMBER, true));
					columns.add(new FormField(2, "Department", FieldType.TEXT, false));
					columns.add(new FormField(3, "Receipt Desc", FieldType.TEXT, false));
					columns.add(new FormField(4, "Icon Desc", FieldType.TEXT, false));
					columns.add(new FormField(5, "Taxable(Y/N)", FieldType.TEXT, false, "Y|N"));
					columns.add(new FormField(6, "Tax Desc", FieldType.TEXT, false));
					columns.add(new FormField(7, "Taxpercent(0.05)", FieldType.NUMBER, false));
					columns.add(new FormField(8, "Taxinclusive(Y/N)", FieldType.TEXT, false, "Y|N"));
					columns.add(new FormField(9, "Cost", FieldType.NUMBER, false));
					columns.add(new FormField(10, "Price", FieldType.NUMBER, false));
					columns.add(new FormField(11, "Colour", FieldType.TEXT, true));
					columns.add(new FormField(12, "Image", FieldType.TEXT, true));
					columns.add(new FormField(13, "Barcode", FieldType.TEXT, true));
					columns.add(new FormField(14, "Points", FieldType.NUMBER, true));
					columns.add(new FormField(15, "TrackStock", FieldType.TEXT, true, "Y|N"));
					columns.add(new FormField(16, "ReorderLvl", FieldType.NUMBER, true));
					columns.add(new FormField(17, "OpeningStock", FieldType.NUMBER, true));
					columns.add(new FormField(18, "UnitOfMeasure", FieldType.TEXT, true));
					columns.add(new FormField(19, "MenuCategory", FieldType.TEXT, true));

					// The reader opens the content URI on API 21 and later and the path on older
					// levels, with a comma as separator.
					CsvReader csvReader = null;
					if (Build.VERSION.SDK_INT >= 21){
						csvReader = new CsvReader(fileUri, columns, ",");
					}else{
						csvReader = new CsvReader(selectedFilePath, columns, ",");
					}
					// When the constructor has not read the header, validateHeader is called once
					// so that valid reflects the header.
					if (!csvReader.headerRead){
						csvReader.validateHeader();
					}
					// For an invalid file, validateHeader runs again to get the message. If the
					// message contains "required 19 fields", the missing-columns text is placed
					// before it with a blank line between; any other message is shown as it is.
					if (!csvReader.valid) {
						System.out.println(csvReader.validateHeader());
						final String msg = csvReader.validateHeader();
						String fullmsg = msg;
						if (msg.contains("required 19 fields")){
							fullmsg = this.getResources().getString(R.string.missing_menu_columns_err) + "\n\n" + msg;
						}
						MenuImportExportFragment.showResult(fullmsg);
						return;
					}
					
					// Reached only for a valid header; the source is shown and the import prompt
					// appears with the action button.
					if (Build.VERSION.SDK_INT >= 21){
						MenuImportExportFragment.importFileNameView.setText(fileUri.toString());						
					}else{
						MenuImportExportFragment.importFileNameView.setText(selectedFilePath);
					}
					MenuImportExportFragment.actionButton.setVisibility(View.VISIBLE);
					MenuImportExportFragment.resultView.setText(this.getResources().getString(R.string.import_menu_prompt));
				}

			}
			break;
		case 4:
			// Runs without checking resultCode or data: it shows the reset status and then deletes
			// the backup database file.
			fm.findFragmentByTag("dbbackuprestoreFragment");
			DbMaintenanceFragment.showStatus(this.getResources().getString(R.string.reset));
			try {
				// A missing file makes delete return false without an error, and any exception is
				// ignored, so this branch never reports a failure.
				final File file = new File(DatabaseBackupHelper.DB_BACKUP_FOLDER_ROOT + "/superfastpos_backups", "superfastpos.db");
				file.delete();
			}catch (final Exception e) {
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The View parameter matches the signature an android:onClick handler needs; it is ignored.
	 */
	public void showDailyTotalsReport(final View view) {
		showDailyTotals();
	}
	
	public void showProductTotalsReport(final View view) {
		showProductTotals();
	}

	/**
	 * Every show* method follows this pattern: look up the fragment by tag, replace
	 * reporting_content only when none is found, and always commit. Picking the report that is
	 * already shown keeps it. replace removes the previous fragment, so going back to a report
	 * builds a new instance.
	 */
	public final void showDailyTotals() {
		final FragmentManager fm = getFragmentManager();
		DailyTotalsFragment dailytotalsfragment = (DailyTotalsFragment) fm.findFragmentByTag("dailyTotalsFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (dailytotalsfragment == null) {
			dailytotalsfragment = new DailyTotalsFragment();
			ft.replace(R.id.reporting_content, dailytotalsfragment, "dailyTotalsFragment");
		}
		ft.commit();
	}

	/**
	 * The event log is an OptionPanel under the tag "eventlogFragment", reached from list position
	 * 10.
	 */
	public final void showEventLog() {
		final FragmentManager fm = getFragmentManager();
		OptionPanel eventlogfragment = (OptionPanel) fm.findFragmentByTag("eventlogFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (eventlogfragment == null) {
			eventlogfragment = new OptionPanel();
			ft.replace(R.id.reporting_content, eventlogfragment, "eventlogFragment");
		}
		ft.commit();
	}

	public final void showProductTotals() {
		final FragmentManager fm = getFragmentManager();
		ProductTotalsFragment2 totalsfragment = (ProductTotalsFragment2) fm.findFragmentByTag("productTotalsFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (totalsfragment == null) {
			totalsfragment = new ProductTotalsFragment2();
			ft.replace(R.id.reporting_content, totalsfragment, "productTotalsFragment");
		}
		ft.commit();
	}
	/**
	 * Department totals use SalesReportFragment under "deptTotalsFragment", list position 2.
	 */
	public final void showDeptTotals() {
		final FragmentManager fm = getFragmentManager();
		SalesReportFragment deptTotalsfragment = (SalesReportFragment) fm.findFragmentByTag("deptTotalsFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (deptTotalsfragment == null) {
			deptTotalsfragment = new SalesReportFragment();
			ft.replace(R.id.reporting_content, deptTotalsfragment, "deptTotalsFragment");
		}
		ft.commit();
	}
	/**
	 * Customer totals use ReportFragment under "custTotalsFragment", list position 3.
	 */
	public final void showCustTotals() {
		final FragmentManager fm = getFragmentManager();
		ReportFragment custTotalsfragment = (ReportFragment) fm.findFragmentByTag("custTotalsFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (custTotalsfragment == null) {
			custTotalsfragment = new ReportFragment();
			ft.replace(R.id.reporting_content, custTotalsfragment, "custTotalsFragment");
		}

		ft.commit();
	}

	/**
	 * The transaction listing uses TransactionsFragment under "transactionListingFragment", list
	 * position 8.
	 */
	public final void showTransactionListing() {
		final FragmentManager fm = getFragmentManager();
		TransactionsFragment transactionslistfragment = (TransactionsFragment) fm.findFragmentByTag("transactionListingFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (transactionslistfragment == null) {
			transactionslistfragment = new TransactionsFragment();
			ft.replace(R.id.reporting_content, transactionslistfragment, "transactionListingFragment");  
		} 
		ft.commit();
	}

	/**
	 * This tag is capitalised differently from the others; a lookup must use
	 * "ReconcileDrawerFragment" exactly.
	 */
	public final void showReconcileDrawer() {
		final FragmentManager fm = getFragmentManager();
		ReconcileDrawerFragment reconciledrawerfragment = (ReconcileDrawerFragment) fm.findFragmentByTag("ReconcileDrawerFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (reconciledrawerfragment == null) {
			reconciledrawerfragment = new ReconcileDrawerFragment();
			ft.replace(R.id.reporting_content, reconciledrawerfragment, "ReconcileDrawerFragment");
		} 
		ft.commit();
	}

	/**
	 * The shift listing uses ShiftListingFragment under "reconciliationListingFragment", list
	 * position 6.
	 */
	public final void showReconciliationListing() {
		final FragmentManager fm = getFragmentManager();
		ShiftListingFragment inventorylistingfragment = (ShiftListingFragment) fm.findFragmentByTag("reconciliationListingFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (inventorylistingfragment == null) {
			inventorylistingfragment = new ShiftListingFragment();
			ft.replace(R.id.reporting_content, inventorylistingfragment, "reconciliationListingFragment");
		} 
		ft.commit();
	}

	public final void showInventoryListing() {
		final FragmentManager fm = getFragmentManager();
		InventoryListingFragment inventorylistingfragment = (InventoryListingFragment) fm.findFragmentByTag("inventoryListingFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (inventorylistingfragment == null) {
			inventorylistingfragment = new InventoryListingFragment();
			ft.replace(R.id.reporting_content, inventorylistingfragment, "inventoryListingFragment");
		} 
		ft.commit();
	}


	/**
	 * onActivityResult looks up the tag "importExportFragment" for request code 2, so both places
	 * must use the same text.
	 */
	public final void showImportExport() {
		final FragmentManager fm = getFragmentManager();
		MenuImportExportFragment importexportfragment = (MenuImportExportFragment) fm.findFragmentByTag("importExportFragment");
		final FragmentTransaction ft = fm.beginTransaction();
		if (importexportfragment == null) {
			importexportfragment = new MenuImportExportFragment();
			ft.replace(R.id.reporting_content, importexportfragment, "importExportFragment");
		}

		ft.commit();
	}

	/**
	 * onActivityResult uses the tag "dbbackuprestoreFragment" for request codes 3 and 4.
	 */
	public final void showDbBackupRestore() {
		final FragmentManager fm = getFragmentManager();
		DbMaintenanceFragment dbbackuprestorefragment = (DbMaintenanceFragment) fm.findFragmentByTag("dbbackuprestoreFragment");
		final FragmentTransaction ft = fm.beginTransaction();

		if (dbbackuprestorefragment == null) {
			dbbackuprestorefragment = new DbMaintenanceFragment();
			ft.replace(R.id.reporting_content, dbbackuprestorefragment, "dbbackuprestoreFragment");
		} 
		ft.commit();
	}

	/**
	 * Static nested task, so it holds no reference to an activity. doInBackground expects four
	 * arrays in this order: orders, opening balance, sales totals, closing balance. Fewer than
	 * four throws an index error on the background thread.
	 */
	private static final class PrintReceiptTask extends AsyncTask<String[], Void, Void> {
		@Override
		protected final void onPreExecute() {
		}
		@Override
		protected final void onProgressUpdate(final Void... values) {
		}
		@Override
		protected final Void doInBackground(final String[]... args) {
			// Printing runs off the main thread, so the blocking printer calls and network sends
			// do not stall the UI.
			printReceiptContent(args[0], args[1], args[2], args[3]);
			return null;
		}
		@Override
		protected final void onPostExecute(final Void result) {
		}
	}

	public final static void printReceiptAsync(final String[]... args) {
		// SERIAL_EXECUTOR runs queued jobs one at a time, so two reports sent quickly print one
		// after the other instead of mixing their commands.
		new PrintReceiptTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, args);
	}

	/**
	 * Sends one report: logo, company name, ABN, print time, order lines, title, sales totals,
	 * closing lines, the optional URL, then footer strings. It prints only when closingBalance is
	 * non-null. The other three arrays must be non-null because their lengths are read. When
	 * useBuiltInPrinter is true but App.powaConnected is false, nothing is printed.
	 */
	protected static void printReceiptContent(final String[] todaysOrders, final String[] openingBalance, final String[] salesTotals, final String[] closingBalance) {
		// This local endTime hides the static field, so the printed time is the time of printing,
		// not the end of the report range.
		final Calendar endTime = Calendar.getInstance();
		final Date dateWrapper = endTime.getTime();
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final String dateFormatted = simpleDateFormat.format(dateWrapper);
		String salesTitle = "";
		// Only the first element of openingBalance is used, and it becomes the bold or underlined
		// title; an empty array gives an empty title.
		if (openingBalance.length > 0){
			salesTitle = openingBalance[0];
		}
		final String companylogo = prefs.getString("company_logo","");
		final String companyurl = prefs.getString("company_url","");
		if (App.powaConnected && useBuiltInPrinter){
			if (closingBalance != null){
				// If the printer cannot be reset, the whole report is dropped without any message.
				try {
					App.getPowa().getPrinter().resetPrinter();
				} catch (Exception e) {
					return;
				}
				App.getPowa().getPrinter().startReceipt();
				App.getPowa().getPrinter().setCodePage(PowaPOSEnums.PowaCodePage.CP_USA);
				
				App.getPowa().getPrinter().printText("\n");

				//print logo
				if (companylogo.length() > 0){
					Bitmap imageBitmap = null;
					try{
						File imgFile = new File(companylogo);
						Uri uri = Uri.fromFile(imgFile);
						imageBitmap = App.imageLoader.loadImageSync(uri.toString());
					}
					catch (Exception ex){
					}
					App.getPowa().getPrinter().printImage(imageBitmap);
				}
				// The name is printed at double magnification; magnification is turned off again
				// before the ABN.
				App.getPowa().getPrinter().setFont(PowaPOSEnums.PowaPrintFont.ANK_16x16);
				App.getPowa().setFormat(PowaPOSEnums.PowaPrintFormat.UNDERLINE_STOP);
				App.getPowa().setFormat(PowaPOSEnums.PowaPrintFormat.MAGNIFICATION_X2);
				App.getPowa().getPrinter().printText(companyName);
				App.getPowa().getPrinter().printText("\n");

				//print company abn
				App.getPowa().getPrinter().setFont(PowaPOSEnums.PowaPrintFont.ANK_16x16);
				App.getPowa().setFormat(PowaPOSEnums.PowaPrintFormat.MAGNIFICATION_NONE);
				App.getPowa().getPrinter().printText(companyAbn);
				App.getPowa().getPrinter().printText("\n");

				App.getPowa().getPrinter().printText(dateFormatted);
				App.getPowa().getPrinter().printText("\n");

				App.getPowa().getPrinter().setFont(PowaPOSEnums.PowaPrintFont.ANK_16x16);
				// printText adds no newline between entries, so line breaks must come from the
				// strings themselves. Font and format are set again after each line.
				if (todaysOrders.length > 0) {
					for (int lineNum = 0; lineNum < todaysOrders.length; ++lineNum) {
						App.getPowa().getPrinter().printText(todaysOrders[lineNum]);
						App.getPowa().getPrinter().setFont(PowaPOSEnums.PowaPrintFont.ANK_16x16);
						App.getPowa().getPrinter().setFormat(PowaPOSEnums.PowaPrintFormat.MAGNIFICATION_NONE);
					}
				}
				App.getPowa().getPrinter().printText("\n");

				// The title uses the narrower 8x16 font at double size and is underlined only for
				// its own text.
				App.getPowa().getPrinter().setFont(PowaPOSEnums.PowaPrintFont.ANK_8x16);
				App.getPowa().getPrinter().setFormat(PowaPOSEnums.PowaPrintFormat.MAGNIFICATION_X2);
				App.getPowa().getPrinter().setFormat(PowaPOSEnums.PowaPrintFormat.UNDERLINE1_START);
				App.getPowa().getPrinter().printText(salesTitle);
				App.getPowa().getPrinter().setFormat(PowaPOSEnums.PowaPrintFormat.UNDERLINE_STOP);

				if (salesTotals.length > 0) {
					for (int lineNum = 0; lineNum < salesTotals.length; ++lineNum) {
						App.getPowa().getPrinter().printText(salesTotals[lineNum]);

					}
				}
				// Entries that are null or one character long or shorter are skipped. For example,
				// "" and "\n" are not printed, while "ab" is.
				if (closingBalance.length > 0){
					for (int lineNum = 0; lineNum < closingBalance.length; ++lineNum) {
						if (closingBalance[lineNum] != null && closingBalance[lineNum].length() > 1){
							App.getPowa().getPrinter().printText(closingBalance[lineNum]);
						}

					}
				}
				App.getPowa().getPrinter().printText("\n\n");
				// When a company URL is set, it is printed as a QR code and then as plain text
				// below it.
				if (companyurl.length() > 0){
					App.getPowa().getPrinter()
					.printQRCode(
							PowaPOSEnums.PowaQRCodeMagnification.QUADRUPLE, // Magnification
							PowaPOSEnums.PowaQRCodeErrorCorrection.HIGH, // Error correction
							PowaPOSEnums.PowaQRCodeMode.ALPHA_NUMERIC, // QR-Code mode 
							companyurl); // Text to print
					App.getPowa().getPrinter().setFormat(PowaPOSEnums.PowaPrintFormat.MAGNIFICATION_NONE);
					App.getPowa().getPrinter().printText(companyurl);
					App.getPowa().getPrinter().printText("\n");
				}
				App.getPowa().getPrinter().setFont(PowaPOSEnums.PowaPrintFont.ANK_16x16);
				App.getPowa().getPrinter().setFormat(PowaPOSEnums.PowaPrintFormat.MAGNIFICATION_NONE);
				App.getPowa().getPrinter().printText(App.instance.getResources().getString(R.string.generated_by));
				App.getPowa().getPrinter().printText(App.instance.getResources().getString(R.string.sfpurl));
				// The extra blank lines feed the paper past the footer before the receipt is
				// finished.
				App.getPowa().getPrinter().printText("\n\n\n\n\n");

				App.getPowa().getPrinter().printReceipt();
			}
			return;
		}else if (!useBuiltInPrinter){
			if (closingBalance != null){
				// Commands are only collected here, in print order; nothing reaches the printer
				// until the single sendWithRetry call at the end.
				final ArrayList<byte[]> bytes = new ArrayList<byte[]>();
				ReceiptPrinterInterface t;
				// t holds the implementation chosen by printerType; the mapping is listed at the
				// printerType field.
				if (printerType.equals("0"))
					t = new ReceiptBuilderDefault();
				else if (printerType.equals("2"))
					t = new StarLineCommands();
				else if (printerType.equals("3"))
					t = new ReceiptPrinter2(); 
				else if (printerType.equals("4"))
					t = new StarPrinterCommands(); 
				else if (printerType.equals("5"))
					t = new ReceiptPrinter(); 
				else if (printerType.equals("6"))
					t = new ReceiptBuilderVariantE();
				else
					t = new SeedProvider();			

				// The width starts at 2 and becomes 3 only for roll type "2", but printer types
				// "4" and "5" force 2 again. For example, roll "2" with type "4" ends at 2. A
				// width of 2 also adds a width command before the title further down.
				final String testPrinterRollType = prefs.getString("printerRollType","0");
				int prinledtWidth = 2;
				if (testPrinterRollType.equals("2")){
					prinledtWidth = 3;
				}
				if (testPrinterRollType.equals("1")){
					prinledtWidth = 2;
				}
				if (printerType.equals("5") || printerType.equals("4")){
					prinledtWidth = 2;
				}
				//initialize to defaults
				bytes.add(t.getSetFontCommand(prinledtWidth));
				bytes.add(t.getFeedLinesCommand(1));
				bytes.add(t.getSetHeightCommand(1));
				//print logo first
				if (companylogo.length() > 0){
					// The logo raster is built from the file path in "company_logo" and followed
					// by a line break.
					byte[] imageData = t.getImageRaster(companylogo);
					bytes.add(imageData);
					bytes.add(t.getLineBreakCommand());
				}

				//print company NAME
				bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
				bytes.add(t.getCharPairCommand(t.getLineSpacingMode(), t.getAlignMode()));
				bytes.add(t.getCharPairCommand(0, 0));
				bytes.add(t.toBytes(companyName)); 

				//print company abn
				bytes.add(t.getFeedLinesCommand(2)); // newline after name
				bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
				bytes.add(t.getInitCommand());
				bytes.add(t.toBytes(companyAbn)); 
				bytes.add(t.getResetCommand());
				bytes.add(t.getFeedLinesCommand(2));

				//print date
				bytes.add(t.getSetWidthCommand(t.getFontMode()));
				bytes.add(t.toBytes(dateFormatted));
				bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
				bytes.add(t.getFeedLinesCommand(2));

				bytes.add(t.getSetHeightCommand(0));
				bytes.add(t.getCutPaperCommand());
				bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
				bytes.add(t.getInitCommand());
				// After each order line, reset, width and character-pair commands are added again,
				// so every line starts from the same settings whatever an earlier line contained.
				if (todaysOrders.length > 0) {
					for (int lineNum = 0; lineNum < todaysOrders.length; ++lineNum) {
						bytes.add(t.toBytes(todaysOrders[lineNum]));
						bytes.add(t.getLineBreakCommand());
						bytes.add(t.getResetCommand());
						bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
						bytes.add(t.getCharPairCommand(0, 0));
					}
				}
				
				bytes.add(t.getFeedLinesCommand(1));

				// Settings are reset to defaults here so the bold title is not affected by the
				// order-line commands.
				bytes.add(t.getInitCommand());// get back to default
				bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
				bytes.add(t.getCharPairCommand(0, 0));
				if (prinledtWidth == 2){
					bytes.add(t.getSetWidthCommand(t.getFontMode()));
				} 
				bytes.add(t.getBoldOnCommand());
				bytes.add(t.toBytes(salesTitle));
				bytes.add(t.getResetCommand());
				bytes.add(t.getLineBreakCommand());
				bytes.add(t.getBoldOffCommand());
				if (salesTotals.length > 0) {
					for (int lineNum = 0; lineNum < salesTotals.length; ++lineNum) {
						bytes.add(t.toBytes(salesTotals[lineNum]));
						bytes.add(t.getLineBreakCommand());
					}
				}
				// Short entries are skipped as in the other branch, but a line break is still
				// added for each one. Three entries with one empty one therefore give two text
				// lines and three breaks.
				if (closingBalance.length > 0){
					for (int lineNum = 0; lineNum < closingBalance.length; ++lineNum) {
						if (closingBalance[lineNum] != null && closingBalance[lineNum].length() > 1){
							bytes.add(t.toBytes(closingBalance[lineNum]));
						}
						bytes.add(t.getLineBreakCommand());
					}
				}
				bytes.add(t.getSetHeightCommand(1));

				// buildTextJob receives the URL before it is printed as plain text.
				if (companyurl.length() > 0){
					bytes.add(t.buildTextJob(companyurl));
					bytes.add(t.getCharPairCommand(0, 0));
					bytes.add(t.toBytes(companyurl));
					bytes.add(t.getFeedLinesCommand(2));
				}

				bytes.add(t.getFeedLinesCommand(2));

				bytes.add(t.getCharPairCommand(0, 0));
				bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
				bytes.add(t.toBytes(App.instance.getResources().getString(R.string.generated_by)));
				bytes.add(t.getLineBreakCommand());
				bytes.add(t.toBytes(App.instance.getResources().getString(R.string.sfpurl)));
				bytes.add(t.getFeedLinesCommand(5));
				// The empty and pulse commands are the last items in the list.
				bytes.add(t.getEmptyCommand());
				bytes.add(t.getPulseCommand());
				// RegisterActivity.instance is passed because this static method has no activity
				// of its own; the whole list goes out in this one call.
				t.sendWithRetry(RegisterActivity.instance, printerAddress, printConnectionMethod, bytes);
			}
		}
	}

	/**
	 * Navigation list for the reports. It must be hosted by ReportActivity, because selectItem
	 * casts getActivity() to it. Positions 0 to 10 map to show* methods, and PIN gating applies to
	 * every position except 5.
	 */
	public static class ReportListFragment extends ListFragment {
		// The current drawer choice - ensures that the ListView
		// can correctly update the highlighted drawer item
		private int selectedChoice = 0;

		public ReportListFragment() { // Empty constructor required for fragment subclasses
		}


		@Override
		public void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The list labels come from R.array.reportlist, and their order must match the
			// position numbers used in selectItem and onListItemClick.
			final String[] drawerItems = getActivity().getResources().getStringArray(R.array.reportlist);

			setListAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_activated_1, drawerItems));

			// After recreation the saved choice is restored, 0 when absent.
			if (savedInstanceState != null) {
				// Update the selected item when orientation change occurs
				selectedChoice = savedInstanceState.getInt("curChoice", 0);
			}

			// When PIN gating is active, the first selection is forced to 5, the drawer check.
			// That is the only position selectItem opens without starting PinActivity.
			if (RegisterActivity.couponCode.length() > 0) {
				if (!RegisterActivity.insecure) {
					selectedChoice = 5;
				}
			}

			// Single-choice mode is needed for setItemChecked in selectItem to highlight the row.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			selectItem(selectedChoice);
		}

		@Override
		public void onSaveInstanceState(final Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saving the choice lets onActivityCreated restore the same report after recreation.
			outState.putInt("curChoice", selectedChoice);
		}

		@Override
		public void onListItemClick(final ListView lv, final View v, final int position, final long id) {
			// With PIN gating active, any position except 5 starts PinActivity with the pin, the
			// position and a log label, and returns without showing a report.
			if (RegisterActivity.couponCode.length() > 0) {
				if (!RegisterActivity.insecure) {
					if (position != 5) {  // allow view reconciliation
						final Intent i = new Intent(getActivity(), PinActivity.class);
						i.putExtra("pin", RegisterActivity.couponCode);
						i.putExtra("action", position);

						String txtActionLog = "Reporting";
						// Positions that have no label, such as 5 or any value above 10, keep the
						// default "Reporting".
						switch (position) {
						case 0: txtActionLog  = "Sales summary report";
						break;
						case 1: txtActionLog  = "Sales by product report";
						break;
						case 2: txtActionLog  = "Sales by department report";
						break;
						case 3: txtActionLog  = "Sales by customer report";
						break;
						case 4: txtActionLog  = "Menu import/export";
						break;
						case 10: txtActionLog = "Event log report";
						break;
						case 7: txtActionLog = "Inventory report";
						break;
						case 8: txtActionLog = "Accounting transactions";
						break;
						case 6: txtActionLog  = "Drawer check report";
						break;
						case 9:	txtActionLog = "Maintenance";
						break;
						}
						i.putExtra("actionlogstring", txtActionLog);
						// Request code 5 is handled in this fragment's own onActivityResult, not
						// in the activity's.
						startActivityForResult(i, 5);
						return;
					}
				}
			}
			selectItem(position);

		}

		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			final FragmentManager fm = getFragmentManager();
			switch (requestCode) {
			case 5:
				// Only RESULT_OK continues, and it then requires data to be non-null. The position
				// comes back in "action", with 0, daily totals, when the extra is missing.
				if (resultCode == Activity.RESULT_OK) {
					RegisterActivity.invalidateMenu();
					final int action = data.getIntExtra("action", 0);
					selectItem(action);
				}
				break;
			default:
				break;
			}
		}

		/** Swaps fragments in the main content view */
		private void selectItem(final int position) {
			// Highlight the selected item
			selectedChoice = position;
			// The row is highlighted before any PIN check, so it shows as selected even while
			// PinActivity is open.
			getListView().setItemChecked(position, true);
			// invalidateOptionsMenu runs on every selection, gated or not.
			ReportActivity reportactivity = (ReportActivity) getActivity();
			reportactivity.invalidateOptionsMenu();
			// The same gate as onListItemClick applies, but the log label is always "Reports".
			if (RegisterActivity.couponCode.length() > 0) {
				if (!RegisterActivity.insecure) {
					if (position != 5) {		
						final Intent i = new Intent(getActivity(), PinActivity.class);
						i.putExtra("pin", RegisterActivity.couponCode);
						i.putExtra("action", position);
						i.putExtra("actionlogstring", "Reports");
						startActivityForResult(i, 5);
						return;
					}
				}
			}

			// Swap in the appropriate fragment
			switch (position) {
			// Positions outside 0 to 10 show daily totals, just as position 0 does.
			default:
				reportactivity.showDailyTotals();

				break;

			case 0:
				reportactivity.showDailyTotals();
				break;
			case 1:
				reportactivity.showProductTotals();
				break;
			case 2:
				reportactivity.showDeptTotals();
				break;
			case 3:
				reportactivity.showCustTotals();
				break;
			case 4:
				reportactivity.showImportExport();
				break;
			case 5: 
				reportactivity.showReconcileDrawer();
				break;
			case 6: 
				reportactivity.showReconciliationListing();
				break;
			case 7:
				reportactivity.showInventoryListing();
				break;
			case 8:
				reportactivity.showTransactionListing();
				break;
			case 9:
				reportactivity.showDbBackupRestore();

				break;
			case 10:
				reportactivity.showEventLog();
				break;
			}
		}
	}
}
