package app.dashboard;

/** A rupee amount in words, in the Indian system: "1,25,000" reads "One Lakh Twenty Five Thousand Rupees". */
public class AmountToWords {

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /** Throws NumberFormatException for text that isn't a whole number of rupees. */
    public static String convert(String amount) {
        long rupees = Long.parseLong(amount.trim());
        return rupees == 0 ? "Zero Rupees" : words(rupees).trim() + " Rupees";
    }

    private static String words(long n) {
        if (n >= 10000000) {
            return words(n / 10000000) + " Crore " + words(n % 10000000);
        } else if (n >= 100000) {
            return words(n / 100000) + " Lakh " + words(n % 100000);
        } else if (n >= 1000) {
            return words(n / 1000) + " Thousand " + words(n % 1000);
        } else if (n >= 100) {
            return words(n / 100) + " Hundred " + words(n % 100);
        } else if (n >= 20) {
            return TENS[(int) (n / 10)] + (n % 10 == 0 ? "" : " " + ONES[(int) (n % 10)]);
        }
        return ONES[(int) n];
    }
}
