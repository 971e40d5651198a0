package app.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.RegisterActivity;

import java.util.ArrayList;

/**
 * Prints a receipt or kitchen ticket from the register in the background. The sections are the
 * store lines (receipt number, table, customer), the column heading, the item lines and the
 * totals. They go to the built-in printer when it is the default and connected; otherwise the
 * command set follows the printer type setting and the transport the connection method setting.
 * A kitchen ticket goes to the kitchen printer when one is set up (RegisterActivity.printEnabled).
 */
public final class ReceiptPrintTask extends AsyncTask<String[], Void, Void> {
    private final boolean kitchen;

    private ReceiptPrintTask(boolean kitchen) {
        this.kitchen = kitchen;
    }

    /** Queues the print; jobs run one at a time in the order given, like the report prints. */
    public static void print(boolean kitchen, String[]... sections) {
        new ReceiptPrintTask(kitchen).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sections);
    }

    /** Opens the cash drawer; queued behind the prints, like them. */
    public static void openDrawer() {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> kickDrawer(PreferenceManager.getDefaultSharedPreferences(App.context)));
    }

    @Override
    protected Void doInBackground(String[]... sections) {
        printSections(PreferenceManager.getDefaultSharedPreferences(App.context), kitchen, sections);
        return null;
    }

    /**
     * The command set of a printer type: "0" ESC/POS, "2" Star line mode, "3" Star raster
     * through StarIO, "4" Star line mode through the shared Star port, "5" Star raster through the
     * shared Star port, "6" ESC/POS through PrinterConnection, anything else the plain text set.
     */
    public static ReceiptPrinterInterface getCommandSet(String printerType) {
        if (printerType.equals("0"))
            return new ReceiptBuilderDefault();
        else if (printerType.equals("2"))
            return new StarLineCommands();
        else if (printerType.equals("3"))
            return new ReceiptPrinter2();
        else if (printerType.equals("4"))
            return new StarPrinterCommands();
        else if (printerType.equals("5"))
            return new ReceiptPrinter();
        else if (printerType.equals("6"))
            return new ReceiptBuilderVariantE();
        return new SeedProvider();
    }

    static void printSections(SharedPreferences prefs, boolean kitchen, String[][] sections) {
        boolean toKitchen = kitchen && RegisterActivity.printEnabled;
        // the built-in printer when it is the default and connected, as ReportActivity prints
        if (!toKitchen && App.powaConnected && prefs.getBoolean("use_powa_as_default_printer_onoff", true)) {
            App.getPowa().getPrinter().resetPrinter();
            App.getPowa().getPrinter().startReceipt();
            for (String[] section : sections) {
                if (section != null) {
                    for (String line : section) {
                        if (line != null) {
                            App.getPowa().getPrinter().printText(line);
                        }
                    }
                }
            }
            // printText ends each text with a line feed: three feeds, as the command sets end
            App.getPowa().getPrinter().printText("\n\n");
            App.getPowa().getPrinter().printReceipt();
            return;
        }
        String printerType = prefs.getString(toKitchen ? "kitchenPrinterType" : "printerType", "1");
        int connectionMethod = Integer.parseInt(prefs.getString(toKitchen ? "kitchenPrintConnectionMethod" : "printConnectionMethod", "0"));
        String address = prefs.getString(toKitchen ? "kitchenPrinter_address" : "printer_address", "");
        // roll type "1" is the 58 mm roll (width code 2), the others 80 mm (code 3)
        int width = prefs.getString(toKitchen ? "kitchenPrinterRollType" : "printerRollType", "2").equals("1") ? 2 : 3;

        ReceiptPrinterInterface t = getCommandSet(printerType);
        ArrayList<byte[]> bytes = new ArrayList<byte[]>();
        bytes.add(t.getInitCommand());
        bytes.add(t.getSetFontCommand(width));
        bytes.add(t.getSetHeightCommand(1));
        if (!kitchen) {
            String logo = prefs.getString("company_logo", "");
            if (logo.length() > 0) {
                bytes.add(t.getImageRaster(logo));
                bytes.add(t.getLineBreakCommand());
            }
            bytes.add(t.getCharPairCommand(t.getLineSpacingMode(), t.getAlignMode()));
            bytes.add(t.toBytes(prefs.getString("company_name", "")));
            bytes.add(t.getCharPairCommand(0, 0));
            bytes.add(t.getLineBreakCommand());
            bytes.add(t.toBytes(prefs.getString("company_abn", "")));
            bytes.add(t.getLineBreakCommand());
        }
        bytes.add(t.getSetHeightCommand(0));
        bytes.add(t.getSetWidthCommand(t.getReserveBytes()));
        for (int section = 0; section < sections.length; section++) {
            if (sections[section] == null) {
                continue;
            }
            // the column heading is printed bold
            if (section == 1) {
                bytes.add(t.getBoldOnCommand());
            }
            for (String line : sections[section]) {
                if (line != null) {
                    bytes.add(t.toBytes(line));
                    bytes.add(t.getLineBreakCommand());
                }
            }
            if (section == 1) {
                bytes.add(t.getBoldOffCommand());
            }
        }
        bytes.add(t.getFeedLinesCommand(3));
        bytes.add(t.getCutPaperCommand());
        t.sendWithRetry(RegisterActivity.instance, address, connectionMethod, bytes);
    }

    /**
     * The built-in hardware's drawer when the built-in printer is the default and connected; else
     * the separate drawer when its address is set, over its connection method; else the receipt
     * printer when receipts are printed. A custom code (a list of decimal codes) is sent when one
     * is set, else the receipt printer's command set's open-drawer command.
     */
    static void kickDrawer(SharedPreferences prefs) {
        if (App.powaConnected && prefs.getBoolean("use_powa_as_default_printer_onoff", true)) {
            App.getPowa().getCashDrawer().openCashDrawer();
            return;
        }
        String address = prefs.getString("sep_drawer_address", "");
        String connectionMethod = prefs.getString("sepDrawerConnectionMethod", "0");
        String code = prefs.getString("custom_sep_drawer_kick_code", "");
        if (address.length() == 0) {
            if (!prefs.getBoolean("default_printer_onoff", false)) {
                return;
            }
            address = prefs.getString("printer_address", "");
            connectionMethod = prefs.getString("printConnectionMethod", "0");
            code = prefs.getBoolean("custom_drawer_kick_onoff", false) ? prefs.getString("custom_drawer_kick_code", "") : "";
        }
        ReceiptPrinterInterface t = getCommandSet(prefs.getString("printerType", "1"));
        ArrayList<byte[]> kick = new ArrayList<byte[]>();
        kick.add(code.length() > 0 ? RegistrationSender.encodeCodes(code) : t.getOpenDrawerCommand());
        t.sendWithRetry(RegisterActivity.instance, address, Integer.parseInt(connectionMethod), kick);
    }
}
