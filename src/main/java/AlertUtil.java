/*
 * Shows a how-to-play alert on the given display. Its text is read once from Strings, when the
 * class loads.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class AlertUtil {

    private static String alertText = Strings.getString(Strings.STR_OVERVIEW);

    private AlertUtil() {
    }

    public static void showAlert(Display display) {
        Alert alert = new Alert(Strings.getString(Strings.STR_HOWTOPLAY));
        // FOREVER keeps the alert on screen until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(alertText);
        display.setCurrent(alert);
    }
}
