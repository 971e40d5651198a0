package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.dradetro.android.espresso.App;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Provides formatting for currency using the locale. The formatting uses the
 * <b>currencyCode</b> handle, in format en_US / en_AU <br/><br/> Use
 * <b>useAlternateCurrency</b> to use the currencyCode to obtain the locale,
 * otherwise the systems locale will be used. <br/><br/> Setting <b>currencyLocalFormat</b>
 * to false formats the amount with the chosen locale. The local
 * format only works when <b>useAlternateCurrency</b> is true, if that is set to true
 * then the currencyCode <b>must</b> be a valid code recognised by java, or a default
 * will be used. If <b>useAlternateCurrency</b> is false, then the device's locale will
 * be used
 * 
 * 
 * 
 */
public class CurrencyFormat {

	/**
	 * All settings are static, so every caller shares whatever the latest reload() loaded.
	 */
	static private String currencyCode = null;

	static private Locale locale = null;

	static private SharedPreferences prefs = null;
	private static boolean useAlternateCurrency = false;
	private static boolean currencyIsoFormat=false;
	private static boolean currencyLocalFormat=true;

	private static volatile CurrencyFormat instance = null;

	/**
	 * Returns the shared currency format object after reloading the currency
	 * settings from the default preferences
	 * 
	 * @return
	 */
	public static CurrencyFormat reload() {

		// Creates the instance once. Every call rereads the preferences, so later calls pick up
		// changed settings.
		if (instance == null) {
			synchronized (CurrencyFormat.class) {
				instance = new CurrencyFormat();
			}
		}

		instance.prefs = PreferenceManager.getDefaultSharedPreferences(App.context);

		useAlternateCurrency = prefs.getBoolean("useAlternateCurrency", false);
		currencyLocalFormat = prefs.getBoolean("currencylocalformat",true);
		currencyIsoFormat = prefs.getBoolean("currencyisoformat",false);
		if (useAlternateCurrency) {

			// Expects language_country, e.g. "en_AU" splits into "en" and "AU". A value without an
			// underscore fails on args[1] and falls back to the device locale.
			String currency = prefs.getString("currencyCode", "en_AU");
			String[] args = currency.split("_");

			try {
				instance.locale = new Locale(args[0], args[1]);
			} catch (Exception e) {
				instance.locale = Locale.getDefault();

			}
		} else {
			instance.locale = Locale.getDefault();

		}
		try {
			
			// A locale without an ISO currency, such as one with no country, throws here.
			instance.currencyCode = Currency.getInstance(instance.locale)
					.getCurrencyCode();
		} catch (IllegalArgumentException e) {
			instance.currencyCode="USD";
		}

		return instance;
	}

	private CurrencyFormat() {
	}

	public static String getCurrencyCode2() {
		return currencyCode;
	}

	public static String formatCurrency(double amount, boolean display) {
		
		// Device-locale formatter used as the fallback whenever the chosen path throws.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.format(amount);
		
		if (useAlternateCurrency == true) {
			try {
				// With an alternate currency, currencyLocalFormat picks the symbol-replacing
				// format. Otherwise the chosen locale's layout is used with its symbol shown.
				return currencyLocalFormat == true ? formatWithCurrencySymbol(amount,display)
						: formatWithLocale(locale, amount, true, false);
			} catch (Exception e) {


				return nf.format(amount);

			}
		} else {
			try {
				return formatWithCurrencySymbol(amount,display);
			} catch (Exception e) {

				return nf.format(amount);

			}
		}

		
	}

	/**
	 * Formats the amount in English, showing the currency code instead of a
	 * local "$" symbol
	 * 
	 * @param amount
	 * @param display
	 * @return
	 */
	public static String formatCurrencyEnglish(double amount, boolean display) {
		Locale englishLocale=Locale.ENGLISH;
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		// if currency alternate used, then use the locale
		if (useAlternateCurrency == true) {
			try {
				// so when using alternate currency, use the code
				return formatWithLocale(englishLocale, amount, false, display);
			} catch (Exception e) {


				return nf.format(amount);

			}
		} else {
			try {
				return Currency.getInstance(currencyCode).getSymbol()
						.equals("$") ? nf.format(amount)
						: formatWithLocale(englishLocale, amount, false, display);
			} catch (Exception e) {

				return nf.format(amount);

			}
		}

	}

	/**
	 * Keeps the device locale's layout but replaces the symbol. BHD gets "BD ", currencyIsoFormat
	 * gives the code, display gives the currency's symbol, and otherwise the symbol is empty.
	 */
	private static String formatWithCurrencySymbol(double amount, boolean display) {

	
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		
		
		Currency instance = null;
		try {
			instance = Currency.getInstance(currencyCode);
		} catch ( IllegalArgumentException e) {
			
		}
		
		// Stays 2 when the currency lookup failed.
		int minFractionDigits=2;
        try {
            minFractionDigits = instance.getDefaultFractionDigits();
        } catch (NullPointerException e) {
        }

        // Pseudo-currencies report -1 fraction digits and keep the formatter's default.
        if (minFractionDigits >= 0) {
            try {
                nf.setMinimumFractionDigits(instance.getDefaultFractionDigits());
            } catch(Exception e ) {
            }
        }
       
		
		String symbol = "";
		
		if (currencyCode.equalsIgnoreCase("BHD")) {

			symbol = "BD ";
		} else {

			if (currencyIsoFormat) {
				symbol = currencyCode;
			} else {
				if (display) {
					symbol = instance.getSymbol(locale);
					if (currencyCode.equalsIgnoreCase("EUR")) {

						// The euro sign is forced whatever symbol the locale gives EUR.
						symbol = "\u20ac";
					}

				}
			}
		}

		DecimalFormat cf=(DecimalFormat)nf;
		DecimalFormatSymbols cs = cf.getDecimalFormatSymbols();
		
		// The edited symbols take effect only once set back on the format.
		cs.setCurrencySymbol(symbol);
		cf.setDecimalFormatSymbols(cs);

		
		return nf.format(amount);
	}

	/**
	 * locale sets layout and separators. display selects the symbol rules, and iso matters only
	 * when display is false. An invalid currencyCode throws, and callers catch it.
	 */
	private static String formatWithLocale(Locale locale, double amount,
			boolean display, boolean iso) {

		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);

		Currency instance = Currency.getInstance(currencyCode);

		if (instance.getDefaultFractionDigits() >= 0) {
		try {
			nf.setMinimumFractionDigits(instance.getDefaultFractionDigits());
		} catch(Exception e ) {
        }
		}
		String symbol = "";
		if (display) {

			if (currencyCode.equalsIgnoreCase("BHD")) {

				symbol = "BD ";
			} else {

				if (currencyIsoFormat) {
					symbol = currencyCode;
				} else {
					symbol = instance.getSymbol(locale);
					if (currencyCode.equalsIgnoreCase("EUR")) {

						symbol = "\u20ac";
					}
				}
			}

		} else {

			// A currency whose default symbol is "$" always shows its ISO code, e.g. AUD, whatever
			// iso says.
			if (instance.getSymbol().equals("$")) {
				symbol=instance.getCurrencyCode();
		
			} else {
			if (currencyCode.equalsIgnoreCase("BHD")) {
				symbol = iso ? "BD " : "";
			} else {

				symbol = iso ? instance.getCurrencyCode() : "";
			}
			}
		}

		DecimalFormat cf = (DecimalFormat) nf;
		DecimalFormatSymbols cs = cf.getDecimalFormatSymbols();
		
		cs.setCurrencySymbol(symbol);
		cf.setDecimalFormatSymbols(cs);

		

		return nf.format(amount);
	}

}
