/*
 * Holds the shared string keys, font path and fixed values the app uses for stored and passed
 * data.
 */
package app.mirolix.stop.classes;

public class Constants {
    public static final String society_name = "society_name";

    public static final String society_id = "society_id";

    public static final String mobile = "mobile";

    public static final String otp = "otp";

    public static final String	 user_id = "user_id";

    public static final String	 address = "address";

    public static final String	 user_name= "user_name";

    public static final String cart_count = "cart_count";

    public static final String banner_list = "banner_list";

    public static final String banner_list2 = "banner_list2";

    public static final String other_banner = "other_banner";

    /**
     * An int constant of zero, the only non-string member.
     */
    public static final int kZero = 0;
    public static final String fontstyle="fonts/roboto.regular.ttf";

    public static final String login_pass="login_pass";

    /**
     * A string holding the word "false", not a boolean.
     */
    public static final String Login="false";

    public static final String MerchantKey = "YOUR_MERCHANT_KEY";
}
